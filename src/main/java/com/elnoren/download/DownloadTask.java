/*
 * Runs one download on an AsyncTask: the background thread requests the URL with a Range from the
 * temp file's length, asks listeners about the total length on the main thread and may block for
 * the user's answer, streams into the temp file, and renames it to the target only when complete.
 * interrupt, called from another thread, sets volatile flags, wakes the confirmation wait and
 * aborts the current request, after which no progress or result events are sent.
 */
package com.elnoren.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.error.NoMemoryException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 下载一个文件：支持断点续传（临时文件 path + ".tmp"），向监听器报告开始、进度、总长度、完成、取消与错误。
 * 事件都在主线程上发出。
 */
public class DownloadTask extends AsyncTask<Void, Long, Throwable> {
	private static final String TAG = "DownloadTask";
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final long PROGRESS_INTERVAL = 500;
	static final String TEMP_SUFFIX = ".tmp";

	private final Context context;
	private final String id;
	private final DownloadFileInfo fileInfo;
	private final HttpClient httpClient;
	private final Header[] headers;
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	private final DownloadListener dispatcher = new Dispatcher();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 0 等待确认，1 继续下载，2 放弃下载 */
	private volatile int confirmStatus;
	/**
	 * Written by interrupt on another thread and read by the download loop and main-thread
	 * callbacks, hence volatile; once true it is never reset.
	 */
	private volatile boolean interrupted;
	private volatile boolean deleteFiles;
	/**
	 * True when a listener asked for confirmation and the answer was not 1; it turns the result
	 * into onCancel and keeps the row for a later resume.
	 */
	private volatile boolean refused;
	private volatile HttpGet request;

	public DownloadTask(Context context, String id, String url, String path, HttpClient httpClient, Header[] headers) {
		this.context = context;
		this.id = id;
		this.httpClient = httpClient;
		this.headers = headers;
		fileInfo = new DownloadFileInfo();
		fileInfo.setId(id);
		fileInfo.setUrl(url);
		fileInfo.setFilePath(path);
		File temp = new File(path + TEMP_SUFFIX);
		fileInfo.setExistLen(temp.exists() ? temp.length() : 0);
	}

	public String getId() {
		return id;
	}

	public DownloadFileInfo getDownloadFileInfo() {
		return fileInfo;
	}

	public void addListener(DownloadListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	/** 把事件转发给全部监听器 */
	public DownloadListener getListeners() {
		return dispatcher;
	}

	/** 用户对流量提示的回答：1 继续，2 放弃 */
	public void setConfirmStatus(int status) {
		synchronized (this) {
			confirmStatus = status;
			notifyAll();
		}
	}

	/** 停止下载，不再发出事件。deleteFiles 为 true 时删除临时文件与下载记录。 */
	void interrupt(boolean deleteFiles) {
		// The flags are set before the monitor is woken, so a confirm wait that wakes sees
		// interrupted and returns false; cancel(false) does not interrupt the thread, so the loop
		// stops through the flag and the aborted request.
		this.deleteFiles = deleteFiles;
		interrupted = true;
		cancel(false);
		synchronized (this) {
			notifyAll();
		}
		final HttpGet r = request;
		if (r != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					r.abort();
				}
			}).start();
		}
	}

	@Override
	protected void onPreExecute() {
		dispatcher.onStart(id);
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		Throwable error = null;
		try {
			download();
		} catch (Throwable e) {
			if (!interrupted) {
				Log.w(TAG, "download " + fileInfo.getUrl() + " failed", e);
			}
			error = e;
		}
		// Interrupted with delete removes temp file and row; a finished download or an existing
		// target removes only the row; any other error, a refusal or an interrupt that keeps files
		// saves fileInfo with the bytes so far, for example existLen 3000 of 10000, for a resume.
		if (interrupted && deleteFiles) {
			new File(fileInfo.getFilePath() + TEMP_SUFFIX).delete();
			DownloadManager.deleteFileInfo(context, id);
		} else if ((error == null && !interrupted && !refused) || error instanceof FileAlreadyExistException) {
			DownloadManager.deleteFileInfo(context, id);
		} else {
			DownloadManager.saveFileInfo(context, fileInfo);
		}
		return error;
	}

	private void download() throws Exception {
		File file = new File(fileInfo.getFilePath());
		if (file.exists()) {
			// An existing target is never overwritten; this exception still deletes the row but
			// reaches listeners as onError.
			throw new FileAlreadyExistException(file.getAbsolutePath());
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		File temp = new File(file.getPath() + TEMP_SUFFIX);
		long exist = temp.exists() ? temp.length() : 0;

		HttpClient client = httpClient != null ? httpClient : new DefaultHttpClient();
		try {
			HttpResponse response = get(client, exist);
			int code = response.getStatusLine().getStatusCode();
			// The first body is consumed to release the connection before the second request goes
			// out on the same client.
			if (code == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE && exist > 0) {
				// 临时文件与服务器上的文件对不上，从头下载
				EntityUtils.consumeQuietly(response.getEntity());
				temp.delete();
				exist = 0;
				response = get(client, 0);
				code = response.getStatusLine().getStatusCode();
			}
			// 200 means the server sent the whole file and ignored the Range, so counting restarts
			// at 0 and the FileOutputStream below truncates instead of appending.
			if (code == HttpStatus.SC_OK) {
				exist = 0;
			} else if (code != HttpStatus.SC_PARTIAL_CONTENT) {
				EntityUtils.consumeQuietly(response.getEntity());
				throw new IOException("HTTP " + code + " for " + fileInfo.getUrl());
			}
			HttpEntity entity = response.getEntity();
			if (entity == null) {
				throw new IOException("no content for " + fileInfo.getUrl());
			}
			long contentLength = entity.getContentLength();
			// Content length covers only the remaining bytes: resuming at 1000 with a length of
			// 4000 gives total 5000; an unknown length (-1) leaves total at -1, which skips the
			// short-read check below.
			long total = contentLength >= 0 ? exist + contentLength : -1;
			fileInfo.setExistLen(exist);
			fileInfo.setTotalLen(total);
			DownloadManager.saveFileInfo(context, fileInfo);

			if (contentLength > 0 && dir != null && dir.getUsableSpace() < contentLength) {
				EntityUtils.consumeQuietly(entity);
				throw new NoMemoryException("need " + contentLength + " bytes in " + dir);
			}
			if (!confirm(exist, total)) {
				// Aborting drops the unread body; refused is set only when the stop came from the
				// answer, not from interrupt.
				request.abort();
				if (!interrupted) {
					refused = true;
				}
				return;
			}

			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(temp, exist > 0);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long lastTime = System.currentTimeMillis();
				long lastLen = exist;
				int n;
				while (!interrupted && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					exist += n;
					fileInfo.setExistLen(exist);
					long now = System.currentTimeMillis();
					if (now - lastTime >= PROGRESS_INTERVAL) {
						// Bytes per second since the last event: 40960 bytes over 500 ms gives
						// 40960 * 1000 / 500 = 81920.
						long speed = (exist - lastLen) * 1000 / (now - lastTime);
						publishProgress(exist, total, speed);
						lastTime = now;
						lastLen = exist;
					}
				}
			} finally {
				out.close();
				// After an interrupt the request is aborted instead of the stream being closed,
				// ending the connection without reading the rest of the body.
				if (interrupted) {
					request.abort();
				} else {
					in.close();
				}
			}
			if (interrupted) {
				return;
			}
			// A stream that ends early throws, so the temp file stays and the row is saved with
			// the bytes received, ready for a resume.
			if (total >= 0 && exist < total) {
				throw new IOException("connection closed at " + exist + " of " + total + " bytes");
			}
			// The target path appears only once the whole file is written, which is what the
			// exists check at the start relies on.
			if (!temp.renameTo(file)) {
				throw new IOException("can't rename " + temp + " to " + file);
			}
			fileInfo.setTotalLen(exist);
			publishProgress(exist, exist, 0L);
		} finally {
			// Only a client created here is shut down; one passed in stays the caller's.
			if (httpClient == null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	private HttpResponse get(HttpClient client, long from) throws IOException {
		HttpGet get = new HttpGet(fileInfo.getUrl());
		if (headers != null) {
			for (Header h : headers) {
				get.addHeader(h);
			}
		}
		if (from > 0) {
			get.addHeader("Range", "bytes=" + from + "-");
		}
		// Stored before the interrupted check, so an interrupt arriving after the check still
		// finds this request to abort.
		request = get;
		if (interrupted) {
			throw new IOException("interrupted");
		}
		return client.execute(get);
	}

	/**
	 * 在主线程上把总长度告诉监听器；若有监听器要求确认，则等到 setConfirmStatus。
	 * @return 是否继续下载
	 */
	private boolean confirm(final long exist, final long total) throws InterruptedException {
		// One-element array so the main-thread Runnable can hand back its answer; the latch holds
		// this thread until that Runnable has run, even if a listener throws.
		final boolean[] ask = new boolean[1];
		final CountDownLatch latch = new CountDownLatch(1);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!interrupted) {
						ask[0] = dispatcher.onTotalLength(id, context, exist, total);
					}
				} finally {
					latch.countDown();
				}
			}
		});
		latch.await();
		if (!ask[0]) {
			return !interrupted;
		}
		synchronized (this) {
			// Loops on the condition, waking on setConfirmStatus or interrupt; only status 1 lets
			// the download continue.
			while (confirmStatus == 0 && !interrupted) {
				wait();
			}
		}
		return !interrupted && confirmStatus == 1;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (!interrupted) {
			dispatcher.onProgress(id, values[0], values[1], values[2]);
		}
	}

	@Override
	protected void onPostExecute(Throwable result) {
		if (interrupted) {
			return;
		}
		if (refused) {
			dispatcher.onCancel(id);
		} else if (result == null) {
			dispatcher.onCompleted(id);
		} else {
			dispatcher.onError(id, result);
		}
	}

	private class Dispatcher implements DownloadListener {

		@Override
		public void onStart(String id) {
			for (DownloadListener l : listeners) {
				l.onStart(id);
			}
		}

		@Override
		public void onPending(String id) {
			for (DownloadListener l : listeners) {
				l.onPending(id);
			}
		}

		@Override
		public void onProgress(String id, long existLength, long totalLength, long speed) {
			for (DownloadListener l : listeners) {
				l.onProgress(id, existLength, totalLength, speed);
			}
		}

		@Override
		public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
			boolean ask = false;
			for (DownloadListener l : listeners) {
				try {
					// A listener's RuntimeException is logged and the remaining listeners are
					// still asked, so one failing listener doesn't discard the others' answers.
					ask |= l.onTotalLength(id, context, existLength, totalLength);
				} catch (RuntimeException e) {
					Log.e(TAG, "onTotalLength", e);
				}
			}
			return ask;
		}

		@Override
		public void onCompleted(String id) {
			for (DownloadListener l : listeners) {
				l.onCompleted(id);
			}
		}

		@Override
		public void onCancel(String id) {
			for (DownloadListener l : listeners) {
				l.onCancel(id);
			}
		}

		@Override
		public void onError(String id, Throwable error) {
			for (DownloadListener l : listeners) {
				l.onError(id, error);
			}
		}
	}
}
