/*
 * Fetches JSON text from a URL through NetUtil.getString, parses it with org.json and copies named
 * fields into the app's model objects such as BookInfo, SearchResultInfo, JourContent and the NP*
 * types. Most public methods either return a new collection or append to a list the caller passes
 * in and return a count read from the response. A few methods parse text the caller already holds
 * instead of fetching it. Two private helpers fill a caller-supplied SearchResultInfo in place
 * from a nested JSON array string. No state is kept between calls: each method is static and works
 * only on its arguments and the fetched text.
 */
package com.gartetor.scholarship.util;

import android.util.Log;

import com.gartetor.util.StringUtil;
import com.gartetor.document.BookDetailUrlInfo;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookInfo;
import com.gartetor.scholarship.document.BookReview;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.document.JourContent;
import com.gartetor.scholarship.document.JourInfo;
import com.gartetor.scholarship.document.JournalDetailInfo;
import com.gartetor.scholarship.document.NPAreaInfo;
import com.gartetor.scholarship.document.NPCatalogInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.document.NPChannelInfo;
import com.gartetor.scholarship.document.NewsSearchResult;
import com.gartetor.scholarship.document.VideoSearchInfo;
import com.gartetor.util.HtmlUtil;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析 类
 *  
 */
public class JsonParser {
	
    /**
     * 获取新书速递列表
     * @param url
     * @return 大小
     * @throws Exception
     */
    public static List<Map<String, Object>> getListHotBook(String url) throws Exception{
        // Returns null only when the fetch gives no text; otherwise returns a list, which is empty
        // when "result" is not 1 or "msg" is not an array. Any exception during parsing is caught
        // and printed, and the list built up to that point is returned.
        String jsonStr = null;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            jsonStr = NetUtil.getString(url);
            if(jsonStr == null)return null;
            JSONObject jobj = new JSONObject(jsonStr);
            int result = jobj.optInt("result");
            // optInt gives 0 for a missing or non-numeric "result", so a response without the flag
            // counts as a failure and yields an empty list, not null.
            if(result != 1)return list;
            JSONArray jArray = jobj.optJSONArray("msg");
            if(jArray == null)return list;
            JSONObject json;
            for(int i = 0;i < jArray.length();i++){
            	json = jArray.optJSONObject(i);
            	// Entries that are not JSON objects are skipped, so the list can be shorter than
            	// the "msg" array.
            	if (json == null) {
					continue;
				}
            	BookInfo bookInfo = new BookInfo();
            	Map<String, Object> item = new HashMap<String, Object>();
            	bookInfo.setHref(json.optString("channelLink"));
        		bookInfo.setImgLink(json.optString("upImgLink"));
        		bookInfo.setTitle(json.optString("title"));
        		bookInfo.setAuthor(json.optString("author"));
        		bookInfo.setDxid(json.optString("dxid"));
        		// This method stores the "uuid" field as the ISBN. getChannelHotData and
        		// getHotData read "isbn" instead.
        		bookInfo.setIsbn(json.optString("uuid"));
        		
        		// The key "hotBook" is the same one used by getChannelHotData and getHotData, so
        		// code reading the maps can handle all three lists the same way.
        		item.put("hotBook", bookInfo);
        		
        		list.add(item);
        	}
        }catch (Exception e) {
                e.printStackTrace();
        }
        return list;
    }
	
    /**
     * 获取图书某一栏目的热点图书
     * @param url
     * @return 大小
     * @throws Exception
     */
    public static ArrayList<Map<String, Object>> getChannelHotData(String url) throws Exception{
        String jsonStr = null;
        // The list stays null until text has arrived. A null result therefore means no text came
        // back. After that, a parse failure returns the list with whatever items were added before
        // the failure; for example, a missing "items" key returns an empty list.
        ArrayList<Map<String, Object>> list = null;
        try {
                jsonStr = NetUtil.getString(url);
                if(jsonStr == null)return null;
                list = new ArrayList<Map<String, Object>>();
                JSONObject jobj = new JSONObject(jsonStr);
                JSONArray jArray = jobj.getJSONArray("items");
                int length = jArray.length();
                BookInfo bookInfo;
                JSONObject jch;
                Map<String, Object> item;
                for(int i=0;i<length;i++){
                		// The entry is cast straight to JSONObject. An entry of any other type
                		// makes the cast throw, and the outer catch then ends the loop and returns
                		// the items gathered so far.
                		jch = (JSONObject) jArray.opt(i);
                		bookInfo = new BookInfo();
                    	item = new HashMap<String, Object>();
                    	
                    	// The suffix is joined with "&", so it extends an existing query string:
                    	// "p?id=5" becomes "p?id=5&type=epubExtension". An empty href gives just
                    	// "&type=epubExtension".
                    	bookInfo.setHref(jch.optString("href") + "&type=epubExtension");
                		bookInfo.setImgLink(jch.optString("imgLink"));
                		bookInfo.setTitle(jch.optString("title"));
                		bookInfo.setAuthor(jch.optString("author"));
                		bookInfo.setNpid(jch.optString("npid"));
                		bookInfo.setMagid(jch.optString("magid"));
                		bookInfo.setDxid(jch.optString("dxid"));
                		bookInfo.setSsnum(jch.optString("ssnum"));
                		bookInfo.setIsbn(jch.optString("isbn"));
                		bookInfo.setIssn(jch.optString("issn"));
                		bookInfo.setPeriod(jch.optString("period"));
                		bookInfo.setSeriesName(jch.optString("seriesName"));
                		
                		item.put("hotBook", bookInfo);
                		list.add(item);
                }
        }catch (Exception e) {
                e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Appends one map per result under key "resultInfo" to the caller's list and never clears it,
     * so repeated calls accumulate entries. The returned value is the server's "hitcount", not the
     * number of items added. Only JSONException is caught here.
     */
    public static int getSearchResultList(String url,List<Map<String, Object>> searchResultList) {
        String jsonstr = null;
        int hitcount = 0;
        try {
        	// The two timestamps logged around the fetch give the network time in milliseconds.
        	Log.i("wsg","开始时间 ： " + new Date().getTime());
            jsonstr = NetUtil.getString(url);
            Log.i("wsg","结束时间 ： " + new Date().getTime());
            Log.i("JsonParser", "url = "+ url + "; jsonstr = "+ jsonstr);
            // When no text comes back, the method returns 0 and leaves the caller's list
            // unchanged.
            if(jsonstr == null)return 0;
            jsonstr = jsonstr.trim();
            JSONObject obj = new JSONObject(jsonstr);
            // "hitcount" is read before "results". If "results" is missing, getJSONArray throws,
            // the catch prints the error, and the hitcount already read is still returned with no
            // items added.
            hitcount = obj.optInt("hitcount");
            JSONArray results = obj.getJSONArray("results");
            for (int i = 0; i < results.length(); i++){
                
                // The map and info objects are created before the null check, so a skipped
                // non-object entry simply discards them.
                Map<String, Object> item = new HashMap<String, Object>();
                SearchResultInfo rsltInfo = new SearchResultInfo();
                JSONObject rslt = results.optJSONObject(i);
                if (rslt == null) continue;
                rsltInfo.setAuthor(rslt.optString("author"));
                rsltInfo.setCoverUrl(rslt.optString("coverurl"));
                rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
                rsltInfo.setTitle(rslt.optString("title"));
                rsltInfo.setUrl(rslt.optString("url"));
                rsltInfo.setYear(rslt.optString("year"));
                rsltInfo.setReadUrl(rslt.optString("readurl"));
                rsltInfo.setContent(rslt.optString("content"));
                rsltInfo.setPagenum(rslt.optString("pageNum"));
                rsltInfo.setKname(rslt.optString("knam"));
                rsltInfo.setQiHao(rslt.optString("qihao"));
                rsltInfo.setIsbn(rslt.optString("isbn"));
                rsltInfo.setIntroduce(rslt.optString("introduce"));
                rsltInfo.setFirsturl(rslt.optString("firsturl"));
                rsltInfo.setReaderUrl(rslt.optString("readerurl"));
                rsltInfo.setPages(rslt.optString("pages"));//添加页码信息
                rsltInfo.setKeyword(rslt.optString("keyword"));
                rsltInfo.setSsnum(rslt.optString("ssnum"));
                rsltInfo.setDxid(rslt.optString("dxid"));
                rsltInfo.setDetailUrl(rslt.optString("interfdetailurl"));
                // "from" is first taken from the plain field. The block below replaces it when a
                // non-empty "list" array is present.
                rsltInfo.setFrom(rslt.optString("from"));
                rsltInfo.setHasFirst(rslt.optBoolean("hasfirst"));
                //添加频道来源数组
                try {
                	// Source names are joined with a full-width comma. For example,
                	// [{"name":"A"},{"name":"B"}] becomes "A，B". A separator is added whenever the
                	// entry's position is before the last one.
                	JSONArray listArray=rslt.optJSONArray("list");
                	if(listArray!=null&&listArray.length()>0){
                		StringBuffer fromBuffer=new StringBuffer();
                		for(int j=0;j<listArray.length();j++){
                			JSONObject fromoObject=listArray.optJSONObject(j);
                			if(fromoObject!=null){
                				fromBuffer.append(fromoObject.optString("name"));
                				if(j<listArray.length()-1){
                					fromBuffer.append("，");
                				}
                			}
                		}
                		rsltInfo.setFrom(fromBuffer.toString());
                	}
                } catch (Exception e) {
				}
                
                item.put("resultInfo",  rsltInfo);
                searchResultList.add(item);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return hitcount;
    }

    
    /**
     * Same parsing path as getSearchResultList, with the same hitcount and appending rules. It has
     * no timing logs and reads neither "from" nor "hasfirst". The source field is set only from
     * the "list" names.
     */
    public static int getSearchResultJourList(String url,
            List<Map<String, Object>> searchResultList) {
        String jsonString = null;
        int hitcount = 0;
        try {
            jsonString = NetUtil.getString(url);
            if (jsonString == null)
                return 0;
            jsonString = jsonString.trim();
            JSONObject obj = new JSONObject(jsonString);
            hitcount = obj.optInt("hitcount");
            JSONArray results = obj.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {

                Map<String, Object> item = new HashMap<String, Object>();
                SearchResultInfo rsltInfo = new SearchResultInfo();
                JSONObject rslt = results.optJSONObject(i);
                if (rslt == null)
                    continue;
                rsltInfo.setAuthor(rslt.optString("author"));
                rsltInfo.setCoverUrl(rslt.optString("coverurl"));
                rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
                rsltInfo.setTitle(rslt.optString("title"));
                rsltInfo.setUrl(rslt.optString("url"));
                rsltInfo.setYear(rslt.optString("year"));
                rsltInfo.setReadUrl(rslt.optString("readurl"));
                rsltInfo.setContent(rslt.optString("content"));
                rsltInfo.setPagenum(rslt.optString("pageNum"));
                rsltInfo.setKname(rslt.optString("knam"));
                rsltInfo.setQiHao(rslt.optString("qihao"));
                rsltInfo.setIsbn(rslt.optString("isbn"));
                rsltInfo.setIntroduce(rslt.optString("introduce"));
                rsltInfo.setFirsturl(rslt.optString("firsturl"));
                rsltInfo.setReaderUrl(rslt.optString("readerurl"));
                rsltInfo.setPages(rslt.optString("pages"));
                rsltInfo.setKeyword(rslt.optString("keyword"));
                rsltInfo.setSsnum(rslt.optString("ssnum"));
                rsltInfo.setDxid(rslt.optString("dxid"));
                rsltInfo.setDetailUrl(rslt.optString("interfdetailurl"));
                
                //添加频道来源数组
                {
                	JSONArray listArray=rslt.optJSONArray("list");
                	if(listArray!=null&&listArray.length()>0){
                		StringBuffer fromBuffer=new StringBuffer();
                		for(int j=0;j<listArray.length();j++){
                			JSONObject fromoObject=listArray.optJSONObject(j);
                			if(fromoObject!=null){
                				fromBuffer.append(fromoObject.optString("name"));
                				if(j<listArray.length()-1){
                					fromBuffer.append("，");
                				}
                			}
                		}
                		// When "list" is absent or empty, setFrom is never called, so the info
                		// keeps its initial "from" value.
                		rsltInfo.setFrom(fromBuffer.toString());
                	}
                }
                
                
                item.put("resultInfo", rsltInfo);
                searchResultList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hitcount;
    }

    public static int getContenthit(String url) {
        // Fetches only to read "hitcount". The result is 0 when no text arrives, when any
        // exception occurs (caught silently), or when the key is missing.
        int hitcount = 0;

        try {
            // 利用HTTP获取JSON
            String jsonstr = NetUtil.getString(url);
            if (jsonstr != null) {
                JSONObject obj = new JSONObject(jsonstr);
                hitcount = obj.optInt("hitcount");
            }
           
        } catch (Exception e) {

        }
        return hitcount;
    }

	/*
	 * 从Json中取出期刊目录需要得信息
	 * url :目标网址
	 * return hitCount的长度，若没有可以取出的信息为0
	 */
	public static int getContentJourList(String url, ArrayList<JourContent> list) {
		// Appends a JourContent for each object in "results" to the caller's list and returns the
		// response's "hitcount". When no text arrives, it returns 0 and adds nothing.
		int hitCount = 0;

		try {
			// 利用HTTP获取JSON
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				JSONObject obj = new JSONObject(jsonstr);
				hitCount = obj.optInt("hitcount");

				// 得到results数组
				JSONArray results = obj.getJSONArray("results");
				// On a JSONException, for example a missing "results", the method returns the
				// hitcount already read, with no items added.
				for (int i = 0; i < results.length(); i++) {
					JourContent rsltInfo = new JourContent();
					JSONObject rslt = results.optJSONObject(i);
					if (rslt == null)
						continue;
					// 取期刊的作者
					rsltInfo.setAuthor(rslt.optString("author"));
					// 取期刊的coverUrl
					rsltInfo.setCoverUrl(rslt.optString("coverurl"));
					// 取期刊的pdfUrl
					rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
					// 取期刊的标题
					rsltInfo.setTitle(rslt.optString("title"));
					// 取期刊的url
					rsltInfo.setUrl(rslt.optString("url"));
					// 取期刊的年份
					rsltInfo.setYear(rslt.optString("year"));
					// 取期刊ID
					rsltInfo.setId(rslt.optString("id"));
					// 取期刊期号
					rsltInfo.setQihao(rslt.optString("qihao"));
					// The journal name is read from the key "knam", the same key the search-result
					// parsers use.
					rsltInfo.setKname(rslt.optString("knam"));
					list.add(rsltInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitCount;
	}
	
	public static int getContentNewspaperList(String url,
			List<JourContent> searchResultList) {
		// Same envelope as getContentJourList ("hitcount" plus "results"), but this reads "from"
		// and "id" and skips the issue number and journal name. It returns 0 without touching the
		// list when no text arrives.
		String jsonstr = null;
		int hitcount = 0;
		try {
			jsonstr = NetUtil.getString(url);
			if (jsonstr == null)
				return 0;
			JSONObject obj = new JSONObject(jsonstr);
			hitcount = obj.optInt("hitcount");
			JSONArray results = obj.getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				JourContent rsltInfo = new JourContent();
				JSONObject rslt = results.optJSONObject(i);
				if (rslt == null)
					continue;
				rsltInfo.setAuthor(rslt.optString("author"));
				rsltInfo.setCoverUrl(rslt.optString("coverurl"));
				rsltInfo.setFrom(rslt.optString("from"));
				rsltInfo.setId(rslt.optString("id"));
				rsltInfo.setPdfUrl(rslt.optString("pdfurl"));
				rsltInfo.setTitle(rslt.optString("title"));
				rsltInfo.setUrl(rslt.optString("url"));
				rsltInfo.setYear(rslt.optString("year"));
				searchResultList.add(rsltInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

	/*
	 * 从Json中取出新闻搜索得信息
	 * url :目标网址
	 * return hitCount的长度，若没有可以取出的信息为0
	 */
	public static int getNewSearchResultList(String url,
			List<Map<String, Object>> searchResultList) {
		// The news search response uses "count" and "hits" rather than "hitcount" and "results".
		// Each hit becomes a NewsSearchResult under key "resultInfo" in the caller's list.
		String jsonstr = null;
		int hitcount = 0;
		try {
			jsonstr = NetUtil.getString(url);
			if (jsonstr == null)
				return 0;
			JSONObject obj = new JSONObject(jsonstr);
			hitcount = obj.optInt("count");
			JSONArray results = obj.getJSONArray("hits");
			for (int i = 0; i < results.length(); i++) {

				Map<String, Object> item = new HashMap<String, Object>();
				NewsSearchResult rsltInfo = new NewsSearchResult();
				JSONObject rslt = results.optJSONObject(i);
				if (rslt == null)
					continue;
				// Content and title pass through HtmlUtil.html2Text. The publish date and url are
				// stored exactly as received.
				rsltInfo.setContent(HtmlUtil.html2Text(rslt.optString("content")));
				rsltInfo.setTitle(HtmlUtil.html2Text(rslt.optString("title")));
				rsltInfo.setPublishdate(rslt.optString("publishdate"));
				rsltInfo.setUrl(rslt.optString("url"));
				item.put("resultInfo", rsltInfo);
				searchResultList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}

    public static List<CateInfo> getCateInfo(String url){
        // Expects an object holding a "cate" array of {cid, name}. JSONException can only come
        // from the constructor or getJSONArray, both before the loop, so a parse failure returns
        // an empty list. The method returns a list even when no text arrives.
        List<CateInfo> cateList = new ArrayList<CateInfo>();
        String jsonstr = null;       
        try {
            jsonstr = NetUtil.getString(url);
            if(jsonstr != null){
                JSONObject  jobjCate =    new JSONObject(jsonstr);
                JSONArray results = jobjCate.getJSONArray("cate");
                for(int i = 0;i < results.length();i++){                  
                    JSONObject cate = results.optJSONObject(i);       
                    if(cate == null)
                        continue;
                    CateInfo cateInfo = new CateInfo();
                    cateInfo.setcId(cate.optString("cid"));
                    cateInfo.setName(cate.optString("name"));
                    cateList.add(cateInfo);
                }   
            }
           
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cateList;   
    }
    
    /**
     * 获取报刊分类信息
     * @param url
     * @return
     */
    public static List<CateInfo> getJourCateInfo(String url){
        // Same item mapping as getCateInfo, but the response here is a bare top-level array with
        // no wrapping object.
        List<CateInfo> cateList = new ArrayList<CateInfo>();
        String jsonstr = null;
        try {
            jsonstr = NetUtil.getString(url);
            if(jsonstr != null){
                JSONArray results = new JSONArray(jsonstr);
                for(int i = 0;i < results.length();i++){
                    JSONObject cate = results.optJSONObject(i);
                    if(cate == null)
                        continue;
                    CateInfo cateInfo = new CateInfo();
                    cateInfo.setcId(cate.optString("cid"));
                    cateInfo.setName(cate.optString("name"));
                    cateList.add(cateInfo);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cateList;
    }
	/**
	 * 从Json中取出期刊分类需要的信息
	 * 
	 * @param url
	 *            目标网址
	 * @return hitcount的长度，若没有可以取出的信息为0并且list长度为0
	 */
	public static int getJourCategoryList(String url,
			List<Map<String, Object>> categoryList) {
		// Fills the caller's list with JourCategoryInfo maps under key "categoryInfo" and returns
		// "hitcount". It returns 0 and adds nothing when no text arrives.
		String jsonstr = null;
		int hitcount = 0;
		try {
			// 利用HTTP获取JSON
			jsonstr = NetUtil.getString(url);
			if (jsonstr == null)
				return hitcount;
			
			JSONObject obj = new JSONObject(jsonstr);
			hitcount = obj.optInt("hitcount");
			
			JSONArray results = obj.getJSONArray("results");
			for (int i = 0; i < results.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				JourCategoryInfo categoryInfo = new JourCategoryInfo();
				JSONObject rslt = results.optJSONObject(i);
				if (rslt == null)
					continue;
				// 期刊magid
				categoryInfo.setMagid(rslt.optString("magid"));
				// 期刊magname
				categoryInfo.setMagname(rslt.optString("kname"));
				// 期刊主办单位
				categoryInfo.setKunit(rslt.optString("kunit"));
				// 期刊语言类别
				categoryInfo.setLanguage(rslt.optString("language"));
				// 期刊ISSN号
				categoryInfo.setIssn(rslt.optString("issn"));
				// 刊期
				categoryInfo.setPeriod(rslt.optString("period"));
				// 期刊封面地址
				categoryInfo.setImgLink(rslt.optString("imgLink"));
				
				item.put("categoryInfo", categoryInfo);
				categoryList.add(item);
			}
			// The logged size covers the caller's whole list, including any entries it held before
			// this call.
			Log.i("wsg", "期刊解析size():"+categoryList.size());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hitcount;
	}


	/**
	 * Parses a top-level array of {name, url} objects into a new list. The list is empty when no
	 * text arrives or the array cannot be parsed; objects that fail to parse are skipped.
	 */
	@SuppressWarnings("null")
	public static ArrayList<JourCatalogInfo> getJourCatalogMagidwheelYear(String url) {
		String urlString = null;
		ArrayList<JourCatalogInfo> item = new ArrayList<JourCatalogInfo>();
		try {
			urlString = NetUtil.getString(url);
			if (urlString == null) {
				return item;
			}
			JSONArray jsonObject = new JSONArray(urlString);
			// The logged length counts every array element, including any that are skipped below.
			Log.d("JSON", "JSON大小为：" + jsonObject.length());
			for (int i = 0; i < jsonObject.length(); i++) {
				JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
				JSONObject obj = jsonObject.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				jourCatalogInfo.setName(obj.optString("name"));
				jourCatalogInfo.setUrl(obj.optString("url"));
				item.add(jourCatalogInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	/*
	 * getJourInfo 期刊信息解析
	 * @params url 查询地址
	 * @return 返回值 jourinfo
	 */
	public static JourInfo getJourInfo(String url){
		// Returns null when no text arrives. The JourInfo is created before the fetch, so a parse
		// failure returns it with no fields set instead of null.
		JourInfo jourinfo = new JourInfo();
		String urlString = null;
		try {
			urlString = NetUtil.getString(url);
			if(urlString == null)return null;
			JSONObject jsonObject = new JSONObject(urlString);
			// 期刊名
			jourinfo.setTitle(jsonObject.optString("title"));
			// 语种 
			jourinfo.setLanguage(jsonObject.optString("language"));
			// 期刊ISSN
			jourinfo.setIssn(jsonObject.optString("issn"));
			// 频道 
			jourinfo.setClassfiy(jsonObject.optString("classfiy"));
			// 图片地址
			jourinfo.setImgurl(jsonObject.optString("imgurl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jourinfo;
	}
	
	@SuppressWarnings("null")
	public static int getJourCatalogMagidYear(String url, List<Map<String, Object>> jourMagidYearList) {
		// The return value is the array length, set before the loop, so it counts non-object
		// elements that are skipped. It is therefore an upper bound on the number of maps added to
		// the caller's list.
		int years = 0;
		String urlString = null;
		try {
			urlString = NetUtil.getString(url);
			if (urlString == null) {
				return 0;
			}
			JSONArray jsonObject = new JSONArray(urlString);
			Log.d("JSON", "JSON大小为：" + jsonObject.length());
			years = jsonObject.length();
			for (int i = 0; i < jsonObject.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
				JSONObject obj = jsonObject.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				// The suffix "年" is appended to each name, so a name "N" is stored as "N年". An
				// empty name becomes just "年".
				jourCatalogInfo.setName(obj.optString("name") + "年");
				jourCatalogInfo.setUrl(obj.optString("url"));
				
				item.put("jourCatalogInfo", jourCatalogInfo);
				jourMagidYearList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// JSONException can only arise from parsing the array, which happens before anything
			// is added. A return of 0 from here therefore means the caller's list is unchanged.
			years = 0;
		}
		return years;
	}

	@SuppressWarnings("null")
	public static int getJourCatalogMagidNum(String url, List<Map<String, Object>> jourMagidNumList) {
		// Same flow and return rules as getJourCatalogMagidYear, but names are stored without a
		// suffix.
		int years = 0;
		String urlString = null;

		try {
			urlString = NetUtil.getString(url);
			if (urlString == null) {
				return 0;
			}
			JSONArray jsonObject = new JSONArray(urlString);
			Log.d("JSON", "JSON大小为：" + jsonObject.length());
			years = jsonObject.length();
			for (int i = 0; i < jsonObject.length(); i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				JourCatalogInfo jourCatalogInfo = new JourCatalogInfo();
				JSONObject obj = jsonObject.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				jourCatalogInfo.setName(obj.optString("name"));
				jourCatalogInfo.setUrl(obj.optString("url"));
				
				item.put("jourCatalogInfo", jourCatalogInfo);
				jourMagidNumList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			years = 0;
		}
		return years;
	}

	public static int getNPCategoryList(String url, List<NPCategoryInfo> list) {
		// Newspaper responses use "resultcount" and the singular "result" array. The returned
		// count comes from the server, not from the number of items appended.
		int resultcount = 0;

		try {
			// 利用HTTP获取JSON
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				JSONObject obj = new JSONObject(jsonstr);
				resultcount = obj.optInt("resultcount");
				JSONArray results = obj.getJSONArray("result");
				for (int i = 0; i < results.length(); i++) {
					JSONObject rslt = results.optJSONObject(i);
					if (rslt == null)
						continue;
					NPCategoryInfo categoryInfo = new NPCategoryInfo();
					categoryInfo.setNpid(rslt.optString("npid"));
					categoryInfo.setNpname(rslt.optString("npname"));
					categoryInfo.setPeriod(rslt.optString("period"));
					categoryInfo.setIssn(rslt.optString("issn"));
					categoryInfo.setImgLink(rslt.optString("imgLink"));
					list.add(categoryInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultcount;
	}

	public static int getNPCatalogList(String url, List<NPCatalogInfo> list) {
		// Same "resultcount" / "result" envelope as getNPCategoryList. Each entry yields an
		// NPCatalogInfo with only date and url.
		int resultcount = 0;

		try {
			// 利用HTTP获取JSON
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				JSONObject obj = new JSONObject(jsonstr);
				resultcount = obj.optInt("resultcount");
				JSONArray results = obj.getJSONArray("result");
				for (int i = 0; i < results.length(); i++) {
					JSONObject rslt = results.optJSONObject(i);
					if (rslt == null)
						continue;
					NPCatalogInfo catalogInfo = new NPCatalogInfo();
					catalogInfo.setDate(rslt.optString("date"));
					catalogInfo.setUrl(rslt.optString("url"));
					list.add(catalogInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultcount;
	}

	/**
	 * Has no return value; results show up only in the caller's list. A missing or non-numeric
	 * "year" adds 0 rather than skipping the entry.
	 */
	public static void getNPYearList(String url, List<Integer> yearList) {
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				JSONArray obj = new JSONArray(jsonstr);
				JSONObject jItem;
				int year;
				for (int i = 0; i < obj.length(); i++) {
					jItem = obj.optJSONObject(i);
					if (jItem == null)
						continue;
					year = jItem.optInt("year");
					yearList.add(year);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Months are stored zero-based: a "month" of 1 is added as 0 and 12 as 11. A missing month
	 * reads as 0 and is added as -1.
	 */
	public static void getNPMonthList(String url, List<Integer> monthList) {
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				JSONArray obj = new JSONArray(jsonstr);
				JSONObject jItem;
				int month;
				for (int i = 0; i < obj.length(); i++) {
					jItem = obj.optJSONObject(i);
					if (jItem == null)
						continue;
					month = jItem.optInt("month");
					monthList.add(month - 1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Days are added unchanged. A missing or non-numeric "day" adds 0.
	 */
	public static void getNPDayList(String url, List<Integer> dayList) {
		try {
			String jsonstr = NetUtil.getString(url);
			if (jsonstr != null) {
				JSONArray obj = new JSONArray(jsonstr);
				JSONObject jItem;
				int day;
				for (int i = 0; i < obj.length(); i++) {
					jItem = obj.optJSONObject(i);
					if (jItem == null)
						continue;
					day = jItem.optInt("day");
					dayList.add(day);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    public static SearchResultInfo getsearchresult(String url) {
        
        // Always returns a SearchResultInfo object; on failure its fields are left unset.
        // "content" and "pageurl" are read with get(...).toString(), so a numeric value such as 12
        // becomes "12".
        SearchResultInfo resultinfo=new SearchResultInfo();
        try {
            String urlString=NetUtil.getString(url);
            JSONObject jsonObj;
                jsonObj = new JSONObject(urlString);
                // Each field has its own try, so a missing "content" still lets "pageurl" be read.
                // The outer catch takes any other exception.
                try {
                    resultinfo.setContent(jsonObj.get("content").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                try {
                    resultinfo.setUrl( jsonObj.get("pageurl").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultinfo;
    }
    /*
     * getJourDetailInfo 期刊详细信息解析
     * @params url 查询地址
     * @return 返回值 jourinfo
     */
    public static JournalDetailInfo getJourDetailInfo(String url){
        // Always returns a JournalDetailInfo. Any exception during fetch or parse is caught,
        // leaving the fields that were not yet set empty.
        JournalDetailInfo jourInfo=new JournalDetailInfo();
        String urlString= null;
        try {
            urlString = NetUtil.getString(url);
            JSONObject jsonObj = new JSONObject(urlString);
            jourInfo.setKname(jsonObj.optString("kname"));
            jourInfo.setAuthor(jsonObj.optString("author"));
            jourInfo.setPublishDate(jsonObj.optString("publishDate"));
            jourInfo.setQihao(jsonObj.optString("qihao"));
            jourInfo.setAuthorUnit(jsonObj.optString("authorUnit"));
            jourInfo.setFrom(jsonObj.optString("from"));
            jourInfo.setKeyWord(jsonObj.optString("keyWord"));
            jourInfo.setPage(jsonObj.optString("page"));
            jourInfo.setSsnum(jsonObj.optString("ssnum"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jourInfo;
    }
    
    /**
     * 获取视频搜索结果
     * @param url
     * @param videos
     * @return
     */
    public static int getVideoSearchResults(String url, List<VideoSearchInfo> videos) {
        // Each step has its own try, with a different result on failure: unparsable text returns
        // 0, and a missing "results" also returns 0 even though "hitcount" has already been read.
        // A bad entry skips only that entry.
        int hitcount = 0;
        JSONObject jobj = null;
        try {
            String jsonStr = NetUtil.getString(url);
            if (jsonStr == null) return hitcount;
            jobj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return hitcount;
        }
        // hitcount is read only after the text has parsed, which is why the early returns above
        // can return 0 directly.
        hitcount = jobj.optInt("hitcount");
        JSONArray jvideos = null;
        try{
            jvideos = jobj.getJSONArray("results");
        }catch(JSONException e){
            e.printStackTrace();
            return 0;
        }
        JSONObject jvideo;
        for(int index=0; index<jvideos.length(); index++){
            try{
                // getJSONObject throws for a non-object element. The catch moves on to the next
                // element instead of ending the loop.
                jvideo = jvideos.getJSONObject(index);
            }catch(JSONException e){
                e.printStackTrace();
                continue;
            }
            VideoSearchInfo videoInfo = new VideoSearchInfo();
            videoInfo.setCatedoc(jvideo.optString("catedoc"));
            videoInfo.setDxid(jvideo.optString("dxid"));
            videoInfo.setIntroduction(jvideo.optString("introduction"));
            videoInfo.setKeyword(jvideo.optString("keyword"));
            videoInfo.setOther(jvideo.optString("other"));
            videoInfo.setPicurl(jvideo.optString("picurl"));
            videoInfo.setSubtitles(jvideo.optString("subtitles"));
            videoInfo.setVideolink(jvideo.optString("videolink"));
            videoInfo.setVideotitle(jvideo.optString("videotitle"));
            videos.add(videoInfo);
        }
        return hitcount;
    }
    /**
     * 获取播报频道列表
     * @param url
     * @param channelList
     * @return
     */
	public static int getNPChannelList(String url,
			List<NPChannelInfo> channelList) {
		// The fetch happens outside the try. No text returns 0; a JSONException on the top-level
		// array also leaves the count at 0.
		int count = 0;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return 0;
		}
		try {
			JSONArray jArray = new JSONArray(jsonStr);
			JSONObject jchannel;
			NPChannelInfo npChannelInfo;
			for (int i = 0; i < jArray.length(); i++) {
				// The count is incremented before the null check. An array of three elements where
				// one is a string returns 3 but adds only two channels.
				count++;
				jchannel = jArray.optJSONObject(i);
				if (jchannel == null)
					continue;
				npChannelInfo = new NPChannelInfo();
				npChannelInfo.setCover(jchannel.optString("cover"));
				npChannelInfo.setDxid(jchannel.optString("dxid"));
				npChannelInfo.setInsertTime(jchannel.optString("inserttime"));
				npChannelInfo.setNpName(jchannel.optString("npName"));
				npChannelInfo.setPubDate(jchannel.optString("pubDate"));
				// "sorder" is read as an int, so a missing value becomes 0.
				npChannelInfo.setSorder(jchannel.optInt("sorder"));
				npChannelInfo.setUrl(jchannel.optString("url"));
				channelList.add(npChannelInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取地区地域信息列表
	 * 
	 * @param url
	 * @param areaList
	 * @return
	 */
	public static int getNPAreaIdList(String url, List<NPAreaInfo> areaList) {
		// Counting works as in getNPChannelList: the return equals the array length, including
		// non-object elements that are skipped.
		int count = 0;
		String jsonStr = NetUtil.getString(url);
		if (jsonStr == null) {
			return 0;
		}
		try {
			JSONArray jArray = new JSONArray(jsonStr);
			JSONObject jchannel;
			NPAreaInfo npAreaInfo;
			for (int i = 0; i < jArray.length(); i++) {
				count++;
				jchannel = jArray.optJSONObject(i);
				if (jchannel == null)
					continue;
				npAreaInfo = new NPAreaInfo();
				npAreaInfo.setAreaId(jchannel.optInt("areaid"));
				npAreaInfo.setAreaName(jchannel.optString("areaname"));
				areaList.add(npAreaInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return count;
	}
	/**
	 * 
	 * @param url
	 * @param list
	 */
	public static void getBookDetailUrl(String url,List<BookDetailUrlInfo> list){
		// When text arrives, exactly one BookDetailUrlInfo is appended. If parsing fails, it is
		// still appended with empty fields. When no text arrives, nothing is appended.
		BookDetailUrlInfo bookDetailUrlInfo=new BookDetailUrlInfo();
		String urlString=NetUtil.getString(url);
        if(urlString==null){
              
        }else{
        	
        	JSONObject json;
			try {
				//为iphone提供辨别图书详细信息几个功能
				if(urlString.contains("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->")){
					String stringString=urlString.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", "");
					json=new JSONObject(stringString);
				}else{
					json=new JSONObject(urlString);
				}
				bookDetailUrlInfo.setGcurl(json.optString("gcurl"));
				bookDetailUrlInfo.setReadurl(json.optString("readurl"));
				bookDetailUrlInfo.setDownurl(json.optString("downurl"));
				bookDetailUrlInfo.setEpuburl(json.optString("epuburl"));
				bookDetailUrlInfo.setFirsturl(json.optString("firsturl"));
				bookDetailUrlInfo.setOthergcurl(json.optString("othergcurl"));
				bookDetailUrlInfo.setWenzhaiurl(json.optString("wenzhaiurl"));
				bookDetailUrlInfo.setCommenturl(json.optString("commenturl"));
				// The "recommendbuy" key fills the recommend-buy URL field.
				bookDetailUrlInfo.setRecommendBuyUrl(json.optString("recommendbuy"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
        	// The add happens outside the try, which is why a failed parse still appends an entry.
        	list.add(bookDetailUrlInfo);
        }
	}
	/**
	 * 
	 * @param url
	 * @param msg
	 * @return
	 */
	public static int addBookReviewResult(String url,String msg){
		// Returns the response's "result" int. The result is 0 when no text arrives, when the text
		// is not a JSON object, or when the key is missing.
		String urlString=NetUtil.getString(url);
		int result = 0;
        if(urlString==null){
              result = 0;
        }else{
        	JSONObject json;
			try {
				json = new JSONObject(urlString);
				json.optString("msg");
				result = json.optInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	
        }
        return result;
	}
	/**
	 * 
	 * @param url
	 * @param list
	 * @return 返回记录大小
	 */
	public static int getBookReview(String url,List<BookReview> list){
		// Appends one BookReview per object in "result" and returns "hitcount". The json variable
		// is reused for each entry after the total has been read.
		int  sum=0;
		String urlString=NetUtil.getString(url);
        if(urlString==null){
              sum = 0;
        }else{
        	JSONObject json;
			try {
				json = new JSONObject(urlString);
				sum=json.optInt("hitcount");
				JSONArray jsonArray=json.getJSONArray("result");
				for(int i=0;i<jsonArray.length();i++){
					BookReview bookReview=new BookReview();
					json=(JSONObject) jsonArray.opt(i);
					if(json==null){
						continue;
					}
					bookReview.setDetail(json.optString("detail"));
					bookReview.setDxid(json.optString("dxid"));
					// optInt gives 0 for a missing id or userid, and the cast boxes that int for
					// the setter.
					bookReview.setId((Integer) json.optInt("id"));
					bookReview.setInserttime(json.optString("inserttime"));
					bookReview.setTitle(json.optString("title"));
					bookReview.setUserId((Integer) json.optInt("userid"));
					bookReview.setUsername(json.optString("username"));
					list.add(bookReview);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	
        }
        return sum;
	}

    /**
     * 
     * @param url
     * @param list
     * @param searchResultInfo
     * @return
     */
    public static String getISBNDetailUrl(String url,List<BookDetailUrlInfo> list, SearchResultInfo searchResultInfo){
        
		// Backslashes are removed before fetching, so an escaped path such as "a\/b" becomes
		// "a/b".
		url = url.replace("\\", "");
        String urlString=NetUtil.getString(url);
        // The method returns the trimmed raw response, or "" when none came back. That raw text is
        // the same input getJsonString accepts.
        if(urlString==null){
              urlString = "";
        }else{
                // Trimming happens before the marker check and the parse, so surrounding
                // whitespace does not affect either.
                urlString = urlString.trim();
        	BookDetailUrlInfo bookDetailUrlInfo=new BookDetailUrlInfo();
                
        	JSONObject json;
        	try {
                    //为iphone提供辨别图书详细信息几个功能
                    if(urlString.contains("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->")){
                        String stringString=urlString.replace("<!-- 为IPhone提供的辨别图书详细信息页的一些功能，存在则显示相应的链接 -->", "");
                        json=new JSONObject(stringString);
                    }else{
                        json=new JSONObject(urlString);
                    }
                    bookDetailUrlInfo.setGcurl(json.optString("gcurl"));
                    bookDetailUrlInfo.setReadurl(json.optString("readurl"));
                    bookDetailUrlInfo.setDownurl(json.optString("downurl"));
                    bookDetailUrlInfo.setEpuburl(json.optString("epuburl"));
                    bookDetailUrlInfo.setFirsturl(json.optString("firsturl"));
                    bookDetailUrlInfo.setOthergcurl(json.optString("othergcurl"));
                    bookDetailUrlInfo.setWenzhaiurl(json.optString("wenzhaiurl"));
                    bookDetailUrlInfo.setCommenturl(json.optString("commenturl"));
                    bookDetailUrlInfo.setRecommendBuyUrl(json.optString("recommendbuy"));
                    
                    try {
                    	bookDetailUrlInfo.setErrorurl(json.optString("errorurl"));
                    }
                    catch (Exception e) {
					}
                    
                    // optString returns the JSON text of a nested array, which the helper parses
                    // again. A missing "bookinfo" gives "", the helper's parse fails silently, and
                    // searchResultInfo is left as it was.
                    String bookInfo = json.optString("bookinfo");
                    
                    // The caller's searchResultInfo is filled in place; this method does not
                    // return it.
                    getBookDetailUrl(bookInfo, searchResultInfo);
                    
                    
        	} catch (JSONException e1) {
                e1.printStackTrace();
        	}
        	// As in the public getBookDetailUrl, one entry is added whenever text arrived, even if
        	// parsing failed.
        	list.add(bookDetailUrlInfo);
        }
        
        return urlString;
    }
    
    /**
     * Only the first element of the "bookinfo" array is used. Parse errors are swallowed without
     * logging, leaving the target unchanged.
     */
    private static void getBookDetailUrl(String bookInfo,SearchResultInfo searchResultInfo){
    	try {
		JSONArray jsonArray = new JSONArray(bookInfo);
		JSONObject json2;
		json2 = jsonArray.optJSONObject(0);
		if(json2 != null){
			searchResultInfo.setAuthor(json2.optString("author"));
			searchResultInfo.setCoverUrl(json2.optString("coverurl"));
			searchResultInfo.setIntroduce(json2.optString("introduce"));
			searchResultInfo.setPdfUrl(json2.optString("pdfurl"));
			searchResultInfo.setReadUrl(json2.optString("readurl"));
			searchResultInfo.setTitle(json2.optString("title"));
			searchResultInfo.setUrl(json2.optString("url"));
			searchResultInfo.setYear(json2.optString("year"));
			searchResultInfo.setPublisher(json2.optString("publisher"));
			searchResultInfo.setIsbn(json2.optString("isbn"));
			searchResultInfo.setSsnum(json2.optString("ssnum"));
			searchResultInfo.setDxid(json2.optString("dxid"));
			searchResultInfo.setPages(json2.optString("pages"));//添加页码信息
			// optBoolean gives false when "hasfirst" is absent.
			searchResultInfo.setHasFirst(json2.optBoolean("hasfirst"));
			// When "year" is empty, the year falls back to "publishdate":
			// {"year":"","publishdate":"X"} stores "X".
			if(StringUtil.isEmpty(searchResultInfo.getYear())){
				searchResultInfo.setYear(json2.optString("publishdate"));
			}
			searchResultInfo.setDetailUrl(json2.optString("interfdetailurl"));
		}
    	} catch (JSONException e) {
		}
	}
    
    public static String getFirstUrl(String url){
    	// Delegates with isThesis set to false, so "firsturl" is read from the top-level object.
    	return getFirstUrl(url, false);
    }
    
    public static String getFirstUrl(String url, boolean isThesis){
    	String result;
    	// When StringUtil.isEmpty reports the url empty, no fetch is made and "" is returned.
    	if(StringUtil.isEmpty(url)){
	        result = "";
    	}else{
    		String string=NetUtil.getString(url);
    		if(string == null) return "";
        	JSONObject json;
			try {
				json = new JSONObject(string);
				// For theses, "firsturl" comes from the first element of "results". If "results"
				// is empty, the top-level object is read instead. If "results" is missing,
				// getJSONArray throws and the result is "".
				if(isThesis){
					JSONArray array = json.getJSONArray("results");
					if(array != null && array.length() > 0){
						json = (JSONObject) array.opt(0);
					}
				}
				result=json.optString("firsturl");
			} catch (JSONException e) {
				result = "";
				e.printStackTrace();
			}
			
		}
		return result;
	}
    
    public static BookDetailUrlInfo getJsonString(String jsonString, SearchResultInfo searchResultInfo, boolean isGetUrl){
    	// Parses text the caller already holds. Returns null when the text is empty, when isGetUrl
    	// is false, or when the constructor fails. "bookinfo" is always passed on to fill
    	// searchResultInfo.
    	BookDetailUrlInfo bookDetailUrlInfo = null;
    	if(!StringUtil.isEmpty(jsonString)){
            JSONObject json;
			try {
				json = new JSONObject(jsonString);
				if(isGetUrl){
					bookDetailUrlInfo =new BookDetailUrlInfo();
	                bookDetailUrlInfo.setGcurl(json.optString("gcurl"));
	                bookDetailUrlInfo.setReadurl(json.optString("readurl"));
	                bookDetailUrlInfo.setDownurl(json.optString("downurl"));
	                bookDetailUrlInfo.setEpuburl(json.optString("epuburl"));
	                bookDetailUrlInfo.setFirsturl(json.optString("firsturl"));
	                bookDetailUrlInfo.setOthergcurl(json.optString("othergcurl"));
	                bookDetailUrlInfo.setWenzhaiurl(json.optString("wenzhaiurl"));
	                bookDetailUrlInfo.setCommenturl(json.optString("commenturl"));
	                bookDetailUrlInfo.setRecommendBuyUrl(json.optString("recommendbuy"));
	                // Unlike getISBNDetailUrl, "errorurl" is read here with no extra try around
	                // it.
	                bookDetailUrlInfo.setErrorurl(json.optString("errorurl"));
				}
				
				String bookInfo = json.optString("bookinfo");
                getBookDetailUrl(bookInfo, searchResultInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return bookDetailUrlInfo;
    }
    /**
     * Fills the given info from a flat object. This method uses the key "detailUrl" where the
     * search parsers use "interfdetailurl". Empty text or a failed parse leaves the info
     * untouched.
     */
    public static void getJourJsonString(String jsonString, SearchResultInfo searchResultInfo){
    	if(!StringUtil.isEmpty(jsonString)){
            JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonString);
				
	            searchResultInfo.setAuthor(jsonObject.optString("author"));
	            searchResultInfo.setCoverUrl(jsonObject.optString("coverurl"));
	            searchResultInfo.setPdfUrl(jsonObject.optString("pdfurl"));
	            searchResultInfo.setTitle(jsonObject.optString("title"));
	            searchResultInfo.setUrl(jsonObject.optString("url"));
	            searchResultInfo.setYear(jsonObject.optString("year"));
	            searchResultInfo.setReadUrl(jsonObject.optString("readurl"));
	            searchResultInfo.setContent(jsonObject.optString("content"));
	            searchResultInfo.setPagenum(jsonObject.optString("pageNum"));
	            searchResultInfo.setFrom(jsonObject.optString("from"));
	            searchResultInfo.setKname(jsonObject.optString("knam"));
	            searchResultInfo.setQiHao(jsonObject.optString("qihao"));
	            searchResultInfo.setIsbn(jsonObject.optString("isbn"));
	            searchResultInfo.setIntroduce(jsonObject.optString("introduce"));
	            searchResultInfo.setFirsturl(jsonObject.optString("firsturl"));
	            searchResultInfo.setReaderUrl(jsonObject.optString("readerurl"));
	            searchResultInfo.setPages(jsonObject.optString("pages"));//添加页码信息
	            searchResultInfo.setKeyword(jsonObject.optString("keyword"));
	            searchResultInfo.setSsnum(jsonObject.optString("ssnum"));
	            searchResultInfo.setDxid(jsonObject.optString("dxid"));
	            searchResultInfo.setDetailUrl(jsonObject.optString("detailUrl"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
	}
    
    /**
     * Builds two parallel lists: group gets each object's "province", and child gets the strings
     * from its "include" array at the same index.
     */
    public static void getProvince(ArrayList<String> group, ArrayList<List<String>> child, String url){
    	try {
			String jsonString = NetUtil.getString(url);
			if(jsonString != null){
				JSONArray jsonArray = new JSONArray(jsonString);
				JSONObject jsonObject;
				for(int i = 0; i < jsonArray.length(); i++){
					jsonObject = jsonArray.optJSONObject(i);
					if(jsonObject != null){
						group.add(jsonObject.optString("province"));
						String include = jsonObject.optString("include");
						// "include" is read as text and parsed again as an array. Its elements are
						// taken with optString, so non-string values become their text form.
						JSONArray jsonArray2 = new JSONArray(include);
						List<String> list = new ArrayList<String>();
						for(int j = 0; j < jsonArray2.length(); j++){
							list.add(jsonArray2.optString(j));
						}
						child.add(list);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the response's "result" int. The result is 0 when no text arrives, when parsing
     * fails, or when the key is missing.
     */
    public static int visitForResult(String url){
    	int result = 0;
    	String jsonStr = NetUtil.getString(url);
    	if(jsonStr != null){
    		try {
				result = new JSONObject(jsonStr).optInt("result"); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return result;
    }
    
	/**
     * 得到热点数据的大小
     * @param url
     * @return 大小
     * @throws Exception
     */
    public static ArrayList<Map<String, Object>> getHotData(String url) throws Exception{
        // Works like getChannelHotData but keeps at most the first 16 items. An "items" array of
        // 20 yields 16 maps; an array of 5 yields 5.
        String jsonStr = null;
        ArrayList<Map<String, Object>> list = null;
        try {
        	Log.i("wsg","开始时间 ： " + new Date().getTime());
                jsonStr = NetUtil.getString(url);
                Log.i("wsg","结束时间 ： " + new Date().getTime());
                if(jsonStr == null)return null;
                list = new ArrayList<Map<String, Object>>();
                JSONObject obj = new JSONObject(jsonStr);
                // 得到items数组
                JSONArray items = obj.getJSONArray("items");
                int length;
                if(items.length() >= 16){
                	length = 16;
                }else{
                	length = items.length();
                }
                for(int i=0;i<length;i++){
                	JSONObject jch = (JSONObject) items.opt(i);
                	BookInfo bookInfo = new BookInfo();
                	Map<String, Object> item = new HashMap<String, Object>();
                	
                	// Each href gets the "&type=epubExtension" suffix, the same as in
                	// getChannelHotData.
                	bookInfo.setHref(jch.optString("href") + "&type=epubExtension");
            		bookInfo.setImgLink(jch.optString("imgLink"));
            		bookInfo.setTitle(jch.optString("title"));
            		bookInfo.setAuthor(jch.optString("author"));
            		bookInfo.setNpid(jch.optString("npid"));
            		bookInfo.setMagid(jch.optString("magid"));
            		bookInfo.setDxid(jch.optString("dxid"));
            		bookInfo.setSsnum(jch.optString("ssnum"));
            		bookInfo.setIsbn(jch.optString("isbn"));
            		bookInfo.setIssn(jch.optString("issn"));
            		bookInfo.setPeriod(jch.optString("period"));
            		bookInfo.setSeriesName(jch.optString("seriesName"));
            		
            		item.put("hotBook", bookInfo);
            		
            		list.add(item);
            	}
        }catch (Exception e) {
                e.printStackTrace();
        }
        return list;
    }
    
    public static BookDetailUrlInfo getJourForeignDetailUrl(String url, SearchResultInfo searchResultInfo, boolean isGetInfo, boolean isChinese){
        // Returns null when no text arrives. On a parse failure, it returns an empty
        // BookDetailUrlInfo. The read URL is chosen by priority, and isGetInfo additionally fills
        // searchResultInfo from "maginfo".
        BookDetailUrlInfo detailUrl = new BookDetailUrlInfo();
		String urlString = NetUtil.getString(url);
		if(urlString == null){
			detailUrl = null;
		}else{
			try {
				JSONObject json = new JSONObject(urlString);
				// Chinese items prefer pictureurl, then pdfurl, then txturl; others prefer pdfurl
				// first. With pictureurl "q" and pdfurl "p", Chinese picks "q" and others pick
				// "p". With pictureurl empty, both pick "p".
				if(isChinese){
					if(!StringUtil.isEmpty(json.optString("pictureurl"))){
						detailUrl.setReadurl(json.optString("pictureurl"));
					}else if(!StringUtil.isEmpty(json.optString("pdfurl"))){
						detailUrl.setReadurl(json.optString("pdfurl"));
					}else{
						detailUrl.setReadurl(json.optString("txturl"));
					}
					
				}else{
					if(!StringUtil.isEmpty(json.optString("pdfurl"))){
						detailUrl.setReadurl(json.optString("pdfurl"));
					}else if(!StringUtil.isEmpty(json.optString("pictureurl"))){
						detailUrl.setReadurl(json.optString("pictureurl"));
					}else{
						detailUrl.setReadurl(json.optString("txturl"));
					}
				}
				// "firsturl" is set whichever read URL was chosen.
				detailUrl.setFirsturl(json.optString("firsturl"));
				if(isGetInfo){
					getJournalInfo(json.optString("maginfo"), searchResultInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return detailUrl;
    }
    
    /**
     * Fills the target from the first element of the "maginfo" array only.
     */
    private static void getJournalInfo(String json, SearchResultInfo searchResultInfo){
    	try{
    		JSONArray jsonArray = new JSONArray(json);
    		if(jsonArray != null && jsonArray.length() > 0){
    			JSONObject object = jsonArray.getJSONObject(0);
    			searchResultInfo.setAuthor(object.optString("author"));
	            // "coverurl" uses getString, so when it is absent, the exception stops the fill
	            // after author and the remaining fields keep their earlier values.
	            searchResultInfo.setCoverUrl(object.getString("coverurl"));
	            searchResultInfo.setDxid(object.optString("dxid"));
	            searchResultInfo.setIntroduce(object.optString("introduce"));
	            searchResultInfo.setKeyword(object.optString("keyword"));
	            searchResultInfo.setKname(object.optString("knam"));
	            searchResultInfo.setPages(object.optString("pages"));
	            searchResultInfo.setQiHao(object.optString("qihao"));
	            searchResultInfo.setSsnum(object.optString("ssnum"));
	            searchResultInfo.setTitle(object.optString("title"));
	            searchResultInfo.setUrl(object.optString("url"));
	            searchResultInfo.setYear(object.optString("year"));
	            searchResultInfo.setHasFirst(object.optBoolean("hasfirst"));
	          //添加频道来源数组
            	JSONArray listArray=object.optJSONArray("list");
            	if(listArray!=null&&listArray.length()>0){
            		StringBuffer fromBuffer=new StringBuffer();
            		for(int j=0;j<listArray.length();j++){
            			JSONObject fromoObject=listArray.optJSONObject(j);
            			if(fromoObject!=null){
            				fromBuffer.append(fromoObject.optString("name"));
            				if(j<listArray.length()-1){
            					fromBuffer.append("，");
            				}
            			}
            		}
            		searchResultInfo.setFrom(fromBuffer.toString());
            	}
    		}
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * 获取文献传递信息
     * @param url
     * @return
     */
    public static DocumentTransferInfo documentTransfer(String url) {
        // Always returns a DocumentTransferInfo. Code 1 with a fixed message marks both a missing
        // response and an unparsable one. Otherwise "state" and "msg" come from the server, and a
        // missing "state" reads as 0.
        String result;
        // The response is assigned and tested in one step; result holds the text in the else
        // branch.
        if (null == (result = NetUtil.getString(url))) {
            DocumentTransferInfo transferInfo = new DocumentTransferInfo();
            transferInfo.setCode(1);
            transferInfo.setMsg("未知网络异常！");
            return transferInfo;
        } else {
            DocumentTransferInfo transferInfo = new DocumentTransferInfo();
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(result);
                transferInfo.setCode(jsonObj.optInt("state"));
                transferInfo.setMsg(jsonObj.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
                transferInfo.setCode(1);
                transferInfo.setMsg("咨询提交失败！");
            }
            return transferInfo;
        }
    }
    
    public static SearchResultInfo getScholarShipNp(String jsonString){
    	// Returns null for null input or a parse failure. Otherwise it returns a new
    	// SearchResultInfo with the newspaper fields filled.
    	if(jsonString == null){
    		return null;
    	}
    	JSONObject jobjInfo;
		try {
			jobjInfo = new JSONObject(jsonString);
			SearchResultInfo info = new SearchResultInfo();
		    info.setAuthor(jobjInfo.optString("author"));
		    info.setTitle(jobjInfo.optString("title"));
		    info.setUrl(jobjInfo.optString("url"));
		    info.setReadUrl(jobjInfo.optString("readurl"));
		    info.setContent(jobjInfo.optString("content"));
		    info.setFirsturl(jobjInfo.optString("firsturl"));
		    info.setReaderUrl(jobjInfo.optString("readerurl"));
		    // The newspaper "date" field is stored in the year slot.
		    info.setYear(jobjInfo.optString("date"));
		    info.setKeyword(jobjInfo.optString("keyword"));
		    info.setDetailUrl(jobjInfo.optString("interfdetailurl"));
		    return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    /**
     * 生成文献传递跳转书目资讯页的网址
     * @param url
     * @return
     */
    public static String getTransferUrl(String url) {
    	// Finds "fbf.bookname=" and appends everything from that point to the base transmit URL.
    	// For "a?x=1&fbf.bookname=B&c=2", the result is the base plus "fbf.bookname=B&c=2".
    	if(!StringUtil.isEmpty(url)){
	    	String transmitParam;
	    	int index = url.indexOf("fbf.bookname=");
	    	// index must be greater than 0, so a url starting with "fbf.bookname=" or lacking it
	    	// falls through to "".
	    	if(index > 0){
	    		transmitParam = url.substring(index);//传递的参数从fbf.bookname=开始取
	    		return ScholarshipWebInterfaces.BOOK_DOCUMENT_TRANSMIT_REQUEST_URL + transmitParam;
	    	}
    	}
		return "";
	}
}
