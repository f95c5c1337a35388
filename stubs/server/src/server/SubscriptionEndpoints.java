/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adding an RSS feed by its address to a category of the catalogue, and the signed-in reader's subscriptions
 * kept in the cloud (data/subscriptions-feeds.json).
 */
public final class SubscriptionEndpoints {

    /** Each reader's cloud subscriptions by uuid (or dxid): the data's, then what the reader adds and cancels. */
    private static final Map<String, Map<String, JSONObject>> CLOUD = new HashMap<String, Map<String, JSONObject>>();

    private SubscriptionEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/rss/addRss.jspx", SubscriptionEndpoints::addRss);
        endpoints.put("/api/ird/showUserScribes.jspx", SubscriptionEndpoints::scribes);
        endpoints.put("/api/ird/addScribe.jspx", SubscriptionEndpoints::addScribe);
        endpoints.put("/api/ird/cancelScribe.jspx", SubscriptionEndpoints::cancelScribe);
        endpoints.put("feeds.zslib.example", SubscriptionEndpoints::feed);
    }

    /** The names of the subscriptions that a reader keeps in the cloud. */
    public static synchronized List<String> cloudOf(String username) throws Exception {
        List<String> names = new ArrayList<String>();
        for (JSONObject scribe : cloud(username).values()) {
            names.add(scribe.getString("name"));
        }
        return names;
    }

    private static Map<String, JSONObject> cloud(String username) throws Exception {
        Map<String, JSONObject> cloud = CLOUD.get(username);
        if (cloud == null) {
            cloud = new LinkedHashMap<String, JSONObject>();
            JSONArray kept = ContentServer.data("subscriptions-feeds.json").getJSONObject("cloud").optJSONArray(username);
            for (int i = 0; kept != null && i < kept.length(); i++) {
                cloud.put(kept.getJSONObject(i).getString("uuid"), kept.getJSONObject(i));
            }
            CLOUD.put(username, cloud);
        }
        return cloud;
    }

    /** The signed-in reader's cloud subscriptions; a guest has none. */
    private static synchronized Object scribes(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        if (user == null) {
            return new JSONObject().put("result", 0).put("scribeList", new JSONArray());
        }
        return new JSONObject().put("result", 1)
                .put("scribeList", new JSONArray(cloud(user.getString("username")).values()));
    }

    /** Keeps a channel (uuid) or a resource (dxid) that the server knows in the signed-in reader's cloud. */
    private static synchronized Object addScribe(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        String id = request.param("uuid", request.param("dxid", ""));
        String name = channelName(id);
        if (user == null || name == null) {
            return new JSONObject().put("result", 0);
        }
        JSONObject scribe = new JSONObject().put("scribeType", request.intParam("type", 0)).put("name", name)
                .put("cataid", request.param("cataid", "")).put("inserttime", System.currentTimeMillis());
        cloud(user.getString("username")).put(id, scribe.put(request.param("uuid", null) != null ? "uuid" : "dxid", id));
        return new JSONObject().put("result", 1);
    }

    private static synchronized Object cancelScribe(ContentServer.Request request) throws Exception {
        JSONObject user = SchoolEndpoints.sessionUser(request);
        String id = request.param("uuid", request.param("dxid", ""));
        boolean held = user != null && cloud(user.getString("username")).remove(id) != null;
        return new JSONObject().put("result", held ? 1 : 0);
    }

    /** The name of a feed or channel of the data (subscriptions, RSS, content centre), or null. */
    private static String channelName(String uuid) throws Exception {
        JSONObject feed = find(ContentServer.data("subscriptions-feeds.json").getJSONArray("feeds"), "uuid", uuid);
        if (feed != null) {
            return feed.getString("name");
        }
        JSONObject channel = find(ContentServer.data("rss-channels.json").getJSONArray("channels"), "uuid", uuid);
        return channel == null ? null : channel.getString("channel");
    }

    /**
     * A feed at its address (on the feeds' host): its channel's articles, in the form the app reads a channel's; with
     * id= (the address the app makes from the feed's template=) that article's record, whose infoUrl serves its text.
     */
    private static Object feed(ContentServer.Request request) throws Exception {
        JSONObject feed = find(ContentServer.data("subscriptions-feeds.json").getJSONArray("feeds"), "rssurl",
                "http://" + request.host + request.path);
        if (feed == null) {
            return null;
        }
        request.params.put("uuid", feed.getString("uuid"));
        return request.params.containsKey("id") ? RssEndpoints.item(request) : RssEndpoints.items(request);
    }

    /**
     * The channel of the feed at rssurl, filed under the category cataid, with the feed's address as the app reads a
     * type-17 feed's (template=); an unknown category or feed is refused.
     */
    private static Object addRss(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("subscriptions-feeds.json");
        JSONObject category = find(all.getJSONArray("categories"), "cataid", request.param("cataid", ""));
        if (category == null) {
            return new JSONObject().put("result", 0).put("errorMsg", "No such category");
        }
        String url = request.param("rssurl", "").replaceFirst("/+$", "");
        JSONObject feed = find(all.getJSONArray("feeds"), "rssurl", url);
        if (feed == null) {
            return new JSONObject().put("result", 0).put("errorMsg", "No RSS feed at " + url);
        }
        JSONObject msg = new JSONObject().put("uuid", feed.getString("uuid")).put("name", feed.getString("name"))
                .put("url", url + "?template=list").put("cataid", category.getString("cataid"))
                .put("cataName", category.getString("cataName"));
        return ContentServer.result(1, msg);
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
