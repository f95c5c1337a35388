/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** A channel's articles page by page, one article's record and its text. */
final class RssEndpoints {

    static final String ARTICLE_URL = "http://mc.m.mediasvc.example/apis/rss/rssArticle.jspx?id=";

    private RssEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/rss/rssChannelItemList.jspx", RssEndpoints::items);
        endpoints.put("/apis/rss/rssChannelItemInfo.jspx", RssEndpoints::item);
        endpoints.put("/apis/rss/rssArticle.jspx", RssEndpoints::article);
    }

    /** One page of a channel's items; a channel the server doesn't hold answers result 0. */
    static Object items(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("rss-channels.json");
        JSONObject channel = channel(all, request.param("uuid", ""));
        if (channel == null) {
            return ContentServer.result(0, "no such channel");
        }
        int size = all.getInt("pageSize");
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray items = channel.getJSONArray("items");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.length(), page * size); i++) {
            list.put(listed(items.getJSONObject(i), channel));
        }
        JSONObject msg = new JSONObject().put("allCount", items.length()).put("page", page)
                .put("pageCount", (items.length() + size - 1) / size).put("list", list);
        return ContentServer.result(1, msg);
    }

    /** The record of one item, found by its id in any channel. */
    static Object item(ContentServer.Request request) throws Exception {
        JSONObject[] found = find(request.param("id", ""));
        if (found == null) {
            return ContentServer.result(0, "");
        }
        return ContentServer.result(1, listed(found[1], found[0]).put("channel", found[0].getString("channel")));
    }

    /** The article's HTML; an id the server doesn't hold is not found. */
    private static Object article(ContentServer.Request request) throws Exception {
        JSONObject[] found = find(request.param("id", ""));
        return found == null ? null : "<html><body><h1>" + found[1].getString("title") + "</h1>"
                + found[1].getString("article") + "</body></html>";
    }

    private static JSONObject listed(JSONObject item, JSONObject channel) throws Exception {
        return new JSONObject().put("id", item.getString("id")).put("title", item.getString("title"))
                .put("author", item.getString("author")).put("pubDate", item.getString("pubDate"))
                .put("description", item.getString("description")).put("chnlUuid", channel.getString("uuid"))
                .put("infoUrl", ARTICLE_URL + item.getString("id"));
    }

    private static JSONObject channel(JSONObject all, String uuid) throws Exception {
        JSONArray channels = all.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getString("uuid").equals(uuid)) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject[] find(String id) throws Exception {
        JSONArray channels = ContentServer.data("rss-channels.json").getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONArray items = channels.getJSONObject(i).getJSONArray("items");
            for (int j = 0; j < items.length(); j++) {
                if (items.getJSONObject(j).getString("id").equals(id)) {
                    return new JSONObject[] {channels.getJSONObject(i), items.getJSONObject(j)};
                }
            }
        }
        return null;
    }
}
