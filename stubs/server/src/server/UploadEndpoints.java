/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploading books and audio: upload.jspx takes a multipart form (restype, files, title, author, source,
 * description) and stores the file with its details in a temporary folder, one folder per kind; a file that is
 * empty, or whose extension data/upload-kinds.json does not allow for its kind, or a form without a title is
 * refused (status 500). uploadHistory.jspx lists what was stored of a kind, newest first, 10 a page (cpage).
 */
final class UploadEndpoints {

    private static final int PAGE_SIZE = 10;
    private static File folder;

    private UploadEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/custom/upload.jspx", UploadEndpoints::upload);
        endpoints.put("/apis/custom/uploadHistory.jspx", UploadEndpoints::history);
    }

    private static synchronized File folder(String restype) throws Exception {
        if (folder == null) {
            folder = Files.createTempDirectory("uploads").toFile();
            folder.deleteOnExit();
        }
        File kind = new File(folder, restype);
        kind.mkdirs();
        return kind;
    }

    private static synchronized Object upload(ContentServer.Request request) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        Map<String, String> names = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        ContentServer.multipart(request.body, form, names, files);
        String restype = form.getOrDefault("restype", "");
        JSONArray allowed = ContentServer.data("upload-kinds.json").optJSONArray(restype);
        String name = names.getOrDefault("files", "");
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (allowed == null || !allowed.toString().contains("\"" + extension + "\"") || files.get("files").length == 0
                || form.getOrDefault("title", "").trim().isEmpty()) {
            throw new IllegalArgumentException("refused: " + name);
        }
        File dir = folder(restype);
        long time = System.currentTimeMillis();
        String stored = (dir.list().length + 1) + "-" + name;
        Files.write(new File(dir, stored).toPath(), files.get("files"));
        JSONObject record = new JSONObject().put("showname", form.get("title"))
                .put("author", form.getOrDefault("author", "")).put("source", form.getOrDefault("source", ""))
                .put("description", form.getOrDefault("description", "")).put("inserttime", time).put("file", stored);
        Files.write(new File(dir, stored + ".json").toPath(), record.toString().getBytes(StandardCharsets.UTF_8));
        return ContentServer.result(1, record);
    }

    private static synchronized Object history(ContentServer.Request request) throws Exception {
        File[] records = folder(request.param("restype", "")).listFiles((dir, n) -> n.endsWith(".json"));
        java.util.Arrays.sort(records, (a, b) -> Integer.parseInt(b.getName().split("-")[0])
                - Integer.parseInt(a.getName().split("-")[0]));
        int cpage = Math.max(1, request.intParam("cpage", 1));
        JSONArray results = new JSONArray();
        for (int i = (cpage - 1) * PAGE_SIZE; i < Math.min(records.length, cpage * PAGE_SIZE); i++) {
            results.put(new JSONObject(new String(Files.readAllBytes(records[i].toPath()), StandardCharsets.UTF_8)));
        }
        return ContentServer.result(1, new JSONObject().put("results", results).put("totalCount", records.length)
                .put("pageCount", (records.length + PAGE_SIZE - 1) / PAGE_SIZE).put("cpage", cpage)
                .put("pageSize", PAGE_SIZE));
    }
}
