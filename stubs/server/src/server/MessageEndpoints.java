/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The message centre's categories of a unit, a category's messages page by page (read and deleted per receiver),
 * one message's body, read receipts and deleting; and the push tokens of the clients that registered.
 */
public final class MessageEndpoints {

    /** receiver (clientid/uid) -> ids it has read, and ids it has deleted */
    private static final Map<String, Set<Integer>> READ = new HashMap<String, Set<Integer>>();
    private static final Map<String, Set<Integer>> DELETED = new HashMap<String, Set<Integer>>();
    /** push token -> the user it was registered for */
    private static final Map<String, String> PUSH_CLIENTS = Collections.synchronizedMap(new HashMap<String, String>());

    private MessageEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/message/menus.jspx", MessageEndpoints::categories);
        endpoints.put("/apis/message/messageList.jspx", MessageEndpoints::messages);
        endpoints.put("/apis/message/messageDetail.jspx", MessageEndpoints::detail);
        endpoints.put("/apis/message/unreadCount.jspx", MessageEndpoints::unreadCount);
        endpoints.put("/apis/message/readReceipts.jspx", r -> mark(r, READ));
        endpoints.put("/apis/message/deleteMessage.jspx", r -> mark(r, DELETED));
        endpoints.put("/apis/push/xinAddClient.jspx", MessageEndpoints::addClient);
        endpoints.put("/apis/push/xinCancelClient.jspx", MessageEndpoints::cancelClient);
    }

    /** The user that a push token is registered for ("" a guest), or null while it is not registered. */
    public static String pushClient(String token) {
        return PUSH_CLIENTS.get(token);
    }

    /** The categories for the unit: those that name it, and those that name no unit. */
    private static Object categories(ContentServer.Request request) throws Exception {
        int unit = request.intParam("unitid", 0);
        JSONArray all = ContentServer.data("message-center.json").getJSONArray("categories");
        JSONArray results = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            JSONArray units = c.getJSONArray("units");
            boolean forUnit = units.length() == 0;
            for (int j = 0; j < units.length(); j++) {
                forUnit |= units.getInt(j) == unit;
            }
            if (forUnit) {
                results.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                        .put("needLogin", c.getInt("needLogin")));
            }
        }
        return ContentServer.result(1, new JSONObject().put("page", 1).put("pageSize", results.length())
                .put("totalCount", results.length()).put("results", results));
    }

    /** One page of a category's messages that the receiver has not deleted, each unread until it is read. */
    private static Object messages(ContentServer.Request request) throws Exception {
        int cataid = request.intParam("cataid", 0);
        String receiver = receiver(request);
        JSONArray all = ContentServer.data("message-center.json").getJSONArray("messages");
        JSONArray kept = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getInt("cataid") == cataid && !marked(DELETED, receiver, m.getInt("id"))) {
                kept.put(m);
            }
        }
        int size = Math.max(1, request.intParam("pageSize", 20));
        int page = Math.max(1, request.intParam("cpage", 1));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(kept.length(), page * size); i++) {
            JSONObject m = new JSONObject(kept.getJSONObject(i).toString());
            m.remove("body");
            results.put(m.put("unread", marked(READ, receiver, m.getInt("id")) ? 0 : 1));
        }
        return ContentServer.result(1, new JSONObject().put("totalCount", kept.length()).put("results", results));
    }

    /** How many messages of the unit's categories the receiver has neither read nor deleted (login ones need a uid). */
    private static Object unreadCount(ContentServer.Request request) throws Exception {
        JSONArray shown = ((JSONObject) categories(request)).getJSONObject("msg").getJSONArray("results");
        Set<Integer> cataids = new HashSet<Integer>();
        for (int i = 0; i < shown.length(); i++) {
            if (!request.param("uid", "").isEmpty() || shown.getJSONObject(i).getInt("needLogin") == 0) {
                cataids.add(shown.getJSONObject(i).getInt("id"));
            }
        }
        String receiver = receiver(request);
        JSONArray all = ContentServer.data("message-center.json").getJSONArray("messages");
        int count = 0;
        for (int i = 0; i < all.length(); i++) {
            int id = all.getJSONObject(i).getInt("id");
            if (cataids.contains(all.getJSONObject(i).getInt("cataid")) && !marked(READ, receiver, id)
                    && !marked(DELETED, receiver, id)) {
                count++;
            }
        }
        return ContentServer.result(1, count);
    }

    /** A message's body; an id the server doesn't hold answers result 0. */
    private static Object detail(ContentServer.Request request) throws Exception {
        int id = request.intParam("id", 0);
        JSONArray all = ContentServer.data("message-center.json").getJSONArray("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getInt("id") == id) {
                return ContentServer.result(1, new JSONObject().put("id", id).put("cataid", m.getInt("cataid"))
                        .put("typeid", m.getInt("typeid")).put("body", m.getJSONObject("body")));
            }
        }
        return new JSONObject().put("result", 0).put("errorMsg", "No such message");
    }

    /** Marks the listed message ids (msgids=1,2) for the receiver; no ids is refused. */
    private static Object mark(ContentServer.Request request, Map<String, Set<Integer>> marks) throws Exception {
        String ids = request.param("msgids", "");
        if (ids.isEmpty()) {
            return new JSONObject().put("result", 0).put("errorMsg", "No message chosen");
        }
        String receiver = request.param("clientid", "") + "/" + request.param("receiver", "");
        synchronized (marks) {
            Set<Integer> set = marks.computeIfAbsent(receiver, k -> new HashSet<Integer>());
            for (String id : ids.split(",")) {
                set.add(Integer.parseInt(id.trim()));
            }
        }
        return ContentServer.result(1, "");
    }

    private static String receiver(ContentServer.Request request) {
        return request.param("clientid", "") + "/" + request.param("uid", "");
    }

    private static boolean marked(Map<String, Set<Integer>> marks, String receiver, int id) {
        synchronized (marks) {
            return marks.getOrDefault(receiver, Collections.emptySet()).contains(id);
        }
    }

    /** Registers a device token for the user (opacCode); no token is refused. */
    private static Object addClient(ContentServer.Request request) throws Exception {
        String token = request.param("token", "");
        if (token.isEmpty()) {
            return ContentServer.result(0, "no token");
        }
        PUSH_CLIENTS.put(token, request.param("opacCode", ""));
        return ContentServer.result(1, "");
    }

    /** Forgets a token; one that is not registered answers 0. */
    private static Object cancelClient(ContentServer.Request request) throws Exception {
        return ContentServer.result(PUSH_CLIENTS.remove(request.param("token", "")) == null ? 0 : 1, "");
    }
}
