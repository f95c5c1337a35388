/*
 * Android Service that runs upload tasks through one UploadManager created in onCreate. A start
 * Intent carrying an UploadFileInfo under EXTRA_UPLOAD_FILE_INFO queues that file, with a
 * BookUploadListenerDefault built on the shared SqliteUploadingDao. Bound clients use UploadBinder
 * to add, cancel, delete and watch tasks. onDestroy calls UploadManager.stopAllTask before the
 * service goes away.
 */
package com.elnoren.upload.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.upload.UploadManager;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.upload.book.BookUploadListenerDefault;

/**
 * 上传服务(以ConstantModule.BookUploadManagerAction绑定或启动)：
 * 启动时若带有EXTRA_UPLOAD_FILE_INFO，则把该文件加入上传队列；绑定后通过UploadBinder管理上传任务。
 * 服务销毁时停止全部上传。
 */
public class UploadService extends Service {

	public static final String EXTRA_UPLOAD_FILE_INFO = "uploadFileInfo";

	private UploadManager uploadManager;
	private UploadBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		uploadManager = new UploadManager(this);
		// The binder must exist before onStartCommand, which adds tasks through it.
		binder = new UploadBinder();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			UploadFileInfo fileInfo = (UploadFileInfo) intent.getSerializableExtra(EXTRA_UPLOAD_FILE_INFO);
			if (fileInfo != null) {
				binder.addTask(fileInfo,
						new BookUploadListenerDefault(this, fileInfo, SqliteUploadingDao.getInstance(this)));
			}
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service to
		// redeliver this Intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		UploadManager.stopAllTask();
		super.onDestroy();
	}

	public class UploadBinder extends Binder {

		/**
		 * The only binder call that uses this service's UploadManager instance; the other binder
		 * calls go to static UploadManager methods.
		 */
		public void addTask(UploadFileInfo fileInfo, DownloadListener... listeners) {
			uploadManager.addTask(fileInfo, listeners);
		}

		public void cancelTask(String taskId) {
			UploadManager.cancelTask(taskId);
		}

		public void deleteTask(String taskId) {
			UploadManager.deleteTask(taskId);
		}

		public boolean isRunningTask(String taskId) {
			return UploadManager.hasRunningTask(taskId);
		}

		public void addListener(String taskId, DownloadListener listener) {
			UploadManager.addListener(taskId, listener);
		}

		public void removeListener(String taskId, DownloadListener listener) {
			UploadManager.removeListener(taskId, listener);
		}
	}
}
