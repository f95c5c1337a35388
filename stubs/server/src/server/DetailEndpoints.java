/* Stand-in for the content servers: the endpoints of the details of search results (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class DetailEndpoints {

    private static final String JSON_PATH = "/views/specific/mobilejson";
    private static final int PAGE_SIZE = 10;

    /** Reviews added while the server runs, by dxid, after those of the data file. */
    private static final Map<String, JSONArray> ADDED_REVIEWS = new java.util.HashMap<String, JSONArray>();

    private DetailEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put(JSON_PATH + "/searchbookforiphone.jsp", DetailEndpoints::bookDetail);
        endpoints.put(JSON_PATH + "/searchothergc.jsp", DetailEndpoints::bookHoldings);
        endpoints.put("/booksubmit.do", DetailEndpoints::bookTransfer);
        endpoints.put("/magsubmit.do", DetailEndpoints::articleTransfer);
        endpoints.put("ssreader", DetailEndpoints::readBook);
        endpoints.put(JSON_PATH + "/searchjourdetailbyjson.jsp", DetailEndpoints::journalArticle);
        endpoints.put(JSON_PATH + "/searchFJourDetailInfo.jsp", DetailEndpoints::journalArticle);
        endpoints.put(JSON_PATH + "/searchLatestFJourByJourid.jsp", r -> { // a foreign journal's articles
            r.params.put("showinfo", "true");
            return journalInfo(r);
        });
        endpoints.put(JSON_PATH + "/jourclassifybyjson.jsp", DetailEndpoints::journalCategories);
        endpoints.put("/magguide", DetailEndpoints::categoryJournals);
        endpoints.put(JSON_PATH + "/searchJourInfobyjson.jsp", DetailEndpoints::journalInfo);
        endpoints.put(JSON_PATH + "/searJourInfobydxid.jsp", DetailEndpoints::journalPages);
        endpoints.put(JSON_PATH + "/searchNpDatebyjson.jsp", DetailEndpoints::newspaperDates);
        endpoints.put(JSON_PATH + "/searchNPInfobyjson.jsp", DetailEndpoints::newspaperInfo);
        endpoints.put(JSON_PATH + "/bookclassifybyjson.jsp", DetailEndpoints::bookCategories);
        endpoints.put("/readnp", DetailEndpoints::newspaperPage);
        endpoints.put("/api/note/comment/getSchoolComments.jspx", DetailEndpoints::bookReviews);
        endpoints.put("/api/note/comment/addCommentAPI.jspx", DetailEndpoints::addBookReview);
    }

    private static JSONObject book(String dxNumber) throws Exception {
        return ContentServer.data("detail-books.json").getJSONObject("books").optJSONObject(dxNumber);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * A book's detail by its dxNumber (data/detail-books.json): the book's data and the addresses of what can be
     * done with it (holdings across libraries, document delivery); a book the server does not hold is not found.
     */
    private static Object bookDetail(ContentServer.Request request) throws Exception {
        return bookDetail(request.param("dxNumber", ""), request.param("d", ""), request.host);
    }

    static JSONObject bookDetail(String dxNumber, String d, String host) throws Exception {
        JSONObject book = book(dxNumber);
        if (book == null) {
            return null;
        }
        String base = "http://" + host + JSON_PATH;
        JSONObject info = new JSONObject();
        for (String key : new String[] {"title", "author", "publisher", "year", "isbn", "pages", "introduce", "ssnum"}) {
            info.put(key, book.getString(key));
        }
        info.put("dxid", dxNumber);
        info.put("coverurl", "http://" + host + "/images/cover" + dxNumber + ".jpg");
        JSONObject detail = new JSONObject();
        if (book.getJSONArray("holdings").length() > 0) {
            detail.put("othergcurl", base + "/searchothergc.jsp?dxNumber=" + dxNumber + "&d=" + encode(d));
        }
        detail.put("firsturl", base + "/gofirstdrs.jsp?fbf.bookname=" + encode(book.getString("title"))
                + "&fbf.dxid=" + dxNumber);
        detail.put("bookinfo", new JSONArray().put(info));
        return detail;
    }

    /** The provinces and libraries that hold the book of this dxNumber (none for a book the server does not hold). */
    private static Object bookHoldings(ContentServer.Request request) throws Exception {
        JSONObject book = book(request.param("dxNumber", ""));
        return book == null ? new JSONArray() : book.getJSONArray("holdings");
    }

    /**
     * Document delivery of pages of a book: at most 50 pages, within the book, of a book the server holds;
     * state 0 accepted, 2 refused, with the message the app shows.
     */
    private static Object bookTransfer(ContentServer.Request request) throws Exception {
        JSONObject book = book(request.param("fbf.dxid", ""));
        int start = request.intParam("stpage", 0);
        int end = request.intParam("etpage", 0);
        JSONObject answer = new JSONObject();
        if (book == null) {
            return answer.put("state", 2).put("msg", "No such book");
        }
        if (start < 1 || end < start || end - start + 1 > 50 || end > book.getInt("pages")) {
            return answer.put("state", 2).put("msg", "Invalid pages");
        }
        return answer.put("state", 0).put("msg", "Pages " + start + "-" + end + " of " + book.getString("title")
                + " will be sent to your e-mail");
    }

    /**
     * Document delivery of a journal article or a thesis (mf.dxid, as the firsturl of its detail or row names it) to
     * the reader's e-mail: state 0 accepted, 2 refused for one the server does not hold.
     */
    private static Object articleTransfer(ContentServer.Request request) throws Exception {
        String dxid = request.param("mf.dxid", "");
        JSONObject found = journals().getJSONObject("articles").optJSONObject(dxid);
        JSONArray theses = ContentServer.data("search-books.json").getJSONArray("theses");
        for (int i = 0; found == null && i < theses.length(); i++) {
            found = dxid.equals(theses.getJSONObject(i).getString("dxid")) ? theses.getJSONObject(i) : null;
        }
        JSONObject answer = new JSONObject();
        if (found == null) {
            return answer.put("state", 2).put("msg", "No such article");
        }
        return answer.put("state", 0).put("msg", found.getString("title") + " will be sent to your e-mail");
    }

    /** The address of the document delivery of an article or a thesis, with the parameters the app passes on. */
    static String firstUrl(String host, String title, String dxid) {
        return "http://" + host + "/gofirstdrs.jsp?mf.title=" + encode(title) + "&mf.dxid=" + dxid;
    }

    /**
     * The path server's answer for a book read online (book://ssreader/read?ssid=, as a chapter opens it), as
     * AsynPathRequest reads it: the book of data/detail-books.json whose ssnum is the ssid, its pages all text
     * (page type 6); errorCode 404 for a book the server does not hold.
     */
    private static Object readBook(ContentServer.Request request) throws Exception {
        String ssid = request.param("ssid", "");
        JSONObject books = ContentServer.data("detail-books.json").getJSONObject("books");
        for (String dxid : books.keySet()) {
            JSONObject book = books.getJSONObject(dxid);
            if (book.getString("ssnum").equals(ssid)) {
                return new JSONObject().put("ssid", ssid).put("bookName", book.getString("title"))
                        .put("author", book.getString("author")).put("publisher", book.getString("publisher"))
                        .put("publishDate", book.getString("year")).put("pages", book.getInt("pages")).put("startPage", 1)
                        .put("pageInfo", new JSONObject().put("6", book.getInt("pages")));
            }
        }
        return new JSONObject().put("errorCode", 404).put("errorMsg", "No such book");
    }

    private static JSONObject journals() throws Exception {
        return ContentServer.data("detail-journals.json");
    }

    /** The journal categories. */
    private static Object journalCategories(ContentServer.Request request) throws Exception {
        JSONArray categories = journals().getJSONArray("categories");
        JSONArray out = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            out.put(new JSONObject().put("cid", category.getString("cid")).put("name", category.getString("name")));
        }
        return out;
    }

    /**
     * The Chinese journals of category f, or with choren=1 its foreign ones, PAGE_SIZE a page (pages from 1), with the
     * number of them.
     */
    private static Object categoryJournals(ContentServer.Request request) throws Exception {
        JSONObject all = journals();
        JSONArray magids = new JSONArray();
        JSONArray categories = all.getJSONArray("categories");
        boolean foreign = "1".equals(request.param("choren", ""));
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("cid").equals(request.param("f", ""))) {
                JSONArray journals = categories.getJSONObject(i).getJSONArray("journals");
                for (int j = 0; j < journals.length(); j++) {
                    if (all.getJSONObject("journals").getJSONObject(journals.getString(j)).optBoolean("foreign") == foreign) {
                        magids.put(journals.getString(j));
                    }
                }
            }
        }
        int first = (Math.max(request.intParam("pages", 1), 1) - 1) * PAGE_SIZE;
        JSONArray results = new JSONArray();
        for (int i = first; i < magids.length() && i < first + PAGE_SIZE; i++) {
            JSONObject journal = all.getJSONObject("journals").getJSONObject(magids.getString(i));
            results.put(new JSONObject().put("magid", magids.getString(i)).put("kname", journal.getString("kname"))
                    .put("kunit", journal.getString("kunit")).put("issn", journal.getString("issn"))
                    .put("period", journal.getString("period")).put("language", foreign ? "en" : "zh")
                    .put("imgLink", "http://" + request.host + "/images/mag" + magids.getString(i) + ".jpg"));
        }
        return new JSONObject().put("hitcount", magids.length()).put("results", results);
    }

    /**
     * A journal by magid: with showinfo, its articles (PAGE_SIZE a page, newest issue first); otherwise its years,
     * or with year the issues of that year, each with the address that lists it.
     */
    private static Object journalInfo(ContentServer.Request request) throws Exception {
        JSONObject all = journals();
        String magid = request.param("magid", "");
        JSONObject journal = all.getJSONObject("journals").optJSONObject(magid);
        if (journal == null) {
            return request.params.containsKey("showinfo") ? new JSONObject().put("hitcount", 0).put("results", new JSONArray())
                    : new JSONArray();
        }
        if (request.params.containsKey("showinfo")) {
            java.util.List<String> keys = new java.util.ArrayList<String>();
            JSONObject articles = all.getJSONObject("articles");
            for (java.util.Iterator<String> it = articles.keys(); it.hasNext();) {
                String id = it.next();
                JSONObject article = articles.getJSONObject(id);
                if (article.getString("magid").equals(magid)) {
                    keys.add(article.getString("year") + "/" + article.getString("qihao") + "/" + id);
                }
            }
            keys.sort(java.util.Collections.reverseOrder());
            java.util.List<String> ids = new java.util.ArrayList<String>();
            for (String key : keys) {
                ids.add(key.substring(key.lastIndexOf('/') + 1));
            }
            int first = (Math.max(request.intParam("Pages", 1), 1) - 1) * PAGE_SIZE;
            JSONArray results = new JSONArray();
            for (int i = first; i < ids.size() && i < first + PAGE_SIZE; i++) {
                results.put(articleRow(ids.get(i), request.host));
            }
            return new JSONObject().put("hitcount", ids.size()).put("results", results);
        }
        JSONObject issues = journal.getJSONObject("issues");
        String year = request.param("year", "");
        JSONArray out = new JSONArray();
        if (year.isEmpty()) {
            java.util.List<String> years = new java.util.ArrayList<String>();
            issues.keys().forEachRemaining(years::add);
            years.sort(java.util.Collections.reverseOrder());
            for (String y : years) {
                out.put(new JSONObject().put("name", y)
                        .put("url", JSON_PATH.substring(1) + "/searchJourInfobyjson.jsp?magid=" + magid + "&year=" + y));
            }
        } else if (issues.has(year)) {
            for (int i = 0; i < issues.getJSONArray(year).length(); i++) {
                String qihao = issues.getJSONArray(year).getString(i);
                out.put(new JSONObject().put("name", qihao).put("url", "searchJour?channel=searchJour&json=mjson&jourid="
                        + magid + "&year=" + year + "&qihao=" + qihao));
            }
        }
        return out;
    }

    /** The article that the request's dxNumber names and its journal, or null for one the data does not hold. */
    private static JSONObject[] article(ContentServer.Request request) throws Exception {
        JSONObject all = journals();
        JSONObject article = all.getJSONObject("articles").optJSONObject(request.param("dxNumber", ""));
        return article == null ? null
                : new JSONObject[] {article, all.getJSONObject("journals").getJSONObject(article.getString("magid"))};
    }

    /** An article of the data as a list shows it: its data and the address of its detail (a foreign journal's own). */
    static JSONObject articleRow(String dxNumber, String host) throws Exception {
        JSONObject all = journals();
        JSONObject article = all.getJSONObject("articles").getJSONObject(dxNumber);
        JSONObject journal = all.getJSONObject("journals").getJSONObject(article.getString("magid"));
        return articleInfo(dxNumber, article, journal, host).put("interfdetailurl", "http://" + host + JSON_PATH
                + (journal.optBoolean("foreign") ? "/searchFJourDetailInfo.jsp" : "/searchjourdetailbyjson.jsp")
                + "?dxNumber=" + dxNumber + "&d=");
    }

    /** What LoadingJournalActivity reads of an article to open its pages: the journal, the issue and the page range. */
    private static Object journalPages(ContentServer.Request request) throws Exception {
        JSONObject[] found = article(request);
        if (found == null) {
            return null;
        }
        JSONObject article = found[0];
        return new JSONObject().put("kname", found[1].getString("kname")).put("author", article.getString("author"))
                .put("authorUnit", found[1].getString("kunit")).put("publishDate", article.getString("year"))
                .put("qihao", article.getString("qihao")).put("page", article.getString("pages"))
                .put("ssnum", request.param("dxNumber", ""));
    }

    private static JSONObject articleInfo(String dxNumber, JSONObject article, JSONObject journal, String host)
            throws Exception {
        JSONObject info = new JSONObject();
        for (String key : new String[] {"title", "author", "year", "qihao", "pages", "keyword", "introduce"}) {
            info.put(key, article.getString(key));
        }
        info.put("knam", journal.getString("kname"));
        info.put("dxid", dxNumber).put("hasfirst", article.getBoolean("hasfirst"));
        info.put("coverurl", "http://" + host + "/images/jour" + dxNumber + ".jpg");
        JSONArray sources = new JSONArray();
        for (int i = 0; i < article.getJSONArray("sources").length(); i++) {
            sources.put(new JSONObject().put("name", article.getJSONArray("sources").getString(i)));
        }
        info.put("list", sources);
        return info;
    }

    /**
     * A journal article's detail by its dxNumber: where to read it, the address of its document delivery and its
     * data; an article the server does not hold is not found.
     */
    private static Object journalArticle(ContentServer.Request request) throws Exception {
        JSONObject[] found = article(request);
        if (found == null) {
            return null;
        }
        String dxNumber = request.param("dxNumber", "");
        JSONObject article = found[0];
        JSONObject journal = found[1];
        JSONObject detail = new JSONObject()
                .put("pdfurl", "http://" + request.host + "/readjour?dxid=" + dxNumber + "&shownv=false") // read as pictures
                .put("maginfo", new JSONArray().put(articleInfo(dxNumber, article, journal, request.host)));
        if (article.getBoolean("hasfirst")) {
            detail.put("firsturl", firstUrl(request.host, article.getString("title"), dxNumber));
        }
        return detail;
    }

    /**
     * The dates of a newspaper's issues (data/detail-newspapers.json): its years, with year the months of that
     * year, with year and month the days; nothing for a paper the server does not hold.
     */
    private static Object newspaperDates(ContentServer.Request request) throws Exception {
        JSONObject paper = ContentServer.data("detail-newspapers.json").getJSONObject("papers")
                .optJSONObject(request.param("npid", ""));
        int year = request.intParam("year", 0);
        int month = request.intParam("month", 0);
        String key = year == 0 ? "year" : month == 0 ? "month" : "day";
        java.util.TreeSet<Integer> values = new java.util.TreeSet<Integer>();
        JSONArray dates = paper == null ? new JSONArray() : paper.getJSONArray("dates");
        for (int i = 0; i < dates.length(); i++) {
            String[] ymd = dates.getString(i).split("-");
            int y = Integer.parseInt(ymd[0]);
            int m = Integer.parseInt(ymd[1]);
            if (year == 0) {
                values.add(y);
            } else if (y == year && month == 0) {
                values.add(m);
            } else if (y == year && m == month) {
                values.add(Integer.parseInt(ymd[2]));
            }
        }
        JSONArray out = new JSONArray();
        for (int value : values) {
            out.put(new JSONObject().put(key, value));
        }
        return out;
    }

    /**
     * Newspapers: with tag=npclassify the papers (jpagesize a page), with showinfo and npid the issues of that paper,
     * newest first, each with the address where it is read.
     */
    private static Object newspaperInfo(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("detail-newspapers.json");
        if ("npclassify".equals(request.param("tag", ""))) {
            JSONArray order = all.getJSONArray("order");
            int size = request.intParam("jpagesize", 20);
            int first = (Math.max(request.intParam("page", 1), 1) - 1) * size;
            JSONArray result = new JSONArray();
            for (int i = first; i < order.length() && i < first + size; i++) {
                JSONObject paper = all.getJSONObject("papers").getJSONObject(order.getString(i));
                result.put(new JSONObject().put("npid", order.getString(i)).put("npname", paper.getString("name"))
                        .put("issn", paper.getString("issn")).put("period", paper.getString("period"))
                        .put("imgLink", "http://" + request.host + "/images/np" + order.getString(i) + ".jpg"));
            }
            return new JSONObject().put("resultcount", order.length()).put("result", result);
        }
        String npid = request.param("npid", "");
        JSONObject paper = all.getJSONObject("papers").optJSONObject(npid);
        JSONArray dates = paper == null ? new JSONArray() : paper.getJSONArray("dates");
        int first = (Math.max(request.intParam("page", 1), 1) - 1) * PAGE_SIZE;
        JSONArray results = new JSONArray();
        for (int i = dates.length() - 1 - first; i >= 0 && i > dates.length() - 1 - first - PAGE_SIZE; i--) {
            String date = dates.getString(i);
            results.put(new JSONObject().put("title", paper.getString("name") + " " + date).put("year", date)
                    .put("readerurl", "http://" + request.host + "/readnp?npid=" + npid + "&date=" + date));
        }
        return new JSONObject().put("hitcount", dates.length()).put("results", results);
    }

    /** The book categories (data/detail-books.json). */
    private static Object bookCategories(ContentServer.Request request) throws Exception {
        return new JSONObject().put("cate", ContentServer.data("detail-books.json").getJSONArray("categories"));
    }

    /** The page where a newspaper's issue of a date is read; none for a date the paper has no issue. */
    private static Object newspaperPage(ContentServer.Request request) throws Exception {
        JSONObject paper = ContentServer.data("detail-newspapers.json").getJSONObject("papers")
                .optJSONObject(request.param("npid", ""));
        String date = request.param("date", "");
        if (paper == null || !paper.getJSONArray("dates").toString().contains("\"" + date + "\"")) {
            return null;
        }
        return "<html><body><h1>" + paper.getString("name") + "</h1><p>" + date + "</p></body></html>";
    }

    private static JSONArray reviews(String dxid) throws Exception {
        JSONObject book = book(dxid);
        JSONArray all = new JSONArray();
        JSONArray own = book == null ? null : book.optJSONArray("reviews");
        for (int i = 0; own != null && i < own.length(); i++) {
            all.put(own.getJSONObject(i));
        }
        synchronized (ADDED_REVIEWS) {
            JSONArray added = ADDED_REVIEWS.get(dxid);
            for (int i = 0; added != null && i < added.length(); i++) {
                all.put(added.getJSONObject(i));
            }
        }
        return all;
    }

    /** A book's reviews, newest first, pageSize a page (pages from 1). */
    private static Object bookReviews(ContentServer.Request request) throws Exception {
        String dxid = request.param("dxid", "");
        JSONArray all = reviews(dxid);
        int size = Math.max(request.intParam("pageSize", 20), 1);
        int first = (Math.max(request.intParam("pageNum", 1), 1) - 1) * size;
        JSONArray result = new JSONArray();
        for (int i = all.length() - 1 - first; i >= 0 && i > all.length() - 1 - first - size; i--) {
            JSONObject review = new JSONObject(all.getJSONObject(i).toString());
            result.put(review.put("dxid", dxid).put("id", i + 1));
        }
        return new JSONObject().put("hitcount", all.length()).put("result", result);
    }

    /** Adds a review with a title and a text to a book the server holds (result 1), otherwise refuses it (0). */
    private static Object addBookReview(ContentServer.Request request) throws Exception {
        String dxid = request.param("dxid", "");
        String title = request.param("title", "").trim();
        String detail = request.param("detail", "").trim();
        if (book(dxid) == null || title.isEmpty() || detail.isEmpty()) {
            return ContentServer.result(0, "refused");
        }
        synchronized (ADDED_REVIEWS) {
            ADDED_REVIEWS.computeIfAbsent(dxid, k -> new JSONArray()).put(new JSONObject().put("title", title)
                    .put("detail", detail).put("username", "reader").put("userid", 1)
                    .put("inserttime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())));
        }
        return ContentServer.result(1, "ok");
    }
}
