package com.gartetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTTP fetching (HttpURLConnection, sharing the session cookies of android.webkit.CookieManager
 * with the WebViews), network checks and URL parameter helpers.
 */
public class NetUtil {
	private static final int CONNECT_TIMEOUT = 8 * 1000;
	private static final int READ_TIMEOUT = 12 * 1000;

	// ---- network state ----

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when some network is connected. */
	public static boolean checkNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** True when the connected network is Wi-Fi. */
	public static boolean chckWifiState(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when the connected network is a mobile (cellular) one. */
	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	// ---- fetching ----

	private static HttpURLConnection open(String url, boolean sendCookie) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		if (sendCookie) {
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
		}
		return conn;
	}

	private static void saveCookies(String url, HttpURLConnection conn) {
		CookieManager cookieManager = CookieManager.getInstance();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String value : header.getValue()) {
					cookieManager.setCookie(url, value);
				}
			}
		}
	}

	/** GETs url and returns the body, or null when the answer is not 200. */
	private static String fetch(String url, boolean sendCookie, boolean saveCookie) throws IOException {
		HttpURLConnection conn = open(url, sendCookie);
		try {
			conn.connect();
			if (saveCookie) {
				saveCookies(url, conn);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			in.close();
			return new String(out.toByteArray(), charsetOf(conn.getContentType()));
		} finally {
			conn.disconnect();
		}
	}

	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					try {
						return Charset.forName(part.substring(8).replace("\"", "").trim());
					} catch (IllegalArgumentException e) {
						break;
					}
				}
			}
		}
		return StandardCharsets.UTF_8;
	}

	private static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			total += n;
		}
		return total;
	}

	/** GET with the session cookies; the body, or null on any failure. */
	public static String getString(String url) {
		return getString(url, false);
	}

	/** GET with the session cookies, keeping the cookies the server sets when saveCookie. */
	public static String getString(String url, boolean saveCookie) {
		try {
			return fetch(url, true, saveCookie);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET without sending any cookie. */
	public static String getStringNoCookie(String url) {
		try {
			return fetch(url, false, false);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GET that keeps the cookies the server sets (login); throws when the server can't be reached in time. */
	public static String getStringAndCookie(String url) throws ConnectTimeoutException {
		try {
			return fetch(url, true, true);
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException("timed out: " + url);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Saves url's body into file; returns the number of bytes saved (0 on failure). */
	public static long downloadFile(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return 0;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				return copy(in, out);
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Saves an image at url to path (whole or not at all); true when saved. */
	public static boolean downloadCover(String url, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		File temp = new File(path + "." + Thread.currentThread().getId() + ".tmp"); // one per download: another one's failure deletes only its own
		if (downloadFile(url, temp) > 0 && temp.renameTo(file)) {
			return true;
		}
		temp.delete();
		return false;
	}

	// ---- URLs and parameters ----

	/** Percent-encodes (UTF-8) the characters of url that may not stand in a URL: spaces, controls, non-ASCII. */
	public static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); ) {
			int cp = url.codePointAt(i);
			int len = Character.charCount(cp);
			if (cp <= 0x20 || cp >= 0x7f || "\"<>\\^`{|}".indexOf(cp) >= 0) {
				for (byte b : url.substring(i, i + len).getBytes(StandardCharsets.UTF_8)) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				sb.append((char) cp);
			}
			i += len;
		}
		return sb.toString();
	}

	/** URL-encodes one parameter value (UTF-8). */
	public static String encodeParamter(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** name=value pairs joined with '&', URL-encoded (UTF-8). */
	public static String encodeParams(List<? extends NameValuePair> params) {
		return URLEncodedUtils.format(params, "UTF-8");
	}

	/** Splits an already decoded query string (as Uri.getQuery() gives) into pairs. */
	public static List<NameValuePair> parseParams(String query) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (query == null) {
			return params;
		}
		for (String part : query.split("&")) {
			if (part.length() == 0) {
				continue;
			}
			int eq = part.indexOf('=');
			if (eq < 0) {
				params.add(new BasicNameValuePair(part, ""));
			} else {
				params.add(new BasicNameValuePair(part.substring(0, eq), part.substring(eq + 1)));
			}
		}
		return params;
	}

	/** The decoded parameters of url's query (the part after '?', or the whole string when it is a bare query). */
	public static List<NameValuePair> parseUrl(String url) {
		if (url == null) {
			return new ArrayList<NameValuePair>();
		}
		String query;
		int q = url.indexOf('?');
		if (q >= 0) {
			query = url.substring(q + 1);
		} else if (url.indexOf('=') >= 0 && url.indexOf("://") < 0) {
			query = url;
		} else {
			return new ArrayList<NameValuePair>();
		}
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		return URLEncodedUtils.parse(query, StandardCharsets.UTF_8);
	}

	/** Value of the first parameter called name, or null. */
	public static String getParam(List<NameValuePair> params, String name) {
		if (params == null) {
			return null;
		}
		for (NameValuePair pair : params) {
			if (pair.getName().equals(name)) {
				return pair.getValue();
			}
		}
		return null;
	}

	/** Value of the query parameter called name in url, or null. */
	public static String getParam(String url, String name) {
		return getParam(parseUrl(url), name);
	}

	/** Host name of url, or null. */
	public static String getDomain(String url) {
		try {
			return URI.create(encodeUrl(url.trim())).getHost();
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** scheme://host[:port] of url (a base URL for relative links), or null. */
	public static String getHostUrl(String url) {
		try {
			URI uri = URI.create(encodeUrl(url.trim()));
			if (uri.getScheme() == null || uri.getHost() == null) {
				return null;
			}
			return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "");
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
