package com.elnoren.util;

import com.elnoren.core.HttpAsyncClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file of a book (its table of contents, the InfoRule.dat of an online book) to a local file. */
public class DownloadData {
	/** Where the table of contents (XML) of a book is served, by its ssid. */
	public static final String CAT_URL = "http://book.m.mediasvc.example/cat/%s_cat.xml";

	public static String getCatUrl(String ssid) {
		return String.format(CAT_URL, ssid);
	}

	/** Fetches url into file; on failure the file is left empty and an IOException is thrown. */
	public void download_save(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			save(conn.getInputStream(), file);
		} finally {
			conn.disconnect();
		}
	}

	/** Fetches url into file through the app's HTTP client, waiting for the answer. */
	public void downloadSync(HttpAsyncClient client, String url, File file) throws Exception {
		HttpResponse response = client.execute(new HttpGet(url)).get();
		int status = response.getStatusLine().getStatusCode();
		HttpEntity entity = response.getEntity();
		if (status != 200 || entity == null)
			throw new IOException("HTTP " + status + " for " + url);
		save(entity.getContent(), file);
	}

	private static void save(InputStream in, File file) throws IOException {
		File part = new File(file.getPath() + ".part");
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
		} finally {
			out.close();
			in.close();
		}
		if (!part.renameTo(file)) {
			part.delete();
			throw new IOException("cannot write " + file);
		}
	}
}
