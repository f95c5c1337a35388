/*
 * Sends one statistics request over HTTP on a worker thread and reports the outcome to an optional
 * listener. A GET is made unless the record's method is POST, ignoring case, in which case its
 * params string is sent as a UTF-8 form body. The listener gets the same record back only on HTTP
 * 200, and null on any other status, on an I/O error, or when the record or its URL is missing.
 */
package com.gartetor.statistics;

import android.content.Context;
import android.util.Log;

import com.gartetor.statistics.dao.StatisticInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送一条统计记录（GET，或带参数体的POST）。发送成功时把这条记录交给监听者，失败时交null。
 */
public class StatisticsTask extends MyAsyncTask<StatisticInfo, Void, StatisticInfo> {

	private static final String TAG = StatisticsTask.class.getSimpleName();
	/**
	 * Connect and read timeouts in milliseconds, 15 seconds each.
	 */
	private static final int TIMEOUT = 15000;

	private Context context;
	private AsyncTaskListener listener;

	public StatisticsTask(Context context) {
		this.context = context;
	}

	public void setListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected StatisticInfo doInBackground(StatisticInfo... params) {
		StatisticInfo info = params[0];
		if (info == null || info.getUrl() == null) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any method other than POST, including null, leaves the connection at its default
			// GET; for POST a null params string becomes an empty body.
			if ("POST".equalsIgnoreCase(info.getMethod())) {
				byte[] body = (info.getParams() == null ? "" : info.getParams()).getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length streaming needs the exact byte count, so it comes from the encoded
				// bytes, not the string length; with multi-byte characters the two differ.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// getResponseCode connects if needed, so for a GET this is where the request is
			// actually sent.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				return info;
			}
			Log.w(TAG, "statistic failed, http " + code + ": " + info.getUrl());
		} catch (IOException e) {
			Log.w(TAG, "statistic failed: " + info.getUrl(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(StatisticInfo result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}
}
