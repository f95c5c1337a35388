/*
 * Builds a DefaultHttpClient for fetching OPDS books. The private constructor means clients come
 * only from getInstance. getInstance sets connect and read timeouts and the User-Agent when one is
 * given. When both a user name and a password are given, it adds credentials scoped to the URL's
 * host and port.
 */
package com.elnoren.download.book;

import android.net.Uri;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载OPDS书籍用的HttpClient：带上应用的User-Agent，书库需要登录时带上账号密码(HTTP认证)。
 */
public class OpdsDefaultHttpClient extends DefaultHttpClient {

	private OpdsDefaultHttpClient(HttpParams params) {
		super(params);
	}

	public static OpdsDefaultHttpClient getInstance(String agentName, String userName, String userPassword, String url) {
		HttpParams params = new BasicHttpParams();
		// Both values are in milliseconds: 20 s to open the connection and 30 s of silence while
		// reading.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		if (agentName != null) {
			HttpProtocolParams.setUserAgent(params, agentName);
		}
		OpdsDefaultHttpClient client = new OpdsDefaultHttpClient(params);
		// Credentials are set only when both name and password are non-null; otherwise requests go
		// out without them.
		if (userName != null && userPassword != null) {
			Uri uri = Uri.parse(url);
			// AuthScope needs a concrete port. With none in the URL, https maps to 443 and any
			// other scheme to 80; a URL naming port 8080 keeps 8080.
			int port = uri.getPort() != -1 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
			client.getCredentialsProvider().setCredentials(new AuthScope(uri.getHost(), port),
					new UsernamePasswordCredentials(userName, userPassword));
		}
		return client;
	}
}
