/*
 * Reacts to the end of one upload task. Every terminal callback deletes the task's row from the
 * uploading store by its id and broadcasts the outcome, while completion and error also show a
 * toast naming the file's title. The broadcast carries the id as upid and a success flag that is
 * true only when it comes from onCompleted; a cancel shows no toast.
 */
package com.gartetor.upload.book;

import android.content.Context;
import android.content.Intent;

import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.upload.dao.SqliteUploadingDao;
import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.util.ToastManager;
import com.superlib.R;

/**
 * 上传任务的默认监听器：上传结束(完成、出错或取消)后从正在上传的记录中删除，提示结果，
 * 并发出广播UploadBroadcastAction，让上传页刷新上传记录。
 */
public class BookUploadListenerDefault extends DownloadListenerImpl {

	public static final String UploadBroadcastAction = "com.superlib.upload.finished";

	private Context context;
	private UploadFileInfo fileInfo;
	private SqliteUploadingDao uploadingDao;

	public BookUploadListenerDefault(Context context, UploadFileInfo fileInfo, SqliteUploadingDao uploadingDao) {
		this.context = context;
		this.fileInfo = fileInfo;
		this.uploadingDao = uploadingDao;
	}

	@Override
	public void onCompleted(String id) {
		uploadingDao.delete(id);
		ToastManager.showTextToast(context, context.getString(R.string.upload_success, fileInfo.getTitle()));
		sendUploadBroadcast(id, true);
	}

	@Override
	public void onError(String id, Throwable error) {
		uploadingDao.delete(id);
		ToastManager.showTextToast(context, context.getString(R.string.upload_failed, fileInfo.getTitle()));
		sendUploadBroadcast(id, false);
	}

	@Override
	public void onCancel(String id) {
		uploadingDao.delete(id);
		sendUploadBroadcast(id, false);
	}

	private void sendUploadBroadcast(String id, boolean success) {
		Intent intent = new Intent(UploadBroadcastAction);
		// Limiting the intent to this app's package keeps the broadcast away from other apps'
		// receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra("upid", id);
		intent.putExtra("success", success);
		context.sendBroadcast(intent);
	}
}
