/*
 * Extends the reader with an HTTP fetch that adds per-host credentials and a permissive cookie
 * policy, and reports failures to an optional Handler. getInputStream requests the inherited path
 * field: it URL-encodes quoted segments of path, builds a client with a 10-second connect timeout,
 * attaches credentials and cookies, runs a GET and returns the response body stream. Username,
 * password and handler must be set before the call. A 401 or 403 posts LOGINERROR with the reason
 * phrase and path, while other exceptions except MalformedURLException post OUTOFTIME and leave
 * the result null.
 */
package com.gartetor.util;

import android.os.Handler;
import android.os.Message;

import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.IReader;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class IReaderEx extends IReader {
	private final String TAG = IReaderEx.class.getSimpleName();
	private String initPath; // 初始路径
	/**
	 * Optional receiver of LOGINERROR and OUTOFTIME messages; when it is null, failures are only
	 * printed.
	 */
	private Handler loginHandler = null;
	/**
	 * Credentials are attached only when both username and passwd are non-null.
	 */
	private String username;
	private String passwd;
	public static final int LOGINERROR = 1; // 登录错误
	public static final int OUTOFTIME = 2; // 连接超时

	public String getInitPath() {
		return initPath;
	}

	public void setInitPath(String initPath) {
		this.initPath = initPath;
	}

	public Handler getLoginHandler() {
		return loginHandler;
	}

	public void setLoginHandler(Handler loginHandler) {
		this.loginHandler = loginHandler;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPasswd() {
		return passwd;
	}
	
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public InputStream getInputStream(String uri) {
		InputStream is = null;
		HttpResponse httpResponse = null;
		try {
			if (path != null) {
				// The encoded form is stored back into the shared path field, so URI.create in
				// addUserInfo and the error map both see it.
				path = replaceQuot(path);
				L.i(TAG, "" + path);
				DefaultHttpClient httpClient = initHttpClient();
				addUserInfo(httpClient);
				addCookie(httpClient);
				// A new client and cookie store are built on every call, so cookies never carry
				// over between requests.
				httpResponse = httpClient.execute(new HttpGet(path));
				is = httpResponse.getEntity().getContent();
				// The status is checked after the body stream is taken, so a 401 or 403 still
				// returns that stream while the handler is notified.
				handleErrorMessage(httpResponse);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Every other exception, including timeouts and an IllegalArgumentException from
			// URI.create, is reported as OUTOFTIME.
			sendErrorMessage(e);
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return is;
	}

	/**
	 * Each double-quoted run, quotes included, is UTF-8 URL-encoded and substituted everywhere it
	 * occurs; for example a/"x y" becomes a/%22x+y%22. If encoding throws, the run is replaced
	 * with an empty string.
	 */
	private String replaceQuot(String path) {
		Pattern pattern = Pattern.compile("\"[^\"]*\"");
		Matcher matcher = pattern.matcher(path);
		while (matcher.find()) {
			String chineseStr = matcher.group();
			String chineseStrEncoded = "";
			try {
				chineseStrEncoded = URLEncoder.encode(chineseStr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			path = path.replace(chineseStr, chineseStrEncoded);
		}
		return path;
	}

	public DefaultHttpClient initHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		// The 10000 ms limit covers connecting only; no read timeout is set here.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpProtocolParams.setUserAgent(httpParams, ConstantModule.USER_AGENT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	private void sendErrorMessage(Exception e) {
		if (loginHandler != null) {
			Message msg = loginHandler.obtainMessage(OUTOFTIME);
			msg.obj = e.getMessage();
			loginHandler.sendMessage(msg);
		}
	}

	private void handleErrorMessage(HttpResponse httpResponse) {
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// Only 401 and 403 count as login failures; other error codes are not reported.
		if ((statusCode == 401 || statusCode == 403) && loginHandler != null) {
			// 发送消息给登录界面，登录类型需要的账户密码 不正确，提醒输入
			Message msg = loginHandler.obtainMessage(LOGINERROR);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("message", httpResponse.getStatusLine().getReasonPhrase());
			map.put("path", path);
			msg.obj = map;
			loginHandler.sendMessage(msg);
		}
	}

	private void addUserInfo(DefaultHttpClient httpClient) {
		if (username != null && passwd != null) {
			URI uri = URI.create(path);
			int port = uri.getPort();
			if (port == -1) {
				port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
			}
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(uri.getHost(), port, AuthScope.ANY_REALM),
					new UsernamePasswordCredentials(username, passwd));
		}
	}

	/**
	 * Registers a cookie spec named "easy" and makes it the client's cookie policy, so cookies
	 * that the browser-compatible spec would reject on domain or path checks are still stored.
	 */
	private void addCookie(DefaultHttpClient httpClient) {
		CookieStore cookieStore = new BasicCookieStore();
		httpClient.setCookieStore(cookieStore);
		CookieSpecFactory csf = new CookieSpecFactory() {
			public CookieSpec newInstance(HttpParams params) {
				return new BrowserCompatSpec() {
					@Override
					public void validate(Cookie cookie, CookieOrigin origin)
							throws MalformedCookieException {
						// accept every cookie without validation
					}
				};
			}
		};
		httpClient.getCookieSpecs().register("easy", csf);
		httpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
	}
}
