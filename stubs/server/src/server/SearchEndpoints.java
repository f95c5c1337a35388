/* Stand-in for the content servers: the endpoints of resource search and ISBN look-up (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class SearchEndpoints {

    private static final int PAGE_SIZE = 10;
    /** The fields a search can name (Field=1..n) of each kind; "all" (or 0) searches the first three. */
    private static final String[] FIELDS = {"title", "author", "subject", "isbn"};
    private static final String[] JOURNAL_FIELDS = {"title", "author", "knam"};
    /** Of newspaper articles: Field 1 title, 2 author, 4 text, 5 the paper. */
    private static final String[] NEWSPAPER_FIELDS = {"title", "author", "content", "content", "from"};
    private static final String[] OTHER_FIELDS = {"title", "author", "keyword"};
    private static final String[] CHAPTER_FIELDS = {"title", "author", "content"};

    private SearchEndpoints() {
    }

    interface Result {
        JSONObject of(JSONObject row) throws Exception;
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        Map<String, ContentServer.Endpoint> searches = new HashMap<String, ContentServer.Endpoint>();
        searches.put("/search", SearchEndpoints::books);
        searches.put("/searchFBook", SearchEndpoints::books); // foreign books
        searches.put("/jsonsearch.jsp", r -> "searchThesis".equals(r.param("channel", "")) ? theses(r) : books(r));
        searches.put("/searchJour", SearchEndpoints::journals);
        searches.put("/searchFJour", SearchEndpoints::journals);
        searches.put("/searchNP", SearchEndpoints::newspapers);
        searches.put("/json", SearchEndpoints::chapters); // goqw.jsp, paged by Page
        endpoints.putAll(searches);
        ContentServer.GBK_PATHS.addAll(searches.keySet());
    }

    private static List<JSONObject> rows(JSONArray array) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    /**
     * Book search of data/search-books.json. An ISBN look-up (Field=4 from the scanner, terminal=ipad) answers the
     * book's detail, or nothing for an ISBN the server does not hold; a category (fenleiID) lists its books.
     */
    private static Object books(ContentServer.Request request) throws Exception {
        List<JSONObject> books = rows(ContentServer.data("search-books.json").getJSONArray("books"));
        if ("ipad".equals(request.param("terminal", "")) && "4".equals(request.param("Field", ""))) {
            return isbnDetail(books, request.param("sw", "").trim().replace("-", ""), request.host);
        }
        String category = request.param("fenleiID", "");
        if (!category.isEmpty()) {
            books.removeIf(book -> !category.equals(book.optString("cate")));
        }
        return answer(request, books, FIELDS, !category.isEmpty(), book -> result(book, request.host));
    }

    /**
     * Journal articles of data/detail-journals.json; with jourid, year (a foreign journal's sectyear) and qihao, the
     * articles of that issue.
     */
    private static Object journals(ContentServer.Request request) throws Exception {
        String magid = request.param("jourid", "");
        JSONObject articles = ContentServer.data("detail-journals.json").getJSONObject("articles");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (java.util.Iterator<String> ids = articles.keys(); ids.hasNext();) {
            String id = ids.next();
            JSONObject article = articles.getJSONObject(id);
            if (magid.isEmpty() || magid.equals(article.getString("magid"))
                    && article.getString("year").equals(request.param("year", request.param("sectyear", "")))
                    && article.getString("qihao").equals(request.param("qihao", ""))) {
                rows.add(DetailEndpoints.articleRow(id, request.host));
            }
        }
        return answer(request, rows, JOURNAL_FIELDS, !magid.isEmpty(), row -> row);
    }

    /** Newspaper articles of data/detail-newspapers.json, each read on its issue's page; with np_id and date, that issue's. */
    private static Object newspapers(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("detail-newspapers.json");
        String npid = request.param("np_id", "");
        String date = request.param("date", "").replace('.', '-');
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject article : rows(all.getJSONArray("articles"))) {
            if (npid.isEmpty() || npid.equals(article.getString("npid")) && date.equals(article.getString("date"))) {
                rows.add(new JSONObject(article.toString()).put("year", article.getString("date"))
                        .put("from", all.getJSONObject("papers").getJSONObject(article.getString("npid")).getString("name"))
                        .put("readerurl", "http://" + request.host + "/readnp?npid=" + article.getString("npid")
                                + "&date=" + article.getString("date")));
            }
        }
        return answer(request, rows, NEWSPAPER_FIELDS, !npid.isEmpty(), row -> row);
    }

    /** Theses of data/search-books.json, each offering its document delivery. */
    private static Object theses(ContentServer.Request request) throws Exception {
        return answer(request, rows(ContentServer.data("search-books.json").getJSONArray("theses")), OTHER_FIELDS, false,
                row -> new JSONObject(row.toString()).put("firsturl",
                        DetailEndpoints.firstUrl(request.host, row.getString("title"), row.getString("dxid"))));
    }

    /** Chapters of data/search-books.json, each read in its book at its page. */
    private static Object chapters(ContentServer.Request request) throws Exception {
        return answer(request, rows(ContentServer.data("search-books.json").getJSONArray("chapters")), CHAPTER_FIELDS, false,
                row -> new JSONObject(row.toString()).put("url", "book://ssreader/read?ssid=" + row.getString("ssid")));
    }

    /**
     * The rows whose field (Field: all, or its number in fields) holds the word sw, within those holding allsw too
     * when narrowing (bCon=y), newest first when Sort=3, page Pages (or Page) of ten, with the number of hits. Without a
     * word only a listing (of a category or an issue) finds anything.
     */
    private static Object answer(ContentServer.Request request, List<JSONObject> rows, String[] fields, boolean listing,
            Result result) throws Exception {
        String field = request.param("Field", "all");
        String word = request.param("sw", "").trim();
        if (word.isEmpty() && !listing) {
            return new JSONObject().put("hitcount", 0).put("results", new JSONArray());
        }
        String within = "y".equals(request.param("bCon", "")) ? request.param("allsw", "") : "";
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (matches(row, fields, field, word) && holdsAll(row, fields, within)) {
                hits.add(row);
            }
        }
        if ("3".equals(request.param("Sort", ""))) {
            hits.sort((a, b) -> b.optString("year").compareTo(a.optString("year")));
        }
        int page = Math.max(1, request.intParam("Pages", request.intParam("Page", 1)));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            results.put(result.of(hits.get(i)));
        }
        return new JSONObject().put("hitcount", hits.size()).put("results", results);
    }

    /** The earlier search that a narrowing search stays within: conditions "#,all<word>" (all fields hold the word). */
    private static boolean holdsAll(JSONObject row, String[] fields, String within) throws Exception {
        for (String condition : within.split("#,")) {
            String word = condition.startsWith("all") ? condition.substring(3) : condition;
            if (!word.isEmpty() && !matches(row, fields, "all", word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(JSONObject row, String[] fields, String field, String word) throws Exception {
        String w = word.toLowerCase(Locale.ROOT);
        int index = "all".equals(field) || "0".equals(field) ? -1 : Integer.parseInt(field) - 1;
        for (int i = 0; i < fields.length; i++) {
            boolean searched = index < 0 ? i < 3 : i == index;
            if (searched && row.optString(fields[i]).toLowerCase(Locale.ROOT).contains(w)) {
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

    /**
     * The book of an ISBN: for a book of the details, its detail (its pages too, and the addresses of its holdings and
     * document delivery); else the search's row.
     */
    private static Object isbnDetail(List<JSONObject> books, String isbn, String host) throws Exception {
        for (JSONObject book : books) {
            if (book.getString("isbn").equals(isbn)) {
                JSONObject detail = DetailEndpoints.bookDetail(book.getString("dxid"), "", host);
                return detail != null ? detail : new JSONObject().put("bookinfo",
                        new JSONArray().put(result(book, host).put("publisher", book.getString("publisher"))));
            }
        }
        return new JSONObject();
    }
}
