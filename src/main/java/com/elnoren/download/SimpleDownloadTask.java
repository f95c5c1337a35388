/*
 * Downloads one URL into a temp file beside the target on a background thread, with no resume or
 * queue, and renames it to the target only after the whole body has arrived. Listeners get
 * onStart, progress with speed 0, then onCompleted or onError, all keyed by the URL string.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elnoren.download.error.FileAlreadyExistException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 简单下载（如封面）：把一个 URL 下载到文件，已存在时报 FileAlreadyExistException。
 */
public class SimpleDownloadTask extends AsyncTask<Void, Long, Throwable> {
	private static final String TAG = "SimpleDownloadTask";
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final long PROGRESS_INTERVAL = 500;

	private final URL url;
	private final File file;
	private final String id;
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

	public SimpleDownloadTask(Context context, String url, String path) throws MalformedURLException {
		this.url = new URL(url);
		this.file = new File(path);
		// The id listeners receive is the URL string exactly as passed in.
		this.id = url;
	}

	/**
	 * Duplicates are not filtered here, so a listener added twice receives every event twice.
	 */
	public void addListener(DownloadListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	protected void onPreExecute() {
		for (DownloadListener l : listeners) {
			l.onStart(id);
		}
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		// An existing target is returned as the error without any network access.
		if (file.exists()) {
			return new FileAlreadyExistException(file.getAbsolutePath());
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			// -1 when the server sends no length; the short-read check below is then skipped.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// Opened without append, so a temp file left by an earlier attempt is overwritten from
			// the start.
			OutputStream out = new FileOutputStream(temp);
			long exist = 0;
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long lastTime = System.currentTimeMillis();
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					exist += n;
					long now = System.currentTimeMillis();
					if (now - lastTime >= PROGRESS_INTERVAL) {
						publishProgress(exist, total);
						lastTime = now;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Fewer bytes than announced, such as 6000 of 8000, fails the download instead of
			// renaming a partial file.
			if (total >= 0 && exist < total) {
				throw new IOException("connection closed at " + exist + " of " + total + " bytes");
			}
			if (!temp.renameTo(file)) {
				throw new IOException("can't rename " + temp + " to " + file);
			}
			return null;
		} catch (IOException e) {
			// On an IOException the partial temp file is deleted and the exception becomes the
			// onError argument.
			Log.w(TAG, "download " + url + " failed", e);
			temp.delete();
			return e;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		for (DownloadListener l : listeners) {
			l.onProgress(id, values[0], values[1], 0);
		}
	}

	@Override
	protected void onPostExecute(Throwable result) {
		for (DownloadListener l : listeners) {
			if (result == null) {
				l.onCompleted(id);
			} else {
				l.onError(id, result);
			}
		}
	}
}
