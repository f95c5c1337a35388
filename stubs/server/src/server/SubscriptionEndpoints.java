/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** J3: adding an RSS feed by its address to a category of the catalogue (data/subscriptions-feeds.json). */
final class SubscriptionEndpoints {

    private SubscriptionEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/rss/addRss.jspx", SubscriptionEndpoints::addRss);
    }

    /** The channel of the feed at rssurl, filed under the category cataid; an unknown category or feed is refused. */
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
                .put("url", url).put("cataid", category.getString("cataid")).put("cataName", category.getString("cataName"));
        return ContentServer.result(1, msg);
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
