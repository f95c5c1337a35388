/*
 * Posts a multipart/form-data body whose exact length is computed first, streaming it in
 * fixed-length mode so the image is copied in 8 KB chunks rather than held in memory. The text
 * fields are buffered first, then the file part follows with a progress percentage published as
 * bytes go out, and the closing boundary is written last. onInterrupted may run on another thread:
 * it sets a volatile flag checked between chunks and disconnects the open connection. The listener
 * gets the reply as UTF-8 text, or null on interruption, a non-200 status or an I/O error.
 */
package com.gartetor.logic;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsUploadParam;
import com.gartetor.task.AsyncTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 发布最美图书馆作品：以 multipart/form-data 把作者信息、文字和图片（字段 file）POST 到上传接口，
 * 进度以百分比回调，结果为服务器返回的 JSON 文本（失败为 null）
 */
public class BestLibsUpLoadTask extends AsyncTask<BestLibsUploadParam, Integer, String> {
	private static final String BOUNDARY = "----BestLibsUploadBoundary7d4a6d158c9";

	private AsyncTaskListener asyncTaskListener;
	private volatile boolean interrupted;
	/**
	 * Set only while a request is open, so that onInterrupted can disconnect it; the finally block
	 * in doInBackground clears it.
	 */
	private volatile HttpURLConnection connection;

	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	/** 中断正在进行的上传 */
	public void onInterrupted() {
		interrupted = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected String doInBackground(BestLibsUploadParam... params) {
		BestLibsUploadParam param = params[0];
		String url = WebInterfaces.BESTLIBS_UPLOAD_URL;
		try {
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			writeField(fields, "displayName", param.getDisplayName());
			writeField(fields, "department", param.getDepartment());
			writeField(fields, "phone", param.getPhone());
			writeField(fields, "email", param.getEmail());
			writeField(fields, "content", param.getContent());
			// A missing path or a file that does not exist drops the file part entirely, and the
			// upload then carries only the text fields.
			File file = param.getFile() == null ? null : new File(param.getFile());
			byte[] fileHead = new byte[0];
			if (file != null && file.exists()) {
				fileHead = ("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8);
			} else {
				file = null;
			}
			// The leading CRLF ends the file's bytes, which, unlike the text parts, carry no line
			// break of their own. Without a file part, the closing boundary follows the last field
			// directly.
			byte[] tail = ((file != null ? "\r\n" : "") + "--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
			// Must equal the bytes written below exactly, because fixed-length streaming mode
			// fails when the body written is shorter or longer than the declared length.
			long total = fields.size() + fileHead.length + (file != null ? file.length() : 0) + tail.length;

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			connection = conn;
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setFixedLengthStreamingMode(total);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			String cookie = CookieManager.getInstance().getCookie(url);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			long sent = 0;
			out.write(fields.toByteArray());
			out.write(fileHead);
			sent += fields.size() + fileHead.length;
			if (file != null) {
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					int lastPercent = -1;
					while (!interrupted && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						sent += n;
						// Scales to 99 so that 100 is published only after the tail is written;
						// for example, 60000 of 200000 bytes sent gives 29. A new value is
						// published only when the integer percentage changes.
						int percent = (int) (sent * 99 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							publishProgress(percent);
						}
					}
				} finally {
					in.close();
				}
			}
			if (interrupted) {
				return null;
			}
			out.write(tail);
			out.flush();
			out.close();
			publishProgress(100);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Reads and clears the shared field before disconnecting, so a later onInterrupted
			// call finds no connection to close.
			HttpURLConnection conn = connection;
			connection = null;
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void writeField(ByteArrayOutputStream out, String name, String value) throws IOException {
		if (value == null) {
			return;
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}
}
