/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The book store's JSON (recommended, hot, series, categories, books by category or search words, paged),
 * OPDS Atom feeds (a root of categories, a category's books, a search), and the book files themselves,
 * all from data/opds-books.json.
 */
final class OpdsEndpoints {

    private static final String STORE = "http://mc.m.mediasvc.example/apis/bookrack/";

    private OpdsEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/apis/bookrack/recommendBooks.jspx", OpdsEndpoints::recommend);
        endpoints.put("/apis/bookrack/hotBooks.jspx", OpdsEndpoints::hot);
        endpoints.put("/apis/bookrack/seriesBooks.jspx", OpdsEndpoints::series);
        endpoints.put("/apis/bookrack/epubBookCategory.jspx", OpdsEndpoints::categories);
        endpoints.put("/apis/bookrack/epubBookCateSearch.jspx", OpdsEndpoints::byCategory);
        endpoints.put("/apis/bookrack/epubBookSearch.jspx", OpdsEndpoints::search);
        endpoints.put("/apis/bookrack/books/", OpdsEndpoints::file);
        endpoints.put("/lucicat.php", OpdsEndpoints::feed);
    }

    private static JSONObject data() throws Exception {
        return ContentServer.data("opds-books.json");
    }

    private static JSONObject book(JSONObject data, String dxid) {
        JSONArray books = data.optJSONArray("books");
        for (int i = 0; i < books.length(); i++) {
            if (books.optJSONObject(i).optString("dxid").equals(dxid)) {
                return books.optJSONObject(i);
            }
        }
        return null;
    }

    /** A book as the store's parsers read it. */
    private static JSONObject storeBook(JSONObject book) throws Exception {
        String dxid = book.getString("dxid");
        return new JSONObject().put("dxid", dxid).put("title", book.getString("title"))
                .put("author", book.getString("author")).put("category", book.getString("category"))
                .put("issued", book.getString("issued")).put("summary", book.getString("summary"))
                .put("bookCover", "http://mc.m.mediasvc.example/images/" + dxid + ".jpg")
                .put("bookPath", STORE + "books/" + dxid + "." + book.getString("format"));
    }

    private static JSONArray storeBooks(JSONObject data, JSONArray ids) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject book = book(data, ids.getString(i));
            if (book != null) {
                list.put(storeBook(book));
            }
        }
        return list;
    }

    private static Object recommend(ContentServer.Request request) throws Exception {
        JSONObject data = data();
        JSONArray ids = data.getJSONArray("recommend");
        JSONArray list = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            String id = ids.getString(i);
            if (id.startsWith("series:")) {
                JSONObject series = series(data, Integer.parseInt(id.substring(7)));
                list.put(new JSONObject().put("type", 2).put("series", new JSONObject().put("id", series.getInt("id"))
                        .put("name", series.getString("name")).put("description", series.getString("description"))
                        .put("image", "http://mc.m.mediasvc.example/images/series" + series.getInt("id") + ".jpg")));
            } else {
                list.put(storeBook(book(data, id)).put("type", 1));
            }
        }
        return ContentServer.result(1, new JSONObject().put("list", list));
    }

    private static JSONObject series(JSONObject data, int id) {
        JSONArray all = data.optJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("id") == id) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /** Without cataId: every hot list with its books; with cataId: that list's books, paged. */
    private static Object hot(ContentServer.Request request) throws Exception {
        JSONObject data = data();
        JSONArray hot = data.getJSONArray("hot");
        int cataId = request.intParam("cataId", -1);
        JSONArray list = new JSONArray();
        for (int i = 0; i < hot.length(); i++) {
            JSONObject cata = hot.getJSONObject(i);
            if (cataId == cata.getInt("cataId")) {
                return page(data, storeBooks(data, cata.getJSONArray("books")), request);
            }
            list.put(new JSONObject().put("cataId", cata.getInt("cataId")).put("name", cata.getString("name"))
                    .put("description", cata.getString("description"))
                    .put("image", "http://mc.m.mediasvc.example/images/hot" + cata.getInt("cataId") + ".jpg")
                    .put("list", storeBooks(data, cata.getJSONArray("books"))));
        }
        return cataId < 0 ? ContentServer.result(1, new JSONObject().put("list", list)) : ContentServer.result(0, "");
    }

    private static Object series(ContentServer.Request request) throws Exception {
        JSONObject data = data();
        JSONObject series = series(data, request.intParam("seriesId", -1));
        if (series == null) {
            return ContentServer.result(0, "");
        }
        return page(data, storeBooks(data, series.getJSONArray("books")), request);
    }

    private static Object categories(ContentServer.Request request) throws Exception {
        JSONArray books = data().getJSONArray("books");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < books.length(); i++) {
            String category = books.getJSONObject(i).getString("category");
            if (!names.contains(category)) {
                names.add(category);
            }
        }
        return ContentServer.result(1, new JSONObject().put("list", new JSONArray(names)));
    }

    private static Object byCategory(ContentServer.Request request) throws Exception {
        return matching(request, "category", request.param("category", ""));
    }

    private static Object search(ContentServer.Request request) throws Exception {
        return matching(request, null, request.param("kw", ""));
    }

    /** The books whose field (or, without one, title or author) holds the words, as one page of the list. */
    private static Object matching(ContentServer.Request request, String field, String words) throws Exception {
        JSONObject data = data();
        JSONArray books = data.getJSONArray("books");
        JSONArray list = new JSONArray();
        String word = words.trim().toLowerCase();
        for (int i = 0; i < books.length() && !word.isEmpty(); i++) {
            JSONObject book = books.getJSONObject(i);
            String text = field != null ? book.getString(field) : book.getString("title") + " " + book.getString("author");
            if (field != null ? text.equalsIgnoreCase(word) : text.toLowerCase().contains(word)) {
                list.put(storeBook(book));
            }
        }
        if (list.length() == 0) {
            return ContentServer.result(0, "");
        }
        return page(data, list, request);
    }

    private static Object page(JSONObject data, JSONArray all, ContentServer.Request request) throws Exception {
        int size = data.getInt("pageSize");
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++) {
            list.put(all.get(i));
        }
        return ContentServer.result(1, new JSONObject().put("list", list).put("allCount", all.length())
                .put("page", page).put("pageSize", size).put("pageCount", (all.length() + size - 1) / size));
    }

    /** A book's file: a small file made from its data; a book that isn't there is not found. */
    private static Object file(ContentServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONObject book = book(data(), name.replaceFirst("\\.\\w+$", ""));
        if (book == null || !name.endsWith("." + book.getString("format"))) {
            return null;
        }
        return ("PK " + book.getString("title") + "\n" + book.getString("summary")).getBytes(StandardCharsets.UTF_8);
    }

    // ---- OPDS ----

    /** The catalogue: its root lists the categories, ?cat= a category's books, ?query= the books found. */
    private static Object feed(ContentServer.Request request) throws Exception {
        JSONObject data = data();
        String base = "http://" + request.host + "/lucicat.php";
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<title>" + data.getString("opdsTitle") + "</title>\n"
                + "<subtitle>" + data.getString("opdsSubtitle") + "</subtitle>\n"
                + "<link rel=\"search\" type=\"application/atom+xml\" href=\"" + base + "?query={searchTerms}\"/>\n");
        JSONArray books = data.getJSONArray("books");
        String cat = request.param("cat", "");
        String query = request.param("query", "").trim().toLowerCase();
        if (cat.isEmpty() && query.isEmpty() && !request.params.containsKey("query")) {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < books.length(); i++) {
                String category = books.getJSONObject(i).getString("category");
                if (!names.contains(category)) {
                    names.add(category);
                    xml.append("<entry><title>").append(category).append("</title><id>cat-").append(category)
                            .append("</id><link type=\"application/atom+xml\" href=\"").append(base).append("?cat=")
                            .append(category).append("\"/></entry>\n");
                }
            }
        } else {
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                String text = (book.getString("title") + " " + book.getString("author")).toLowerCase();
                if (cat.isEmpty() ? !query.isEmpty() && text.contains(query) : book.getString("category").equals(cat)) {
                    String format = book.getString("format");
                    xml.append("<entry><title>").append(book.getString("title")).append("</title><id>")
                            .append(book.getString("dxid")).append("</id><author><name>").append(book.getString("author"))
                            .append("</name></author><content>").append(book.getString("summary")).append("</content>")
                            .append("<link rel=\"http://opds-spec.org/image\" type=\"image/jpeg\" href=\"http://mc.m.mediasvc.example/images/")
                            .append(book.getString("dxid")).append(".jpg\"/>")
                            .append("<link rel=\"http://opds-spec.org/acquisition\" type=\"")
                            .append(format.equals("pdf") ? "application/pdf" : "application/epub+zip").append("\" href=\"")
                            .append(STORE).append("books/").append(book.getString("dxid")).append('.').append(format)
                            .append("\"/></entry>\n");
                }
            }
        }
        return xml.append("</feed>\n").toString();
    }
}
