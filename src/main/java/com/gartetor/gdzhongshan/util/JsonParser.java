/*
 * Turns JSON text into app model objects: getNearCorpInfoList downloads a JSON document from a URL
 * and appends one CorpInfo per entry of its "corps" array, and getOpenMapParamsFromString reads
 * map coordinates and labels from a string. The last two methods pass straight through to the
 * shared com.gartetor.util.JsonParser. Fields are read with the org.json opt* getters, so an
 * absent key yields a default rather than an exception.
 */
package com.gartetor.gdzhongshan.util;

import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.document.CorpInfo;
import com.gartetor.gdzhongshan.document.OpenMapParams;
import com.gartetor.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	
	@SuppressWarnings("unused")
	private static final String TAG = JsonParser.class.getSimpleName();
	
	/**
	 * Copies the fields common to each corp entry; when a key is absent the opt* defaults apply: 0
	 * for ints, NaN for doubles and an empty string for strings.
	 */
	private static void parseCorpInfo(JSONObject jLists, CorpInfo corpInfo) {
		corpInfo.setCorpid(jLists.optInt("corpid"));
		corpInfo.setLongitude(jLists.optDouble("longitude"));
		corpInfo.setLatitude(jLists.optDouble("latitude"));
		corpInfo.setShortname(jLists.optString("shortname"));
		corpInfo.setDescription(jLists.optString("description"));
		corpInfo.setCorptypename(jLists.optString("corptypename"));
	}
	
	/**
	 * Returns true only when the download produced text and every entry was parsed. Any exception
	 * is printed and yields false, including a missing "corps" array, where optJSONArray returns
	 * null. Entries appended before a failure stay in corpInfos, and the list is not cleared
	 * first, so new entries follow any old ones.
	 */
	public static boolean getNearCorpInfoList(String url, List<CorpInfo> corpInfos) {
		boolean result = false;
		try {
			String jsonstr = NetUtil.getString(url);
			// When getString returns null nothing is parsed and the method returns false.
			if (jsonstr != null) {
				jsonstr = jsonstr.trim();
				JSONObject jResult = new JSONObject(jsonstr);
				JSONArray jaLists = jResult.optJSONArray("corps");
				for (int i = 0; i < jaLists.length(); i++) {
					CorpInfo corpInfo = new CorpInfo();
					JSONObject jLists = jaLists.optJSONObject(i);
					parseCorpInfo(jLists, corpInfo);
					corpInfo.setName(jLists.optString("corpname"));
					corpInfo.setLogoImage(jLists.optString("logoimg"));
					corpInfo.setRegioncode(jLists.optString("regioncode"));
					corpInfo.setCorptype(jLists.optInt("corptypeid"));
					corpInfo.setCorptypename(jLists.optString("corptypename"));
					corpInfos.add(corpInfo);
				}
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Always returns a non-null object; if the string is not valid JSON the exception is printed
	 * and the object comes back without any of these five fields set.
	 */
	public static OpenMapParams getOpenMapParamsFromString(String jsonString) {
		OpenMapParams openMapParams = new OpenMapParams();
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			openMapParams.setLongitude(jsonObj.optDouble("longitude"));
			openMapParams.setLatitude(jsonObj.optDouble("latitude"));
			openMapParams.setName(jsonObj.optString("name"));
			openMapParams.setBrifIntro(jsonObj.optString("briefIntro"));
			openMapParams.setNearUrl(jsonObj.optString("nearUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return openMapParams;
	}
	
	public static WebViewerParams getWebViewerParams(String jsonString) {
		// The fully qualified name is required because this class has the same simple name,
		// JsonParser, as the target.
		return com.gartetor.util.JsonParser.getWebViewerParams(jsonString);
	}
	
	public static String getLoginCallbackUrlParams(String jsonString) {
		return com.gartetor.util.JsonParser.getLoginCallbackUrlParams(jsonString);
	}
}
