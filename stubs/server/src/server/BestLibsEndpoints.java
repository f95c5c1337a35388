package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The best-libraries contest: the posters of data/bestlibs-posters.json and those uploaded while the server
 * runs; the newest, the ranking (by praise), a search and the signed-in reader's own, page by page; praise (once a
 * reader and poster), the upload check (login, picture size), the upload (multipart), deleting one's own poster and
 * the contest's rules.
 */
public final class BestLibsEndpoints {

    private static JSONObject data;
    private static final List<JSONObject> POSTERS = new ArrayList<JSONObject>();
    private static final Set<String> PRAISED = new HashSet<String>();

    private BestLibsEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/activity/newPosters.jspx", r -> page(r, sorted("insertTime"), null));
        endpoints.put("/apis/activity/superPosters.jspx", r -> page(r, sorted("goodSize"), null));
        endpoints.put("/apis/activity/searchPosters.jspx", r -> page(r, sorted("insertTime"), r.param("sw", "")));
        endpoints.put("/apis/activity/myPosters.jspx", BestLibsEndpoints::mine);
        endpoints.put("/apis/activity/addGoodPoster.jspx", BestLibsEndpoints::praise);
        endpoints.put("/apis/activity/canUpload.jspx", BestLibsEndpoints::canUpload);
        endpoints.put("/apis/activity/uploadPoster.jspx", BestLibsEndpoints::upload);
        endpoints.put("/apis/activity/delMyPoster.jspx", BestLibsEndpoints::delete);
        endpoints.put("/apis/activity/describe.jspx", r -> ContentServer.result(1, new JSONObject()
                .put("des", data().getString("describe"))
                .put("startTime", data().getString("startTime")).put("endTime", data().getString("endTime")).put("reward", String.join("\n", names(data().getJSONArray("awards"))))));
        endpoints.put("/apis/activity/rewards.jspx", BestLibsEndpoints::rewards);
    }

    private static List<String> names(JSONArray awards) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < awards.length(); i++) {
            out.add(awards.optJSONObject(i).optString("name"));
        }
        return out;
    }

    /**
     * The signed-in reader's draw: status 0 not drawn, 1 no prize, 2 a prize won, with the winners of each prize
     * (the data's awards, given down the ranking by praise).
     */
    private static synchronized Object rewards(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        if (user == null) {
            return error("Please log in first");
        } else if (!data().getBoolean("drawn")) {
            return ContentServer.result(1, new JSONObject().put("status", 0));
        }
        List<JSONObject> ranking = sorted("goodSize");
        JSONArray awards = data().getJSONArray("awards");
        JSONArray rewards = new JSONArray();
        boolean won = false;
        for (int i = 0, next = 0; i < awards.length(); i++) {
            JSONArray users = new JSONArray();
            for (int n = 0; n < awards.getJSONObject(i).getInt("count") && next < ranking.size(); n++, next++) {
                JSONObject p = ranking.get(next);
                won |= p.getString("owner").equals(user.getString("username"));
                users.put(new JSONObject().put("displayName", p.getString("displayName"))
                        .put("schoolName", p.getString("schoolName")));
            }
            rewards.put(new JSONObject().put("name", awards.getJSONObject(i).getString("name")).put("users", users));
        }
        return ContentServer.result(1, new JSONObject().put("status", won ? 2 : 1).put("rewards", rewards));
    }

    private static synchronized JSONObject data() throws Exception {
        if (data == null) {
            data = ContentServer.data("bestlibs-posters.json");
            JSONArray posters = data.getJSONArray("posters");
            for (int i = 0; i < posters.length(); i++) {
                POSTERS.add(posters.getJSONObject(i));
            }
        }
        return data;
    }

    private static synchronized List<JSONObject> sorted(String key) throws Exception {
        data();
        List<JSONObject> list = new ArrayList<JSONObject>(POSTERS);
        list.sort(Comparator.comparingLong((JSONObject p) -> p.optLong(key)).reversed());
        return list;
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("result", 0).put("errorMsg", message);
    }

    /** One page of these posters (those whose words hold the search word, if one is given) as the app reads it. */
    private static synchronized Object page(ContentServer.Request request, List<JSONObject> posters, String word)
            throws Exception {
        List<JSONObject> ranking = sorted("goodSize");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : posters) {
            String text = (p.getString("content") + " " + p.getString("schoolName") + " " + p.getString("displayName")
                    + " " + number(p)).toLowerCase();
            if (word == null || text.contains(word.toLowerCase())) {
                found.add(p);
            }
        }
        int page = Math.max(1, request.intParam("page", 1));
        int size = Math.max(1, request.intParam("pageSize", 15));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            JSONObject p = found.get(i);
            JSONObject out = new JSONObject();
            for (String key : new String[] {"id", "displayName", "goodSize", "insertTime", "phone", "schoolId",
                    "schoolName", "content"}) {
                out.put(key, p.get(key));
            }
            out.put("number", number(p)).put("orders", String.valueOf(ranking.indexOf(p) + 1));
            if (p.getBoolean("image")) {
                out.put("image", "http://" + request.host + "/images/poster-" + p.getInt("id") + "-{type}.jpg");
            }
            list.put(out);
        }
        return ContentServer.result(1, new JSONObject().put("list", list).put("allCount", found.size())
                .put("page", page).put("pageSize", size).put("pageCount", (found.size() + size - 1) / size));
    }

    private static String number(JSONObject poster) {
        return String.format("ZM%05d", poster.optInt("id"));
    }

    private static synchronized JSONObject poster(ContentServer.Request request, String idName) throws Exception {
        data();
        for (JSONObject p : POSTERS) {
            if (String.valueOf(p.getInt("id")).equals(request.param(idName, ""))) {
                return p;
            }
        }
        return null;
    }

    private static synchronized Object mine(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        if (user == null) {
            return error("Please log in first");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject p : sorted("insertTime")) {
            if (p.getString("owner").equals(user.getString("username"))) {
                mine.add(p);
            }
        }
        return page(request, mine, null);
    }

    private static synchronized Object praise(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        JSONObject poster = poster(request, "posterId");
        if (user == null) {
            return error("Please log in first");
        } else if (poster == null) {
            return error("No such poster");
        } else if (!PRAISED.add(user.getString("username") + "/" + poster.getInt("id"))) {
            return error("You have praised this poster already");
        }
        poster.put("goodSize", poster.getInt("goodSize") + 1);
        return ContentServer.result(1, "Praised");
    }

    private static Object canUpload(ContentServer.Request request) throws Exception {
        if (SchoolEndpoints.sessionUser(request) == null) {
            return error("Please log in first");
        }
        long max = data().getLong("maxFileLength");
        boolean small = request.intParam("fileLength", 0) <= max;
        return ContentServer.result(1, new JSONObject().put("can", small ? 1 : 0)
                .put("info", small ? "" : "The picture is over " + max / 1048576 + " MB"));
    }

    /** Takes a multipart upload of the signed-in reader: the fields and, if sent, the picture (field file). */
    private static synchronized Object upload(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        if (user == null) {
            return error("Please log in first");
        }
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        String boundary = body.substring(0, Math.max(0, body.indexOf("\r\n")));
        JSONObject poster = new JSONObject().put("image", false);
        for (String part : boundary.isEmpty() ? new String[0] : body.split(java.util.regex.Pattern.quote(boundary))) {
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"(\\w+)\"").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (name.find() && start > 0) {
                String value = part.substring(start + 4, Math.max(start + 4, part.length() - 2));
                if (name.group(1).equals("file")) {
                    if (value.length() > data().getLong("maxFileLength")) {
                        return error("The picture is too large");
                    }
                    poster.put("image", !value.isEmpty());
                } else {
                    poster.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        if (poster.optString("content").isEmpty() && !poster.getBoolean("image")) {
            return error("A poster needs a picture or words");
        }
        int id = 100;
        for (JSONObject p : POSTERS) {
            id = Math.max(id, p.getInt("id"));
        }
        poster.put("id", id + 1).put("owner", user.getString("username")).put("schoolId", user.getInt("schoolId"))
                .put("schoolName", "Zhongshan Library").put("goodSize", 0).put("insertTime", System.currentTimeMillis())
                .put("displayName", poster.optString("displayName", user.getString("displayname")))
                .put("phone", poster.optString("phone")).put("content", poster.optString("content"));
        POSTERS.add(poster);
        JSONObject msg = new JSONObject().put("number", number(poster));
        if (poster.getBoolean("image")) {
            msg.put("image", "http://" + request.host + "/images/poster-" + (id + 1) + "-big.jpg");
        }
        return ContentServer.result(1, msg);
    }

    private static synchronized Object delete(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        JSONObject poster = poster(request, "id");
        if (user == null) {
            return error("Please log in first");
        } else if (poster == null || !poster.getString("owner").equals(user.getString("username"))) {
            return error("No such poster of yours");
        }
        POSTERS.remove(poster);
        return ContentServer.result(1, "Deleted");
    }
}
