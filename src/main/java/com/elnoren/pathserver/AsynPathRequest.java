package com.elnoren.pathserver;

import com.elnoren.core.HttpAsyncClient;
import com.gartetor.util.NetUtil;

import java.io.IOException;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the path server for a book's download path and info. A book protocol is the path server's
 * URL with the scheme book:// (book://host/path?query); the request GETs http://host/path?query
 * with the user's name and device id added (username, uniqueId) and reads a JSON answer:
 * {"ssid","bookName","author","publisher","publishDate","pages","startPage","mediaType",
 *  "pdzUrl","bookUrl","pageInfo":{"1":n,..},"pageType":[..],"errorCode","errorMsg"}.
 * An HTTP error status comes back as a response whose errorCode is that status.
 */
public class AsynPathRequest {

	private String userName;
	private String uniqueId;
	private HttpAsyncClient client;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/** The client the request runs on; without one the request goes through NetUtil. */
	public void setClient(HttpAsyncClient client) {
		this.client = client;
	}

	/** Blocking: call off the main thread. Throws when the path server can't be reached. */
	public PathResponse request(String bookProtocol) throws Exception {
		String url = buildUrl(bookProtocol);
		String body;
		if (client != null && client.isReady()) {
			HttpResponse httpResponse = client.execute(new HttpGet(url)).get();
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status != 200) {
				if (httpResponse.getEntity() != null) {
					EntityUtils.consume(httpResponse.getEntity());
				}
				PathResponse response = new PathResponse();
				response.setErrorCode(status);
				response.setErrorMsg(httpResponse.getStatusLine().getReasonPhrase());
				return response;
			}
			body = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} else {
			body = NetUtil.getString(url);
		}
		if (body == null) {
			throw new IOException("no answer from path server: " + url);
		}
		return parse(body);
	}

	private String buildUrl(String bookProtocol) {
		String url = bookProtocol.startsWith("book://") ? "http://" + bookProtocol.substring(7) : bookProtocol;
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		sb.append("username=").append(NetUtil.encodeParamter(userName == null ? "" : userName));
		sb.append("&uniqueId=").append(NetUtil.encodeParamter(uniqueId == null ? "" : uniqueId));
		return sb.toString();
	}

	private static PathResponse parse(String body) throws JSONException {
		JSONObject json = new JSONObject(body.trim());
		PathResponse response = new PathResponse();
		response.setErrorCode(json.optInt("errorCode", 0));
		response.setErrorMsg(optString(json, "errorMsg"));
		response.setSSId(optString(json, "ssid"));
		response.setBookName(optString(json, "bookName"));
		response.setAuthor(optString(json, "author"));
		response.setPublisher(optString(json, "publisher"));
		response.setPublishDate(optString(json, "publishDate"));
		response.setPages(json.optInt("pages", 0));
		response.setStartPage(json.optInt("startPage", 1));
		response.setMediaType(optString(json, "mediaType"));
		response.setPdzUrl(optString(json, "pdzUrl"));
		response.setBookUrl(optString(json, "bookUrl"));
		JSONObject pageInfo = json.optJSONObject("pageInfo");
		if (pageInfo != null) {
			Iterator<String> keys = pageInfo.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				response.pageInfo.put(Integer.valueOf(key), pageInfo.getInt(key));
			}
		}
		JSONArray pageType = json.optJSONArray("pageType");
		if (pageType != null) {
			for (int i = 0; i < pageType.length(); i++) {
				response.pageType.add(pageType.getInt(i));
			}
		}
		return response;
	}

	private static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
