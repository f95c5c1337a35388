/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Video and audio categories, their series page by page and a series' play list; the open courses
 * (recommended, categories, a category's courses, search, a course's play list); and the media files themselves.
 * All computed from data/video-media.json.
 */
final class VideoEndpoints {

    static final String MEDIA = "http://video.example/media/";

    private VideoEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/api/ird/showVideoCata.jspx", r -> data().getJSONArray("videoCatas"));
        endpoints.put("/api/ird/showAudioCata.jspx", r -> data().getJSONArray("audioCatas"));
        endpoints.put("/api/ird/showVideoList.jspx", r -> channels(r, "series", "videoList", "videoName"));
        endpoints.put("/api/ird/showAudioList.jspx", r -> channels(r, "audios", "audioList", "audioName"));
        endpoints.put("/api/ird/showVideo.jspx", r -> playList(find("series", "dxid", r.param("videoDxid", ""))));
        endpoints.put("/api/ird/showAudio.jspx", VideoEndpoints::tracks);
        endpoints.put("/apis/video/videoCatas.jspx", r -> page(r, data().getJSONArray("courseCatas")));
        endpoints.put("/apis/video/videoRecoms.jspx", r -> courses(r, c -> c.getBoolean("recommended")));
        endpoints.put("/apis/video/videos.jspx", r -> courses(r, c -> r.param("cataid", "").isEmpty() || String.valueOf(c.getInt("cata")).equals(r.param("cataid", ""))));
        endpoints.put("/apis/video/searchVideos.jspx", r -> courses(r, c -> (c.getString("videoname") + " " + c.getString("lecturer"))
                .toLowerCase().contains(r.param("sw", "\u0000").toLowerCase())));
        endpoints.put("/apis/video/videoVo.jspx", r -> playList(find("courses", "videoid", r.param("dxid", ""))));
        endpoints.put("/media/", VideoEndpoints::media);
        endpoints.put("/ipad/getdata.aspx", VideoEndpoints::getData);
        ContentServer.GBK_PATHS.add("/ipad/getdata.aspx");
        endpoints.put("/apis/microVideo/microVideos.jspx", VideoEndpoints::microVideos);
    }

    /**
     * The video channel of www.video.example, in XML: its categories (action=cate), the series of a category
     * (searchtopic&cate=) or whose name or speaker holds a word (searchtopic&kw=), the first count of them (hot), a
     * page of count (10) or, with getcount=1, their number.
     */
    private static Object getData(ContentServer.Request r) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><list>");
        JSONObject data = data();
        if ("cate".equals(r.param("action", ""))) {
            JSONArray catas = data.getJSONArray("videoCatas");
            for (int i = 0; i < catas.length(); i++) {
                JSONObject cata = catas.getJSONObject(i);
                xml.append("<cate><id>").append(cata.getString("cataid")).append("</id><name>")
                        .append(cata.getString("cataName")).append("</name></cate>");
            }
            return xml.append("</list>").toString();
        }
        String cata = r.param("cate", "");
        String word = r.param("kw", "").toLowerCase();
        JSONArray series = data.getJSONArray("series");
        java.util.List<JSONObject> found = new java.util.ArrayList<JSONObject>();
        for (int i = 0; i < series.length(); i++) {
            JSONObject s = series.getJSONObject(i);
            if ("hot".equals(r.param("action", "")) || (cata.isEmpty()
                    ? !word.isEmpty() && (s.getString("name") + " " + s.getString("author")).toLowerCase().contains(word)
                    : s.getString("cata").equals(cata))) {
                found.add(s);
            }
        }
        if ("1".equals(r.param("getcount", ""))) {
            return xml.append("<count>").append(found.size()).append("</count></list>").toString();
        }
        int size = Math.max(1, r.intParam("count", 10));
        int page = Math.max(1, r.intParam("page", 1));
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject s = found.get(i);
            xml.append("<series><serid>").append(s.getString("dxid")).append("</serid><title>").append(s.getString("name"))
                    .append("</title><cover>http://video.example/images/").append(s.getString("dxid"))
                    .append(".jpg</cover><keyspeaker>").append(s.getString("author")).append("</keyspeaker></series>");
        }
        return xml.append("</list>").toString();
    }

    private static JSONObject data() throws Exception {
        return ContentServer.data("video-media.json");
    }

    private static JSONObject find(String list, String key, String id) throws Exception {
        JSONArray rows = data().getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(id)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** One page of a category's video series or audio books; a category the server doesn't hold is not found. */
    private static Object channels(ContentServer.Request r, String list, String key, String nameKey) throws Exception {
        String cata = r.param("cataid", "");
        if (find(list.equals("series") ? "videoCatas" : "audioCatas", "cataid", cata) == null) {
            return null;
        }
        JSONArray rows = data().getJSONArray(list);
        JSONArray inCata = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("cata").equals(cata)) {
                JSONObject out = new JSONObject().put("dxid", row.getString("dxid")).put(nameKey, row.getString(nameKey.equals("audioName") ? "audioName" : "name"))
                        .put("author", row.getString("author")).put("cataid", cata)
                        .put("cover", "http://video.example/images/" + row.getString("dxid") + ".jpg");
                if (row.has("tracks")) {
                    out.put("itemCount", row.getJSONArray("tracks").length());
                }
                inCata.put(out);
            }
        }
        int size = Math.max(1, r.intParam("pagesHelper.pageSize", 20));
        int page = Math.max(1, r.intParam("cpage", 1));
        JSONArray shown = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(inCata.length(), page * size); i++) {
            shown.put(inCata.get(i));
        }
        JSONObject pageInfo = new JSONObject().put("count", inCata.length()).put("cpage", page)
                .put("pages", (inCata.length() + size - 1) / size);
        return new JSONObject().put("pageInfo", pageInfo).put(key, shown);
    }

    /** A series' or course's play list; one the server doesn't hold is not found. */
    private static Object playList(JSONObject series) throws Exception {
        if (series == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        JSONArray episodes = series.getJSONArray("episodes");
        for (int i = 0; i < episodes.length(); i++) {
            JSONObject e = episodes.getJSONObject(i);
            list.put(new JSONObject().put("title", e.getString("title")).put("videopathmp4", MEDIA + e.getString("file")));
        }
        String id = String.valueOf(series.has("dxid") ? series.get("dxid") : series.get("videoid"));
        return new JSONObject().put("title", series.optString("name", series.optString("videoname")))
                .put("seriesid", id).put("candownload", series.getInt("candownload")).put("videolist", list);
    }

    /** One page of an audio book's tracks. */
    private static Object tracks(ContentServer.Request r) throws Exception {
        JSONObject audio = find("audios", "dxid", r.param("audioDxid", ""));
        if (audio == null) {
            return null;
        }
        JSONArray tracks = audio.getJSONArray("tracks");
        int size = Math.max(1, r.intParam("pagesHelper.pageSize", 20));
        int page = Math.max(1, r.intParam("cpage", 1));
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(tracks.length(), page * size); i++) {
            JSONObject t = tracks.getJSONObject(i);
            items.put(new JSONObject().put("id", t.getString("id")).put("episode", i + 1).put("title", t.getString("title"))
                    .put("audiopath", MEDIA + t.getString("file")));
        }
        JSONObject pageInfo = new JSONObject().put("count", tracks.length()).put("cpage", page)
                .put("pages", (tracks.length() + size - 1) / size);
        return new JSONObject().put("audioName", audio.getString("audioName")).put("pageInfo", pageInfo).put("itemList", items);
    }

    interface Filter {
        boolean keep(JSONObject course) throws Exception;
    }

    /** One page of the open courses that pass the filter, in the app's {result, msg} form. */
    private static Object courses(ContentServer.Request r, Filter filter) throws Exception {
        JSONArray rows = data().getJSONArray("courses");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject c = rows.getJSONObject(i);
            if (filter.keep(c)) {
                kept.put(new JSONObject().put("videoid", c.getInt("videoid")).put("videoname", c.getString("videoname"))
                        .put("lecturer", c.getString("lecturer")).put("college", c.getString("college"))
                        .put("summary", c.getString("summary")).put("period", c.getJSONArray("episodes").length())
                        .put("videocover", "http://video.example/images/course-" + c.getInt("videoid") + ".jpg"));
            }
        }
        return page(r, kept);
    }

    private static Object page(ContentServer.Request r, JSONArray rows) throws Exception {
        int size = Math.max(1, r.intParam("pageSize", 20));
        int page = Math.max(1, r.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.length(), page * size); i++) {
            list.put(rows.get(i));
        }
        return ContentServer.result(1, new JSONObject().put("allCount", rows.length()).put("page", page).put("pageSize", size)
                .put("pageCount", (rows.length() + size - 1) / size).put("list", list));
    }

    /** One page of the micro videos of a category (cataid=, all when empty), each a clip of the media files. */
    private static Object microVideos(ContentServer.Request r) throws Exception {
        JSONArray rows = data().getJSONArray("microVideos");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject v = rows.getJSONObject(i);
            if (r.param("cataid", "").isEmpty() || v.getString("cata").equals(r.param("cataid", ""))) {
                kept.put(new JSONObject().put("videoname", v.getString("videoname"))
                        .put("videourl", MEDIA + v.getString("file")));
            }
        }
        return page(r, kept);
    }

    /** A media file that a play list names, of the size the data gives it; a file the server doesn't hold is not found. */
    private static Object media(ContentServer.Request r) throws Exception {
        String file = r.path.substring(r.path.lastIndexOf('/') + 1);
        for (String list : new String[] {"series", "courses", "audios"}) {
            JSONArray rows = data().getJSONArray(list);
            for (int i = 0; i < rows.length(); i++) {
                JSONArray items = rows.getJSONObject(i).optJSONArray(list.equals("audios") ? "tracks" : "episodes");
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    if (item.getString("file").equals(file) && item.has("bytes")) {
                        byte[] body = new byte[item.getInt("bytes")];
                        byte[] name = file.getBytes(StandardCharsets.UTF_8);
                        for (int k = 0; k < body.length; k++) {
                            body[k] = name[k % name.length];
                        }
                        return body;
                    }
                }
            }
        }
        return null;
    }
}
