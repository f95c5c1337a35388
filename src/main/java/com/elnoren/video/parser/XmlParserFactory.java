/*
 * Downloads an XML reply over HTTP into a byte array and answers later queries by parsing that
 * array again with a new pull parser on each call. getRequestFile must run first, because it fills
 * data and sets response. Each query method returns -1 or null unless response is RESPONSE_OK. The
 * download step already walks the whole document once to check that it parses. Each query rescans
 * from the first event, so queries can be repeated and made in any order.
 */
package com.elnoren.video.parser;

import android.util.Xml;

import com.elnoren.video.document.VideoCategoryNameInfo;
import com.elnoren.video.document.VideoSeriesInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 下载并解析视频服务（getdata.aspx）返回的 XML：
 * <pre>
 * &lt;data&gt;
 *   &lt;count&gt;总数&lt;/count&gt;                        （&amp;getcount=1 时）
 *   &lt;cate&gt;&lt;id/&gt;&lt;name/&gt;&lt;/cate&gt; ...               （分类列表）
 *   &lt;series&gt;&lt;serid/&gt;&lt;title/&gt;&lt;cover/&gt;&lt;keyspeaker/&gt;&lt;/series&gt; ...  （视频专辑）
 * &lt;/data&gt;
 * </pre>
 * getResponse()：0 成功，-1 未初始化/地址错误，1 下载失败，2 数据长度为0，3 解析失败。
 */
public class XmlParserFactory {
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_INIT_FAILED = -1;
	private static final int RESPONSE_DOWNLOAD_FAILED = 1;
	private static final int RESPONSE_EMPTY = 2;
	private static final int RESPONSE_PARSE_FAILED = 3;

	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds as HttpURLConnection
	 * expects.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Holds the whole response body. It is reset to null at the start of every request, so a
	 * failed request leaves no earlier body behind.
	 */
	private byte[] data;
	/**
	 * Starts as RESPONSE_INIT_FAILED, so a query made before any download returns -1 or null.
	 */
	private int response = RESPONSE_INIT_FAILED;

	/**
	 * 下载 url 的内容并检查它是可解析的 XML，结果见 getResponse()
	 */
	public int getRequestFile(String url) {
		data = null;
		URL u;
		try {
			u = new URL(url);
		} catch (Exception e) {
			response = RESPONSE_INIT_FAILED;
			return response;
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200, for example 404, counts as a download failure, and the
			// body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				response = RESPONSE_DOWNLOAD_FAILED;
				return response;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the body in 4096-byte chunks until read returns -1, so the content length
			// need not be known in advance.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			response = RESPONSE_DOWNLOAD_FAILED;
			return response;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// data cannot be null here, because every path above that leaves it null has already
		// returned.
		if (data.length == 0) {
			response = RESPONSE_EMPTY;
			return response;
		}
		try {
			// Walks every event up to END_DOCUMENT only to check that the XML parses; the events
			// are thrown away, and the query methods parse the bytes again.
			XmlPullParser parser = newParser();
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
			}
			response = RESPONSE_OK;
		} catch (Exception e) {
			response = RESPONSE_PARSE_FAILED;
		}
		return response;
	}

	public int getResponse() {
		return response;
	}

	/**
	 * 结果总数（&lt;count&gt;），失败返回 -1
	 */
	public int getResultCountPull() {
		// Rescans from the start and returns the trimmed text of the first count element as an
		// int, so <count> 42 </count> yields 42. A missing count, non-numeric text or a parse
		// error gives -1.
		if (response != RESPONSE_OK) {
			return -1;
		}
		try {
			XmlPullParser parser = newParser();
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "count".equals(parser.getName())) {
					return Integer.parseInt(parser.nextText().trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 分类列表（&lt;cate&gt;）
	 */
	public ArrayList<VideoCategoryNameInfo> getCategoryNameInfoListtPull() {
		// Builds one entry per cate element: a cate start tag creates the entry, the id and name
		// children fill it, and the cate end tag adds it to the list. id or name tags outside a
		// cate are ignored because info is null there. A parse error discards the partial list and
		// returns null. A document with no cate gives an empty list.
		if (response != RESPONSE_OK) {
			return null;
		}
		ArrayList<VideoCategoryNameInfo> list = new ArrayList<VideoCategoryNameInfo>();
		try {
			XmlPullParser parser = newParser();
			VideoCategoryNameInfo info = null;
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("cate".equals(tag)) {
						info = new VideoCategoryNameInfo();
					} else if (info != null && "id".equals(tag)) {
						info.setId(parser.nextText().trim());
					} else if (info != null && "name".equals(tag)) {
						info.setName(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "cate".equals(parser.getName()) && info != null) {
					list.add(info);
					info = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * 视频专辑列表（&lt;series&gt;）
	 */
	public ArrayList<VideoSeriesInfo> parseCategoryVideoXML() {
		// Uses the same scheme as the category list, but for series elements with serid, title,
		// cover and keyspeaker children. A series that lacks a child leaves that field unset.
		if (response != RESPONSE_OK) {
			return null;
		}
		ArrayList<VideoSeriesInfo> list = new ArrayList<VideoSeriesInfo>();
		try {
			XmlPullParser parser = newParser();
			VideoSeriesInfo info = null;
			int event;
			while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("series".equals(tag)) {
						info = new VideoSeriesInfo();
					} else if (info != null && "serid".equals(tag)) {
						info.setSerid(parser.nextText().trim());
					} else if (info != null && "title".equals(tag)) {
						info.setTitle(parser.nextText().trim());
					} else if (info != null && "cover".equals(tag)) {
						info.setCover(parser.nextText().trim());
					} else if (info != null && "keyspeaker".equals(tag)) {
						info.setKeySpeaker(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.END_TAG && "series".equals(parser.getName()) && info != null) {
					list.add(info);
					info = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	/**
	 * Each call wraps the stored bytes in a new stream. Passing null as the encoding lets the
	 * parser detect the encoding from the XML itself.
	 */
	private XmlPullParser newParser() throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new ByteArrayInputStream(data), null);
		return parser;
	}
}
