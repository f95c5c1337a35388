/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Settings and feedback: the newest version of an app (data/settings-apps.json), and the feedback
 * conversation with the library. The threads of data/settings-feedback.json and each new one are kept for the
 * server's life, by the signed-in reader (the same thread at each login, empty till the reader's first message),
 * else by ssid (a guest's first message opens a thread and answers its ssid). A text that names the words of one of
 * the data's answers gets that answer as the library's reply; a picture gets the data's imageReply. An ssid the
 * server does not hold is refused. Suggestions are kept too.
 */
final class SettingsEndpoints {

    private static Map<String, List<JSONObject>> threads;
    private static final Map<Integer, byte[]> IMAGES = new HashMap<Integer, byte[]>();
    private static final List<JSONObject> SUGGESTIONS = new ArrayList<JSONObject>();
    private static int lastId;

    private SettingsEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/other/apkInfo.jspx", SettingsEndpoints::apkInfo);
        endpoints.put("/apis/feedback/getFeeds.jspx", SettingsEndpoints::feeds);
        endpoints.put("/apis/feedback/upFeedback.jspx", SettingsEndpoints::upFeedback);
        endpoints.put("/apis/feedback/mark.jspx", SettingsEndpoints::mark);
        endpoints.put("/apis/feedback/image/", SettingsEndpoints::image);
        endpoints.put("/api/feed/feedback.jspx", SettingsEndpoints::suggestion);
    }

    private static Object apkInfo(ContentServer.Request request) throws Exception {
        JSONArray apps = ContentServer.data("settings-apps.json").getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("apkid").equals(request.param("apkid", ""))) {
                return ContentServer.result(1, new JSONObject().put("apkInfo", apps.getJSONObject(i)));
            }
        }
        return new JSONObject().put("result", 0).put("errorMsg", "No such app: " + request.param("apkid", ""));
    }

    private static synchronized Map<String, List<JSONObject>> threads() throws Exception {
        if (threads == null) {
            threads = new HashMap<String, List<JSONObject>>();
            JSONObject all = ContentServer.data("settings-feedback.json").getJSONObject("threads");
            for (Iterator<String> it = all.keys(); it.hasNext();) {
                String ssid = it.next();
                List<JSONObject> thread = new ArrayList<JSONObject>();
                for (int i = 0; i < all.getJSONArray(ssid).length(); i++) {
                    thread.add(all.getJSONArray(ssid).getJSONObject(i));
                    lastId = Math.max(lastId, thread.get(i).getInt("id"));
                }
                threads.put(ssid, thread);
            }
        }
        return threads;
    }

    /**
     * The thread's key: a signed-in reader's own (across logins, whatever guest ssid comes along), else the ssid sent,
     * else the session's; null when none is there.
     */
    private static String key(ContentServer.Request request, Map<String, String> form) throws Exception {
        JSONObject reader = SchoolEndpoints.sessionUser(request);
        if (reader != null) {
            return "session:" + reader.getString("uid");
        }
        String ssid = form.getOrDefault("ssid", request.param("ssid", ""));
        if (!ssid.isEmpty()) {
            return ssid;
        }
        String session = request.cookies.getOrDefault("JSESSIONID", "");
        return session.isEmpty() ? null : "session:" + session;
    }

    /** The thread's messages after the id the client last has (type=2: only the library's replies). */
    private static synchronized Object feeds(ContentServer.Request request) throws Exception {
        String key = key(request, new HashMap<String, String>());
        List<JSONObject> thread = key != null && key.startsWith("session:") // a session's thread, empty till it has one
                ? threads().getOrDefault(key, new ArrayList<JSONObject>()) : threads().get(key);
        if (thread == null) {
            return null;
        }
        int after = request.intParam("id", 0);
        JSONArray out = new JSONArray();
        for (JSONObject msg : thread) {
            if (msg.getInt("id") > after && (!request.param("type", "").equals("2") || msg.getInt("type") == 2)) {
                out.put(msg);
            }
        }
        return ContentServer.result(1, out);
    }

    /**
     * A read mark up to the message id, taken when the thread holds that message: the thread of the ssid or session
     * sent, else the one holding it. An ssid the server doesn't hold, or a message not in the thread, is refused.
     */
    private static synchronized Object mark(ContentServer.Request request) throws Exception {
        String key = key(request, new HashMap<String, String>());
        for (Map.Entry<String, List<JSONObject>> thread : threads().entrySet()) {
            for (JSONObject msg : thread.getValue()) {
                if ((key == null || key.equals(thread.getKey())) && msg.getInt("id") == request.intParam("id", 0)) {
                    return ContentServer.result(1, "");
                }
            }
        }
        return ContentServer.result(0, "No such message");
    }

    /** A message of the reader (content, or a picture in part "file"), and the library's reply it calls for. */
    private static synchronized Object upFeedback(ContentServer.Request request) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        ContentServer.multipart(request.body, form, new HashMap<String, String>(), files);
        String key = key(request, form);
        String content = form.getOrDefault("content", "").trim();
        if (content.isEmpty() && !files.containsKey("file")) {
            return ContentServer.result(0, "Empty message");
        }
        Map<String, List<JSONObject>> threads = threads();
        if (key != null && !key.startsWith("session:") && !threads.containsKey(key)) {
            return ContentServer.result(0, "No such thread: " + key);
        }
        if (key == null) {
            key = "fb-guest-" + (lastId + 1);
        }
        threads().computeIfAbsent(key, k -> new ArrayList<JSONObject>());
        JSONObject msg = new JSONObject().put("id", ++lastId).put("type", 1).put("inserttime", System.currentTimeMillis());
        String reply = null;
        JSONObject data = ContentServer.data("settings-feedback.json");
        if (files.containsKey("file")) {
            IMAGES.put(lastId, files.get("file"));
            msg.put("image", "http://" + request.host + "/apis/feedback/image/" + lastId + ".png")
                    .put("imageName", "feedback-" + lastId + ".png");
            reply = data.getString("imageReply");
        } else {
            msg.put("content", content);
            JSONArray answers = data.getJSONArray("answers");
            for (int i = 0; i < answers.length() && reply == null; i++) {
                JSONArray words = answers.getJSONObject(i).getJSONArray("words");
                for (int w = 0; w < words.length(); w++) {
                    if (content.toLowerCase(Locale.ROOT).contains(words.getString(w))) {
                        reply = answers.getJSONObject(i).getString("reply");
                        break;
                    }
                }
            }
        }
        threads().get(key).add(msg);
        if (reply != null) {
            threads().get(key).add(new JSONObject().put("id", ++lastId).put("type", 2).put("content", reply)
                    .put("inserttime", System.currentTimeMillis()));
        }
        return ContentServer.result(1, new JSONObject(msg.toString()).put("ssid", key.startsWith("session:") ? "" : key));
    }

    /** A suggestion (body, with the reader's e-mail if any) is kept; an empty one is refused. */
    private static synchronized Object suggestion(ContentServer.Request request) throws Exception {
        String body = request.param("body", "").trim();
        if (body.isEmpty()) {
            return new JSONObject().put("result", 0);
        }
        SUGGESTIONS.add(new JSONObject().put("body", body).put("email", request.param("email", "")));
        return new JSONObject().put("result", 1);
    }

    private static synchronized Object image(ContentServer.Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".png", "");
        return name.matches("\\d+") ? IMAGES.get(Integer.parseInt(name)) : null;
    }
}
