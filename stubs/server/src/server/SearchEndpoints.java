/* Stand-in for the content servers: the endpoints of J6, resource search and ISBN look-up (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchEndpoints {

    private static final int PAGE_SIZE = 10;
    /** The book fields a search can name (Field=1..4); "all" searches the first three. */
    private static final String[] FIELDS = {"title", "author", "subject", "isbn"};

    private SearchEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/search", SearchEndpoints::search);
        for (String kind : new String[] {"/searchJour", "/searchNP", "/searchFBook", "/searchFJour", "/jsonsearch.jsp"}) {
            endpoints.put(kind, SearchEndpoints::search); // journals, newspapers, foreign books and journals, theses
        }
        endpoints.put("/json", SearchEndpoints::search); // chapters (goqw.jsp), paged by Page
    }

    /**
     * Book search of data/search-books.json (also answering the searches of the other kinds). An ISBN look-up
     * (Field=4 from the scanner, terminal=ipad) answers the book's detail, or nothing for an ISBN the server does not
     * hold; otherwise the books whose field (Field: all, or 1 title, 2 author, 3 subject, 4 ISBN) holds the word sw, within those holding allsw too when narrowing
     * (bCon=y), newest first when Sort=3, page Pages of ten, with the number of hits.
     */
    private static Object search(ContentServer.Request request) throws Exception {
        JSONArray books = ContentServer.data("search-books.json").getJSONArray("books");
        String field = request.param("Field", "all");
        String word = request.param("sw", "").trim();
        if ("ipad".equals(request.param("terminal", "")) && "4".equals(field)) {
            return isbnDetail(books, word.replace("-", ""), request.host);
        }
        if (word.isEmpty()) {
            return new JSONObject().put("hitcount", 0).put("results", new JSONArray());
        }
        String within = "y".equals(request.param("bCon", "")) ? request.param("allsw", "") : "";
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (matches(book, field, word) && holdsAll(book, within)) {
                hits.add(book);
            }
        }
        if ("3".equals(request.param("Sort", ""))) {
            hits.sort((a, b) -> b.optString("year").compareTo(a.optString("year")));
        }
        int page = Math.max(1, request.intParam("Pages", request.intParam("Page", 1)));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            results.put(result(hits.get(i), request.host));
        }
        return new JSONObject().put("hitcount", hits.size()).put("results", results);
    }

    /** The earlier search that a narrowing search stays within: conditions "#,all<word>" (all fields hold the word). */
    private static boolean holdsAll(JSONObject book, String within) throws Exception {
        for (String condition : within.split("#,")) {
            String word = condition.startsWith("all") ? condition.substring(3) : condition;
            if (!word.isEmpty() && !matches(book, "all", word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(JSONObject book, String field, String word) throws Exception {
        String w = word.toLowerCase(Locale.ROOT);
        int index = "all".equals(field) ? -1 : Integer.parseInt(field) - 1;
        for (int i = 0; i < FIELDS.length; i++) {
            boolean searched = index < 0 ? i < 3 : i == index;
            if (searched && book.getString(FIELDS[i]).toLowerCase(Locale.ROOT).contains(w)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject result(JSONObject book, String host) throws Exception {
        String dxid = book.getString("dxid");
        return new JSONObject().put("dxid", dxid).put("title", book.getString("title"))
                .put("author", book.getString("author")).put("year", book.getString("year"))
                .put("isbn", book.getString("isbn")).put("introduce", book.getString("introduce"))
                .put("coverurl", "http://" + host + "/images/cover" + dxid + ".jpg")
                .put("url", "http://" + host + "/views/specific/mobilejson/searchbookforiphone.jsp?dxNumber=" + dxid + "&d=" + dxid);
    }

    private static Object isbnDetail(JSONArray books, String isbn, String host) throws Exception {
        for (int i = 0; i < books.length(); i++) {
            JSONObject book = books.getJSONObject(i);
            if (book.getString("isbn").equals(isbn)) {
                JSONObject info = result(book, host).put("publisher", book.getString("publisher"));
                return new JSONObject().put("bookinfo", new JSONArray().put(info));
            }
        }
        return new JSONObject();
    }
}
