/*
 * Stand-in for the content servers that the app's URLs name (they can't be had here).
 * A JDK HttpServer on 127.0.0.1, at each port those URLs name; stubs/hosts sends their host names here.
 * It serves only the endpoints that the jobs call, computing each answer from the files in stubs/server/data
 * and the request's parameters, in the formats that the app's parsers read.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class ContentServer {

    /** The ports that the app's URLs name. */
    private static final int[] PORTS = {80, 8080, 8181};

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
    private static final Map<String, Integer> STATISTICS = new HashMap<String, Integer>();
    /** The paths whose words come GBK-encoded without naming it (the searches): the app encodes them so. */
    static final java.util.Set<String> GBK_PATHS = new java.util.HashSet<String>();
    private static boolean started;

    interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** One request: its host, path and parameters (query and form body). */
    static final class Request {
        final String host;
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        /** The request's cookies, and the cookies its answer sets (name=value; attributes). */
        final Map<String, String> cookies = new HashMap<String, String>();
        final java.util.List<String> setCookies = new java.util.ArrayList<String>();
        /** The request's body as it came (a multipart form is not parsed into params). */
        byte[] body = new byte[0];

        Request(String host, String path) {
            this.host = host;
            this.path = path;
        }

        String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    static {
        ENDPOINTS.put("/apis/common/common.jspx", ContentServer::common);
        ENDPOINTS.put("/apis/app/splashImages.jspx", ContentServer::splashImages);
        ENDPOINTS.put("/images/", ContentServer::image);
        ENDPOINTS.put("/apis/unit/schools4Mobile.jspx", ContentServer::schools);
        ENDPOINTS.put("/api/app/boundApps.jspx", ContentServer::boundApps);
        ENDPOINTS.put("/tong.jsp", ContentServer::statistic);
        SchoolEndpoints.register(ENDPOINTS);
        SubscriptionEndpoints.register(ENDPOINTS);
        RssEndpoints.register(ENDPOINTS);
        OpdsEndpoints.register(ENDPOINTS);
        SearchEndpoints.register(ENDPOINTS);
        DetailEndpoints.register(ENDPOINTS);
        BookshelfEndpoints.register(ENDPOINTS);
        SettingsEndpoints.register(ENDPOINTS);
        VideoEndpoints.register(ENDPOINTS);
        MessageEndpoints.register(ENDPOINTS);
        ContentCenterEndpoints.register(ENDPOINTS);
        MapEndpoints.register(ENDPOINTS);
        UploadEndpoints.register(ENDPOINTS);
        ShareEndpoints.register(ENDPOINTS);
        BestLibsEndpoints.register(ENDPOINTS);
    }

    private ContentServer() {
    }

    /** Starts the server once in this JVM; a port that is already served here is left as it is. */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        // resolve every name of stubs/hosts once, for the whole run
        java.security.Security.setProperty("networkaddress.cache.ttl", "-1");
        for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts")).toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length > 1 && !fields[0].startsWith("#")) {
                java.net.InetAddress.getByName(fields[1]);
            }
        }
        for (int port : PORTS) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", ContentServer::handle);
                server.start();
            } catch (BindException e) {
                // served by an earlier start of this stand-in in the same JVM
            }
        }
        started = true;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        Request request = new Request(host == null ? "" : host.replaceFirst(":\\d+$", ""),
                exchange.getRequestURI().getPath());
        java.nio.charset.Charset words = GBK_PATHS.contains(request.path) ? java.nio.charset.Charset.forName("GBK")
                : StandardCharsets.UTF_8;
        parseParams(exchange.getRequestURI().getRawQuery(), request.params, words);
        for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            request.body = in.readAllBytes();
            if (!String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/")) {
                parseParams(new String(request.body, StandardCharsets.UTF_8), request.params, words);
            }
        }
        Endpoint endpoint = ENDPOINTS.getOrDefault(request.host, ENDPOINTS.get(request.path)); // a host of one endpoint, or the path's
        // else the folder that holds the path, or its top folder
        for (int end = request.path.lastIndexOf('/'); endpoint == null && end > 0; end = request.path.lastIndexOf('/', end - 1)) {
            endpoint = ENDPOINTS.get(request.path.substring(0, end + 1));
        }
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            Object answer = endpoint == null ? null : endpoint.answer(request);
            if (answer == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/jpeg";
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        for (String cookie : request.setCookies) {
            exchange.getResponseHeaders().add("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseParams(String query, Map<String, String> params, java.nio.charset.Charset charset) {
        if (query == null || query.isEmpty()) {
            return;
        }
        // the app names the encoding of its words in ecode= or ec= (gbk); else they are in the path's charset
        java.util.regex.Matcher named = java.util.regex.Pattern.compile("(?:^|&)(?:ecode|ec)=([\\w-]+)").matcher(query);
        if (named.find()) {
            charset = java.nio.charset.Charset.forName(named.group(1));
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
        }
    }

    static JSONObject data(String name) throws IOException, JSONException {
        File dir = new File(System.getProperty("stubs.data", "stubs/server/data"));
        return new JSONObject(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    static JSONObject result(int result, Object msg) throws JSONException {
        return new JSONObject().put("result", result).put("msg", msg);
    }

    // ---- the start ----

    /** Counts one usage record of the function it names; a record that names none is refused. */
    private static Object statistic(Request request) {
        String function = request.param("funName", "");
        if (function.isEmpty()) {
            return null;
        }
        synchronized (STATISTICS) {
            STATISTICS.merge(function, 1, Integer::sum);
        }
        return "ok";
    }

    /** How many usage records of this function the server has taken. */
    public static int statistics(String function) {
        synchronized (STATISTICS) {
            return STATISTICS.getOrDefault(function, 0);
        }
    }

    /** The first-launch time: the server's clock. */
    private static Object common(Request request) throws JSONException {
        return result(1, new JSONObject().put("time", System.currentTimeMillis()));
    }

    /** The splash images of data/splash.json, as URLs that this server answers. */
    private static Object splashImages(Request request) throws Exception {
        JSONArray names = data("splash.json").getJSONArray("images");
        JSONArray list = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            list.put("http://" + request.host + "/images/" + names.getString(i) + ".jpg");
        }
        return new JSONObject().put("result", 1).put("list", list);
    }

    /** A blank placeholder picture, in a colour taken from its name. */
    private static Object image(Request request) throws IOException {
        BufferedImage image = new BufferedImage(48, 64, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(request.path.hashCode() & 0xffffff));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /**
     * The areas, cities and schools changed since the client's version (all of them when it has none),
     * from data/schools.json where each row carries the version that added it and, if any, the one that updated it.
     */
    private static Object schools(Request request) throws Exception {
        JSONObject all = data("schools.json");
        int since = request.intParam("version", 0);
        JSONObject msg = new JSONObject();
        msg.put("version", String.valueOf(all.getInt("version")));
        msg.put("areaList", changed(all.getJSONArray("areaList"), since));
        msg.put("showList", changed(all.getJSONArray("showList"), since));
        JSONArray deleted = new JSONArray();
        JSONArray dnodes = all.getJSONArray("dnodeList");
        for (int i = 0; i < dnodes.length(); i++) {
            JSONObject node = dnodes.getJSONObject(i);
            if (since > 0 && node.getInt("deleted") > since) {
                deleted.put(new JSONObject().put("id", node.getInt("id")).put("type", "delete").put("sing", node.getString("sing")));
            }
        }
        msg.put("dnodeList", deleted);
        return result(1, msg);
    }

    private static JSONArray changed(JSONArray rows, int since) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
            JSONArray children = row.optJSONArray("list");
            if (children != null) {
                row.put("list", changed(children, since));
            }
            int added = row.optInt("added", 1);
            boolean changed = added > since || row.optInt("updated", 0) > since
                    || (children != null && row.getJSONArray("list").length() > 0);
            if (changed) {
                row.put("type", added > since ? "add" : "update");
                row.remove("added");
                row.remove("updated");
                out.put(row);
            }
        }
        return out;
    }

    /**
     * The web apps of the requested school (data/apps.json; a guest who has chosen none gets the product's own
     * library) in the groups the app reads: its login accounts (0), its apps (1) and its fixed apps (2); each app's
     * icon is a picture that this server answers.
     */
    private static Object boundApps(Request request) throws Exception {
        JSONObject apps = data("apps.json");
        String schoolId = request.param("schoolId", "-1");
        if (schoolId.equals("-1")) {
            schoolId = apps.getJSONObject("products").optString(request.param("productId", ""));
        }
        JSONObject school = apps.getJSONObject("schools").optJSONObject(schoolId);
        if (school == null) {
            return result(0, "unknown school");
        }
        JSONArray groups = new JSONArray();
        groups.put(new JSONObject().put("apptype", 0).put("loginList", school.getJSONArray("accounts")));
        groups.put(new JSONObject().put("apptype", 1).put("list", apps(school.getJSONArray("apps"), request.host)));
        groups.put(new JSONObject().put("apptype", 2).put("applist", apps(school.getJSONArray("fixed"), request.host)));
        return result(1, groups);
    }

    private static JSONArray apps(JSONArray rows, String host) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject app = new JSONObject(rows.getJSONObject(i).toString());
            String icon = "http://" + host + "/images/" + app.remove("icon") + ".jpg";
            app.put("androidphoneimage", icon).put("androidphonelogo", icon).put("available", 1);
            out.put(app);
        }
        return out;
    }

    /** The text parts, and the file parts with their file names, of a multipart/form-data body. */
    static void multipart(byte[] body, Map<String, String> form, Map<String, String> names,
            Map<String, byte[]> files) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        if (!all.startsWith("--")) {
            return;
        }
        String boundary = all.substring(0, all.indexOf("\r\n"));
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile(" name=\"([^\"]*)\"").matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            byte[] value = part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"")
                    .matcher(part.substring(0, headEnd));
            if (file.find()) {
                names.put(name.group(1), new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1),
                        StandardCharsets.UTF_8));
                files.put(name.group(1), value);
            } else {
                form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }
}
