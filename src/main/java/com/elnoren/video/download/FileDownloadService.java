/*
 * Downloads videos on daemon threads, resuming from a byte count saved in the download data table,
 * with at most MAX_TASKS running at once. Requests arrive through onStartCommand, which first
 * saves the bean as downloading, or directly through the binder. The tasks map holds the running
 * thread for each video id, and the listeners map holds callbacks for each video id; each map is
 * guarded by its own lock. Each thread saves progress roughly every 500 ms and posts callbacks
 * through handler. On success it marks the video complete, clears its saved length, broadcasts,
 * and then calls onComplete. Requests over the limit are marked waiting and are not queued here.
 */
package com.elnoren.video.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频下载服务：断点续传，最多同时下载 MAX_TASKS 个，进度写入数据库并回调 FileDownloadListener
 */
public class FileDownloadService extends Service {
	/**
	 * With 2 tasks running, a third start request is marked waiting instead of starting.
	 */
	public static final int MAX_TASKS = 2;

	private final FileDownloadBinder binder = new FileDownloadBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Accessed only inside synchronized (tasks). An entry is removed by pause, by cancel, or by
	 * the task's own finally block.
	 */
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();
	/**
	 * Accessed only inside synchronized (listeners). listenersOf hands out copies, so callbacks
	 * can add or remove listeners while the list is being iterated.
	 */
	private final Map<String, List<FileDownloadListener>> listeners = new HashMap<String, List<FileDownloadListener>>();
	private SqliteLocalVideoDao localVideoDao;
	private SqliteDownloadDataDao downloadDataDao;

	@Override
	public void onCreate() {
		super.onCreate();
		localVideoDao = SqliteLocalVideoDao.getInstance(this);
		downloadDataDao = SqliteDownloadDataDao.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** extra "localVideoBean"：开始下载这个视频 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getSerializableExtra("localVideoBean") != null) {
			SSVideoLocalVideoBean bean = (SSVideoLocalVideoBean) intent.getSerializableExtra("localVideoBean");
			bean.setDownloadStatus(FileDownloadView.STATUS_DOWNLOADING);
			// The row is saved with the downloading status before the thread starts, whether or
			// not it already existed.
			if (localVideoDao.exist(bean.getVideoId())) {
				localVideoDao.update(bean);
			} else {
				localVideoDao.insert(bean);
			}
			binder.start(bean, null);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (tasks) {
			for (DownloadTask task : tasks.values()) {
				// Setting stopped makes each loop exit after its current read. Threads are daemons
				// and are not joined.
				task.stopped = true;
			}
			tasks.clear();
		}
		super.onDestroy();
	}

	public class FileDownloadBinder extends Binder {

		/**
		 * The listener is registered before the checks, so it is kept even when the video is
		 * already downloading or the limit is hit. A duplicate video id returns without starting a
		 * second thread.
		 */
		public void start(SSVideoLocalVideoBean bean, FileDownloadListener listener) {
			if (bean == null) {
				return;
			}
			if (listener != null) {
				addDownloadListener(bean.getVideoId(), listener);
			}
			synchronized (tasks) {
				if (tasks.containsKey(bean.getVideoId())) {
					return;
				}
				if (tasks.size() >= MAX_TASKS) {
					// Over the limit, onTaskNumLimit runs right away on the calling thread while
					// the tasks lock is held, not through handler.
					localVideoDao.updateDownloadStatus(bean.getVideoId(), FileDownloadView.STATUS_WAITING);
					for (FileDownloadListener l : listenersOf(bean.getVideoId())) {
						l.onTaskNumLimit(bean.getVideoId());
					}
					return;
				}
				DownloadTask task = new DownloadTask(bean);
				tasks.put(bean.getVideoId(), task);
				task.start();
			}
		}

		public void pause(SSVideoLocalVideoBean bean) {
			if (bean == null) {
				return;
			}
			synchronized (tasks) {
				// The entry is removed at once, so isDownloading turns false and a new start can
				// create a fresh task while the old thread finishes its current read.
				DownloadTask task = tasks.remove(bean.getVideoId());
				if (task != null) {
					task.stopped = true;
				}
			}
		}

		/** 取消下载：停止并删除已下载的部分 */
		public void cancel(SSVideoLocalVideoBean bean) {
			if (bean == null) {
				return;
			}
			pause(bean);
			// The saved length and the partial file are both removed, so a later start begins from
			// byte 0.
			downloadDataDao.delete(bean.getVideoId());
			if (bean.getLocalPath() != null) {
				new File(bean.getLocalPath()).delete();
			}
			synchronized (listeners) {
				// The listeners are dropped, so any callback still posted by the stopping thread
				// finds none.
				listeners.remove(bean.getVideoId());
			}
		}

		public void addDownloadListener(String videoId, FileDownloadListener listener) {
			synchronized (listeners) {
				List<FileDownloadListener> list = listeners.get(videoId);
				if (list == null) {
					list = new ArrayList<FileDownloadListener>();
					listeners.put(videoId, list);
				}
				// The contains check keeps one listener from being called twice per event.
				if (!list.contains(listener)) {
					list.add(listener);
				}
			}
		}

		public void removeDownloadListener(String videoId, FileDownloadListener listener) {
			synchronized (listeners) {
				List<FileDownloadListener> list = listeners.get(videoId);
				if (list != null) {
					list.remove(listener);
				}
			}
		}

		public boolean isDownloading(String videoId) {
			synchronized (tasks) {
				return tasks.containsKey(videoId);
			}
		}
	}

	private List<FileDownloadListener> listenersOf(String videoId) {
		synchronized (listeners) {
			List<FileDownloadListener> list = listeners.get(videoId);
			return list == null ? new ArrayList<FileDownloadListener>() : new ArrayList<FileDownloadListener>(list);
		}
	}

	private class DownloadTask extends Thread {
		private final SSVideoLocalVideoBean bean;
		volatile boolean stopped;

		DownloadTask(SSVideoLocalVideoBean bean) {
			super("video-download-" + bean.getVideoId());
			setDaemon(true);
			this.bean = bean;
		}

		@Override
		public void run() {
			final String videoId = bean.getVideoId();
			HttpURLConnection conn = null;
			RandomAccessFile out = null;
			boolean ok = false;
			try {
				File file = new File(bean.getLocalPath());
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				// Resumes from the smaller of the file size and the saved count. For example, a
				// 5,000,000-byte file with 4,800,000 saved resumes at 4,800,000, and setLength
				// below truncates the 200,000 extra bytes. The int cast caps supported sizes below
				// 2 GB.
				int exist = (int) Math.min(file.exists() ? file.length() : 0, downloadDataDao.getExistLength(videoId));
				conn = (HttpURLConnection) new URL(bean.getRemoteUrl()).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (exist > 0) {
					conn.setRequestProperty("Range", "bytes=" + exist + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				// A 200 response means the server ignored the Range header and is sending the
				// whole file, so writing restarts at 0 and setLength clears the old bytes.
				if (code == HttpURLConnection.HTTP_OK) {
					exist = 0;
				}
				// For a 206 response the content length counts only the remaining bytes. For
				// example, 4,800,000 already stored plus 5,200,000 remaining gives a total of
				// 10,000,000.
				final int total = exist + conn.getContentLength();
				localVideoDao.updateFileLength(videoId, total);
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (FileDownloadListener l : listenersOf(videoId)) {
							l.onFileLength(videoId, total);
						}
					}
				});
				out = new RandomAccessFile(file, "rw");
				out.setLength(exist);
				out.seek(exist);
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[16 * 1024];
				int n;
				// Starting at 0 makes the first chunk always save and report progress.
				long lastReport = 0;
				// stopped is checked before each read, while the read itself can block for up to
				// the 20-second read timeout.
				while (!stopped && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					exist += n;
					long now = System.currentTimeMillis();
					if (now - lastReport > 500) {
						lastReport = now;
						downloadDataDao.saveExistLength(videoId, exist);
						final int progress = exist;
						handler.post(new Runnable() {
							@Override
							public void run() {
								for (FileDownloadListener l : listenersOf(videoId)) {
									l.onProgress(videoId, progress, total);
								}
							}
						});
					}
				}
				// The exact count is saved when the loop ends, so a paused download resumes
				// exactly where it stopped.
				downloadDataDao.saveExistLength(videoId, exist);
				// ok is true only when the stream reached its end without a stop.
				ok = !stopped;
				if (ok) {
					// 先记下完成，再移出任务表：否则列表刷新时会把它当作未在下载而重新开始
					localVideoDao.updateDownloadStatus(videoId, FileDownloadView.STATUS_COMPLETE);
					downloadDataDao.delete(videoId);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Failures that follow a pause or cancel are not reported as errors.
				if (!stopped) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							for (FileDownloadListener l : listenersOf(videoId)) {
								l.onError(videoId);
							}
						}
					});
				}
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				synchronized (tasks) {
					// The entry is removed only if it is still this thread. This keeps a newer
					// task for the same id, started after a pause, from being dropped.
					if (tasks.get(videoId) == this) {
						tasks.remove(videoId);
					}
				}
			}
			if (ok) {
				// 通知下载完成（VideoBradcastReceiver 记入统计）
				Intent done = new Intent(com.elnoren.video.util.VideoModuleConfig.ACTION_DOWNLAOD_VIDEO);
				done.putExtra("videoId", videoId);
				done.putExtra("module", bean.getModuleId());
				sendBroadcast(done);
				handler.post(new Runnable() {
					@Override
					public void run() {
						for (FileDownloadListener l : listenersOf(videoId)) {
							l.onComplete(videoId);
						}
					}
				});
			}
		}
	}
}
