/*
 * Keeps every task in one of two static collections shared by all instances and guarded by the
 * DownloadManager class lock: a running list that never exceeds three and a FIFO queue of waiting
 * tasks. addTask stores the task's file info in SQLite and starts the task or reports it pending;
 * when a task completes, fails or is cancelled, its ManagerListener takes it out and starts the
 * next queued one. cancelTask keeps the partial temp file and row for resuming, while deleteTask
 * removes both.
 */
package com.elnoren.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elnoren.download.entity.DownloadFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

/**
 * 下载管理器：创建下载任务，排队并限制同时下载的任务数，开始、取消、删除任务；
 * 记录每个任务的下载信息（SQLite），以便显示未完成任务的进度。
 */
public class DownloadManager {
	private static final String TAG = DownloadManager.class.getSimpleName();

	/** 正在下载的任务 */
	private static final List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();

	/** 等待下载的任务队列 */
	private static final Queue<DownloadTask> taskQueue = new LinkedList<DownloadTask>();

	/** 最大任务数 */
	private static final int MAX_TASK_COUNT = 100;

	/** 最大同时下载线程数 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;

	/**
	 * Set by each constructor and used by the static deleteTask path for tasks no longer in
	 * memory; until a manager has been constructed that path does nothing.
	 */
	private static Context appContext;
	private static InfoDbHelper dbHelper;

	private final Context mContext;

	public DownloadManager(Context context) {
		mContext = context;
		appContext = context.getApplicationContext();
	}

	public void addTask(String id, String url, String path, HttpClient httpClient, DownloadListener... listeners) {
		addTask(id, url, path, httpClient, null, listeners);
	}

	public void addTask(String id, String url, String path, Header[] headers, DownloadListener... listeners) {
		addTask(id, url, path, null, headers, listeners);
	}

	/**
	 * A duplicate id is dropped silently and a full list (running plus queued reaching 100) only
	 * shows a toast, so the caller's listeners get no event in either case.
	 */
	private void addTask(String id, String url, String path, HttpClient httpClient, Header[] headers,
			DownloadListener... listeners) {
		synchronized (DownloadManager.class) {
			if (hasTask(id)) {
				return;
			}
			if (getTotalTaskCount() >= MAX_TASK_COUNT) {
				Toast.makeText(mContext, "任务列表已满", Toast.LENGTH_SHORT).show();
				return;
			}
			DownloadTask task = new DownloadTask(mContext, id, url, path, httpClient, headers);
			// ManagerListener is added before the caller's listeners, so on completion, error or
			// cancel the task is already out of the running list and the next one started by the
			// time those listeners run.
			task.addListener(new ManagerListener());
			if (listeners != null) {
				for (DownloadListener l : listeners) {
					task.addListener(l);
				}
			}
			DownloadFileInfo info = task.getDownloadFileInfo();
			DownloadFileInfo old = loadFileInfo(mContext, id);
			// The stored total is reused only for the same URL, so a resumed task shows its total
			// before any request; existLen already comes from the temp file's size in the task
			// constructor.
			if (old != null && url != null && url.equals(old.getUrl())) {
				info.setTotalLen(old.getTotalLen());
			}
			// Saved before queuing, so a row exists even for a task that is still waiting.
			saveFileInfo(mContext, info);

			taskQueue.offer(task);
			Log.i(TAG, "addTask " + id + " " + url);
			// With three running, a fourth task stays queued and its listeners get onPending;
			// below three, startTask takes the head of the queue.
			if (downloadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
				startTask();
			} else {
				task.getListeners().onPending(id);
			}
		}
	}

	/**
	 * The oldest waiting task starts first; THREAD_POOL_EXECUTOR lets the running tasks download
	 * in parallel instead of one after another.
	 */
	private static synchronized void startTask() {
		DownloadTask task = taskQueue.poll();
		if (task != null) {
			downloadingTasks.add(task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public static synchronized boolean hasTask(String taskId) {
		return getDownloadTask(taskId) != null;
	}

	public static synchronized boolean hasRunningTask(String taskId) {
		return find(downloadingTasks, taskId) != null;
	}

	public static synchronized boolean hasPendingTask(String taskId) {
		return find(taskQueue, taskId) != null;
	}

	public static synchronized DownloadTask getDownloadTask(String taskId) {
		DownloadTask task = find(downloadingTasks, taskId);
		if (task == null) {
			task = find(taskQueue, taskId);
		}
		return task;
	}

	private static DownloadTask find(Collection<DownloadTask> tasks, String taskId) {
		for (DownloadTask t : tasks) {
			if (t.getId().equals(taskId)) {
				return t;
			}
		}
		return null;
	}

	public static synchronized int getDownloadingTaskCount() {
		return downloadingTasks.size();
	}

	public static synchronized int getTotalTaskCount() {
		return downloadingTasks.size() + taskQueue.size();
	}

	/** 停止任务并通知监听器 onCancel；已下载的部分保留，可续传 */
	public static synchronized void cancelTask(String taskId) {
		stop(taskId, false);
	}

	/** 停止任务并删除已下载的临时文件和下载记录 */
	public static synchronized void deleteTask(String taskId) {
		// When no task with this id is in memory, the temp file is found through the path stored
		// in the database and the row is deleted.
		if (!stop(taskId, true) && appContext != null) {
			DownloadFileInfo info = loadFileInfo(appContext, taskId);
			if (info != null && info.getFilePath() != null) {
				new File(info.getFilePath() + DownloadTask.TEMP_SUFFIX).delete();
			}
			deleteFileInfo(appContext, taskId);
		}
	}

	/**
	 * Returns false when the id is neither running nor queued. A running task deletes its own temp
	 * file and row in doInBackground once it sees interrupt(true); a queued task never runs, so
	 * that deletion happens here.
	 */
	private static boolean stop(String taskId, boolean delete) {
		DownloadTask task = getDownloadTask(taskId);
		if (task == null) {
			return false;
		}
		boolean running = downloadingTasks.remove(task);
		taskQueue.remove(task);
		task.interrupt(delete);
		if (!running) {
			// 尚未开始的任务由这里处理记录
			if (delete) {
				new File(task.getDownloadFileInfo().getFilePath() + DownloadTask.TEMP_SUFFIX).delete();
				deleteFileInfo(appContext, taskId);
			}
		}
		// onCancel also reaches ManagerListener, but the task was already removed above, so its
		// finish does nothing; the freed slot is refilled by the startTask below instead. Removing
		// the listeners afterwards keeps any later event of this task from reaching them.
		task.getListeners().onCancel(taskId);
		task.removeAllListeners();
		if (running) {
			startTask();
		}
		return true;
	}

	/** 停止全部任务（服务退出时），不删除已下载部分 */
	public static synchronized void stopAllTask() {
		// Copied before both collections are cleared, so ManagerListener.finish finds nothing and
		// no queued task starts; running tasks save their row with the bytes so far when
		// doInBackground ends, queued ones keep the row saved by addTask.
		List<DownloadTask> all = new ArrayList<DownloadTask>(downloadingTasks);
		all.addAll(taskQueue);
		taskQueue.clear();
		downloadingTasks.clear();
		for (DownloadTask task : all) {
			task.interrupt(false);
			task.getListeners().onCancel(task.getId());
			task.removeAllListeners();
		}
	}

	public static synchronized void addListener(String taskId, DownloadListener listener) {
		DownloadTask task = getDownloadTask(taskId);
		if (task != null) {
			task.addListener(listener);
		}
	}

	public static synchronized void removeListener(String taskId, DownloadListener listener) {
		DownloadTask task = getDownloadTask(taskId);
		if (task != null) {
			task.removeListener(listener);
		}
	}

	/**
	 * 任务的下载信息：进行中的任务取其当前值，否则取记录的值；都没有时返回只含id的空信息。
	 */
	public static DownloadFileInfo getDownloadFileInfo(Context context, String taskId) {
		DownloadTask task = getDownloadTask(taskId);
		if (task != null) {
			// For a task in memory this is the live object the download thread keeps updating, not
			// a copy.
			return task.getDownloadFileInfo();
		}
		DownloadFileInfo info = loadFileInfo(context, taskId);
		if (info == null) {
			info = new DownloadFileInfo();
			info.setId(taskId);
		}
		return info;
	}

	/** 任务结束后从队列中移除并启动下一个任务 */
	private static class ManagerListener extends DownloadListenerImpl {

		/**
		 * Takes the task out of whichever collection still holds it; a slot is refilled only if
		 * the task was running.
		 */
		private void finish(String taskId) {
			synchronized (DownloadManager.class) {
				DownloadTask task = find(downloadingTasks, taskId);
				if (task != null) {
					downloadingTasks.remove(task);
					startTask();
				} else {
					task = find(taskQueue, taskId);
					if (task != null) {
						taskQueue.remove(task);
					}
				}
			}
		}

		@Override
		public void onCompleted(String id) {
			finish(id);
		}

		@Override
		public void onCancel(String id) {
			finish(id);
		}

		@Override
		public void onError(String id, Throwable error) {
			finish(id);
		}
	}

	/**
	 * The helper is built once, from the application context, under its own lock, and shared by
	 * every caller.
	 */
	private static SQLiteDatabase db(Context context) {
		synchronized (InfoDbHelper.class) {
			if (dbHelper == null) {
				dbHelper = new InfoDbHelper(context.getApplicationContext());
			}
			return dbHelper.getWritableDatabase();
		}
	}

	static void saveFileInfo(Context context, DownloadFileInfo info) {
		ContentValues values = new ContentValues();
		values.put("id", info.getId());
		values.put("url", info.getUrl());
		values.put("path", info.getFilePath());
		values.put("existLen", info.getExistLen());
		values.put("totalLen", info.getTotalLen());
		// id is the primary key, so saving again replaces the earlier row for that task.
		db(context).insertWithOnConflict(InfoDbHelper.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static DownloadFileInfo loadFileInfo(Context context, String id) {
		Cursor c = db(context).query(InfoDbHelper.TABLE, new String[] { "url", "path", "existLen", "totalLen" },
				"id = ?", new String[] { id }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			DownloadFileInfo info = new DownloadFileInfo();
			info.setId(id);
			info.setUrl(c.getString(0));
			info.setFilePath(c.getString(1));
			info.setExistLen(c.getLong(2));
			info.setTotalLen(c.getLong(3));
			return info;
		} finally {
			c.close();
		}
	}

	static void deleteFileInfo(Context context, String id) {
		db(context).delete(InfoDbHelper.TABLE, "id = ?", new String[] { id });
	}

	private static class InfoDbHelper extends SQLiteOpenHelper {
		static final String TABLE = "t_downloading";

		InfoDbHelper(Context context) {
			super(context, "downloading.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (id TEXT PRIMARY KEY, url TEXT, path TEXT, existLen INTEGER, totalLen INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change discards all stored progress rather than migrating it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
