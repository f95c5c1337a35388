/*
 * Keeps the shelf database, the book object and the system notifications in step with one book's
 * download, acting as the listener the download service calls back. onStart/onPending make sure
 * the book is on the shelf and refresh a single shared "downloading" notification, while
 * onCompleted, onCancel and onError set the book's completed flag and post a per-book finished or
 * error notification keyed by the book's hash. sendNotification rebuilds the shared notification
 * from the manager's current downloading-task count, so every state change calls it to refresh or
 * remove that notification. onTotalLength may open a confirmation dialog whose answer is written
 * back to the task asynchronously.
 */
package com.elnoren.download.book;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.elnoren.core.Res;
import com.gartetor.util.StringUtil;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.util.DownloadConfig;
import com.gartetor.util.NetUtil;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;

public final class BookDownloadListenerDefault extends DownloadListenerImpl {
	private Context context;
	private Book book;
	private IShelfDao shelfDao;
	
	private final static int ITEM_BOOKSHELF = 1;
	/**
	 * Fixed id of the shared "downloading" notification; per-book finished notifications use
	 * book.hashCode() instead.
	 */
	private final static int BOOK_DOWNLOAD_NOTIFY_FLAG = -15;
	
	public BookDownloadListenerDefault(Context context, Book book, IShelfDao shelfDao){
		this.context = context;
		this.book = book;
		this.shelfDao = shelfDao;
	}

	@Override
	public void onStart(String id) {
		// 如果数据库内不存在，则添加
		if (!shelfDao.isExist(book.ssid))
			shelfDao.insert(book);
		// 发送下载通知
		sendNotification();
		// 下载即使没有完成，如果返回书架，则需要取消掉完成通知
		cancelNotification(book.hashCode());
	}

	@Override
	public void onCancel(String id) {
		// 更新状态置为已取消
		shelfDao.updateCompletedFlag(book.ssid, 2);
		// The in-memory book is updated as well as the database row, so callers holding the same
		// Book see the cancelled state (2) without reloading.
		book.completed = 2;
		// 取消掉当前下载通知
		sendNotification();
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed) {
	}

	@Override
	public void onCompleted(String id) {
		// 更新状态为已完成
		book.completed = 1;
		shelfDao.updateCompletedFlag(book.ssid);
		// 发送完成通知
		sendFinishedNotification(book, false);
		// 取消掉当前下载通知
		sendNotification();
	}

	@Override
	public void onError(String id, Throwable error) {
		// A file already on disk counts as a successful download; any other error marks the book
		// cancelled and then posts the error notification.
		if (error instanceof FileAlreadyExistException) {
			onCompleted(id);
		} else {
			onCancel(id);
			sendFinishedNotification(book, true);
		}
	}

	@Override
	public void onPending(String id) {
		onStart(id);
	}

	@Override
	public int hashCode() {
		// The listener's hash follows the book, the same value used as the book's
		// finished-notification id.
		return book.hashCode();
	}
	
	@Override
	public boolean onTotalLength(final String id, Context context, long existLength, long totalLength) {
		boolean showDlg = false;
		String title = "";
		// Setting 3 asks before every download; setting 1 asks only on a mobile network; any other
		// value never asks and returns false.
		if (DownloadConfig.confirmDownloadNetType == 3){
			title = "下载《%s》将耗费您%s流量，是否继续？";
			showDlg = true;
		}else if (NetUtil.isMobileNetwork(context) && DownloadConfig.confirmDownloadNetType == 1){
			title = "您使用的是手机移动网络，下载《%s》将耗费您%s流量，是否继续？";
			showDlg = true;
		}
		if (showDlg){
			// Bytes still to fetch, e.g. total 3,145,728 with 1,048,576 already present gives
			// 2,097,152, shown as "2.0M".
			String useByte = formate(totalLength - existLength);
			AlertDialog dlg = new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(String.format(title, book.title, useByte))
					.setPositiveButton("是", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setTaskConfirmStatus(id, 1);
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							setTaskConfirmStatus(id, 2);
						}
					}).create();
			// A system-alert window type lets the dialog show from the given context even when
			// that context is not an activity.
			dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dlg.show();
		}
		// True means the answer arrives later through setTaskConfirmStatus: 1 for yes, 2 for no.
		return showDlg;
	}
	
	private void setTaskConfirmStatus(String taskId, int status){
		DownloadTask task = DownloadManager.getDownloadTask(taskId);
		// The task may have ended or been removed before the user answers; the answer is then
		// dropped.
		if (task != null)
			task.setConfirmStatus(status);
	}
	
	public String formate(long byteCount){
		// Whole units plus one truncated decimal: 500 gives "500b", 2,560 gives "2." +
		// (512*10/1024 = 5) + "k" = "2.5k", and 1,572,864 gives "1.5M".
		return byteCount/1024 > 0 ? (byteCount/(1024*1024) > 0 ? (byteCount/(1024*1024) + "." + (byteCount%(1024*1024)*10/(1024*1024)) + "M"):(byteCount/(1024) + "." + (byteCount%(1024)*10/(1024)) + "k")):(byteCount+"b");
	}
	
	private synchronized void sendNotification() {
		int taskCount = DownloadManager.getDownloadingTaskCount();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (taskCount > 0) {
			Notification notification = new Notification(
					Res.getResourceId(context, "drawable", "book_dl_notify"),
					null, 0);
			notification.flags |= Notification.FLAG_NO_CLEAR;

			String contentTitle = context.getString(Res.getResourceId(context, "string", "dl_notify_title"));
			String contentText = StringUtil.format(context.getString(Res.getResourceId(context, "string", "dl_notify_msg")),
					taskCount);

			Intent intent = wrapIntent(context, ITEM_BOOKSHELF, null, false);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The badge number appears only for two or more tasks; 0 hides it for a single
			// download.
			notification.number = taskCount > 1 ? taskCount : 0;
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);
			// Re-notifying with the same id replaces the existing notification instead of stacking
			// new ones.
			notificationManager.notify(BOOK_DOWNLOAD_NOTIFY_FLAG, notification);
		} else {
			notificationManager.cancel(BOOK_DOWNLOAD_NOTIFY_FLAG);
		}

	}

	private void sendFinishedNotification(Book book, boolean isError) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification();
		// Unlike the ongoing download notification, this one goes away when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		String contentTitle = context.getString(Res.getResourceId(context, "string", "dl_notify_title"));
		String contentText = "";
		Intent intent = new Intent();
		if (isError) {
			notification.icon = Res.getResourceId(context, "drawable", "book_dl_error");
			notification.when = 0;
			contentText = StringUtil.format(context.getString(Res.getResourceId(context, "string", "dl_notify_error")),
					book.title);
			intent = wrapIntent(context, ITEM_BOOKSHELF, null, false);
		} else {
			notification.icon = Res.getResourceId(context, "drawable", "book_dl_complete");
			contentText = StringUtil.format(context.getString(Res.getResourceId(context, "string", "dl_notify_complete")),
					book.title);
			// 发送给系统信息，通知打开文件
			book.fromType = 0;
			intent = Util.getOpenIntent(true, context, book);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// One finished notification per book: a later result for the same book replaces the
		// earlier one.
		notificationManager.notify(book.hashCode(), notification);
	}
	
	private static Intent wrapIntent(Context context, int itemId, Intent data, boolean disableAnim){
		Intent intent = new Intent();
		// The host activity reads "activity" to choose the screen (here the bookshelf),
		// "activity_data" as an optional nested intent, and "disable_anim".
		intent.putExtra("activity", itemId);
		if (data != null)
			intent.putExtra("activity_data", data);
		intent.putExtra("disable_anim", disableAnim);
		intent.setAction(ConstantModule.HostActivityAction);
		return intent;
	}
	
	private void cancelNotification(int id) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
}
