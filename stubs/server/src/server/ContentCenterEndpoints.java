/* Stand-in for the content servers: the endpoints of one job (see ContentServer). */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** The content centre's catalogue and a category's resources page by page; newspapers by area and hot ones. */
final class ContentCenterEndpoints {

    static final String RESOURCES_URL = "http://mc.m.mediasvc.example/api/app/resourceList.jspx?cataid=%s&page=p_a_g_e";
    static final String COVER_URL = "http://m.mediasvc.example/images/%s.jpg";
    static final String PAPER_ARTICLE_URL = "http://mc.m.mediasvc.example/apis/newspaper/article.jspx?id=%s";

    private ContentCenterEndpoints() {
    }

    static void register(Map<String, ContentServer.Endpoint> endpoints) {
        endpoints.put("/api/app/resouceCatas.jspx", ContentCenterEndpoints::catalogue);
        endpoints.put("/api/app/resourceList.jspx", ContentCenterEndpoints::resources);
        endpoints.put("/api/rss/resourceCataList.jspx", ContentCenterEndpoints::cataList);
        endpoints.put("/api/rss/rssCataChannelList.jspx", ContentCenterEndpoints::resources);
        endpoints.put("/api/ird/showAllNP.jspx", ContentCenterEndpoints::papers);
        endpoints.put("/apis/newspaper/getNpsByAreaid.jspx", ContentCenterEndpoints::papers);
        endpoints.put("/apis/newspaper/getAreas.jspx", ContentCenterEndpoints::areas);
        endpoints.put("/apis/newspaper/getNpDetailList.jspx", ContentCenterEndpoints::paperArticles);
        endpoints.put("/apis/newspaper/getDetailContent.jspx", ContentCenterEndpoints::paperArticle);
        endpoints.put("/apis/newspaper/article.jspx", ContentCenterEndpoints::paperArticle);
    }

    /** The catalogue's categories, one page of them (20, or pageSize=), each with the address of its resources. */
    private static Object catalogue(ContentServer.Request request) throws Exception {
        JSONArray catas = ContentServer.data("contentcenter-catalogue.json").getJSONArray("catas");
        int size = request.intParam("pageSize", 20);
        JSONArray list = new JSONArray();
        for (JSONObject cata : page(catas, size, request.intParam("page", 1))) {
            list.put(cata(cata).put("isCata", 1).put("resType", cata.getString("resType"))
                    .put("childUrl", String.format(RESOURCES_URL, cata.getString("cataid"))));
        }
        return new JSONObject().put("totalPage", pages(catas.length(), size)).put("channelList", list);
    }

    /** All categories in one list (the older content centre). */
    private static Object cataList(ContentServer.Request request) throws Exception {
        JSONArray catas = ContentServer.data("contentcenter-catalogue.json").getJSONArray("catas");
        JSONArray list = new JSONArray();
        for (int i = 0; i < catas.length(); i++) {
            JSONObject cata = catas.getJSONObject(i);
            list.put(cata(cata).put("resourceType", cata.getString("resType")));
        }
        return list;
    }

    /** One page of a category's channels or apps (page= or cpage=); a category the server doesn't hold is not found. */
    private static Object resources(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("contentcenter-catalogue.json");
        JSONArray catas = all.getJSONArray("catas");
        JSONObject cata = null;
        for (int i = 0; i < catas.length(); i++) {
            if (catas.getJSONObject(i).getString("cataid").equals(request.param("cataid", ""))) {
                cata = catas.getJSONObject(i);
            }
        }
        if (cata == null) {
            return null;
        }
        int size = all.getInt("pageSize");
        JSONArray items = cata.getJSONArray("items");
        JSONArray list = new JSONArray();
        for (JSONObject item : page(items, size, request.intParam("page", request.intParam("cpage", 1)))) {
            list.put(new JSONObject(item.toString()).put("isCata", 0).put("cataId", cata.getString("cataid"))
                    .put("cataName", cata.getString("cataName")));
        }
        return new JSONObject().put("totalPage", pages(items.length(), size)).put("channelList", list);
    }

    /** Newspapers, a page of them: the hot ones (hot=true), those of one area (areaid=) or all. */
    private static Object papers(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("contentcenter-newspapers.json");
        String area = request.param("areaid", null);
        if (area != null && count(all, area) == 0) {
            return ContentServer.result(0, "no newspapers in this area");
        }
        JSONArray chosen = new JSONArray();
        JSONArray papers = all.getJSONArray("papers");
        for (int i = 0; i < papers.length(); i++) {
            JSONObject paper = papers.getJSONObject(i);
            if ((area == null || area.equals(paper.get("areaid").toString()))
                    && (!"true".equals(request.param("hot", "")) || paper.getBoolean("hot"))) {
                chosen.put(new JSONObject().put("dxid", paper.getString("dxid")).put("npName", paper.getString("npName"))
                        .put("pubDate", paper.getString("pubDate")).put("sorder", i)
                        .put("cover", String.format(COVER_URL, paper.getString("dxid"))));
            }
        }
        int size = request.intParam("pagesHelper.pageSize", request.intParam("pageSize", all.getInt("pageSize")));
        int page = Math.max(1, request.intParam("cpage", request.intParam("page", 1)));
        JSONArray list = new JSONArray();
        for (JSONObject paper : page(chosen, size, page)) {
            list.put(paper);
        }
        return ContentServer.result(1, new JSONObject().put("allCount", chosen.length()).put("page", page)
                .put("pageCount", pages(chosen.length(), size)).put("list", list));
    }

    /** A page of a paper's articles (dxid=) of its latest issue, of one page of print (revision=) or all. */
    private static Object paperArticles(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("contentcenter-newspapers.json");
        JSONArray articles = all.getJSONObject("articles").optJSONArray(request.param("dxid", ""));
        if (articles == null) {
            return ContentServer.result(0, "no such newspaper");
        }
        String revision = request.param("revision", "");
        JSONArray chosen = new JSONArray();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (revision.isEmpty() || revision.equals(article.getString("revision"))) {
                chosen.put(new JSONObject(article.toString()).put("newsid", article.getString("id")));
            }
        }
        int size = request.intParam("pageSize", 20);
        int page = Math.max(1, request.intParam("page", 1));
        JSONArray list = new JSONArray();
        for (JSONObject article : page(chosen, size, page)) {
            list.put(article);
        }
        return ContentServer.result(1, new JSONObject().put("allCount", chosen.length()).put("page", page)
                .put("pageCount", pages(chosen.length(), size)).put("pubDate", all.getString("issueDate")).put("list", list));
    }

    /**
     * A paper's article by its id (its newsid is its id): its record with the address of its text
     * (getDetailContent.jspx), or that text (article.jspx); an id the data doesn't hold is refused, or not found.
     */
    private static Object paperArticle(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("contentcenter-newspapers.json");
        JSONArray papers = all.getJSONArray("papers");
        for (int i = 0; i < papers.length(); i++) {
            JSONObject paper = papers.getJSONObject(i);
            JSONArray articles = all.getJSONObject("articles").optJSONArray(paper.getString("dxid"));
            for (int j = 0; articles != null && j < articles.length(); j++) {
                JSONObject article = articles.getJSONObject(j);
                if (!article.getString("id").equals(request.param("id", ""))) {
                    continue;
                }
                if (request.path.endsWith("/article.jspx")) {
                    return "<html><body><h1>" + article.getString("title") + "</h1>" + article.getString("article")
                            + "</body></html>";
                }
                return ContentServer.result(1, new JSONObject().put("title", article.getString("title"))
                        .put("infoUrl", String.format(PAPER_ARTICLE_URL, article.getString("id")))
                        .put("description", article.getString("description")).put("pubDate", article.getString("pubDate"))
                        .put("newsname", paper.getString("npName"))
                        .put("iphcover", String.format(COVER_URL, paper.getString("dxid"))));
            }
        }
        return request.path.endsWith("/article.jspx") ? null : ContentServer.result(0, "no such article");
    }

    /** The areas that have newspapers, each with how many. */
    private static Object areas(ContentServer.Request request) throws Exception {
        JSONObject all = ContentServer.data("contentcenter-newspapers.json");
        JSONArray areas = all.getJSONArray("areas");
        JSONArray list = new JSONArray();
        for (int i = 0; i < areas.length(); i++) {
            JSONObject area = areas.getJSONObject(i);
            int count = count(all, area.get("areaid").toString());
            if (count > 0) {
                list.put(new JSONObject(area.toString()).put("paperSize", count));
            }
        }
        return ContentServer.result(1, new JSONObject().put("list", list));
    }

    private static int count(JSONObject all, String area) throws Exception {
        JSONArray papers = all.getJSONArray("papers");
        int count = 0;
        for (int i = 0; i < papers.length(); i++) {
            count += area.equals(papers.getJSONObject(i).get("areaid").toString()) ? 1 : 0;
        }
        return count;
    }

    private static JSONObject cata(JSONObject cata) throws Exception {
        return new JSONObject().put("cataid", cata.getString("cataid")).put("cataName", cata.getString("cataName"))
                .put("intro", cata.getString("intro"));
    }

    private static java.util.List<JSONObject> page(JSONArray all, int size, int page) throws Exception {
        java.util.List<JSONObject> list = new java.util.ArrayList<JSONObject>();
        for (int i = (Math.max(1, page) - 1) * size; i < Math.min(all.length(), Math.max(1, page) * size); i++) {
            list.add(all.getJSONObject(i));
        }
        return list;
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }
}
