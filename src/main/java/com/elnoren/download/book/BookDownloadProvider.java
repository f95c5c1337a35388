/*
 * Exposes the bound download service to book screens: once onServiceConnected stores the binder,
 * the add, cancel, delete and listener calls forward to it. Each addTask variant wraps the book in
 * a BookDownloadListenerDefault, uses book.ssid as the task id, book.pdzUrl as the source and the
 * book's local file path as the destination. The variants differ only in how the request is made:
 * a client built from an agent name and credentials, a caller-supplied HttpClient, or extra
 * headers. Cover images are downloaded separately, with a map of running cover tasks keyed by task
 * id.
 */
package com.elnoren.download.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.DownloadListenerImpl;
import com.elnoren.download.SimpleDownloadTask;
import com.elnoren.download.error.FileAlreadyExistException;
import com.elnoren.download.service.DownloadService;
import com.elnoren.download.util.MyIntents;
import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.util.Util;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import com.elnoren.http.AbsServiceProvider;
import org.apache.http.Header;
import org.apache.http.client.HttpClient;

public class BookDownloadProvider extends AbsServiceProvider{
	/**
	 * Null until the service connects; every forwarding method needs it set first.
	 */
	private DownloadService.DownloadBinder downloadBinder;
	/**
	 * Cover downloads in progress, keyed by the caller's task id so a second request for the same
	 * id is ignored until the first finishes or fails.
	 */
	private Map<String, SimpleDownloadTask> downloadCoverTasks = new HashMap<String, SimpleDownloadTask>();

	@Override
	protected String getAction() {
		return ConstantModule.BookDownloadManagerAction;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		downloadBinder = (DownloadService.DownloadBinder) service;
	}
	
	public void addTask(Book book, IShelfDao shelfDao, DownloadListener downloadListener, String agentName, String userName, String userPassword){
		BookDownloadListenerDefault bookDownloadListener = new BookDownloadListenerDefault(context, book, shelfDao);
		downloadBinder.addTask(book.ssid, book.pdzUrl, Util.getBookFile(book).getAbsolutePath(), OpdsDefaultHttpClient.getInstance(agentName, userName, userPassword, book.pdzUrl), bookDownloadListener, downloadListener);
	}
	
	public void addTask(Book book, IShelfDao shelfDao, DownloadListener downloadListener){
		// Passes null agent name and credentials to the client factory used by the full variant.
		addTask(book, shelfDao, downloadListener, null, null, null);
	}

	public void addTask(Book book, IShelfDao shelfDao, HttpClient httpClient, DownloadListener downloadListener){
		BookDownloadListenerDefault bookDownloadListener = new BookDownloadListenerDefault(context, book, shelfDao);
		downloadBinder.addTask(book.ssid, book.pdzUrl, Util.getBookFile(book).getAbsolutePath(), httpClient, bookDownloadListener, downloadListener);
	}
	
	public void addTask(Book book, IShelfDao shelfDao, Header[] header, DownloadListener downloadListener){
		BookDownloadListenerDefault bookDownloadListener = new BookDownloadListenerDefault(context, book, shelfDao);
		downloadBinder.addTask(book.ssid, book.pdzUrl, Util.getBookFile(book).getAbsolutePath(), header, bookDownloadListener, downloadListener);
	}
	
	public void cancelTask(String taskId){
		downloadBinder.cancelTask(taskId);
	}
	
	public void deleteTask(String taskId){
		downloadBinder.deleteTask(taskId);
	}
	
	/**
	 * 判断当前任务是否正在执行。
	 */
	public boolean isRunningTask(String taskId){
		return downloadBinder.isRunningTask(taskId);
	}
	
	public void removeListener(String taskId, DownloadListener listener){
		downloadBinder.removeListener(taskId, listener);
	}
	
	public void addListener(final String taskId, DownloadListener listener){
		downloadBinder.addListener(taskId, listener);
	}

	public void downloadCover(final Context context, final String taskId, String coverUrl, String coverPath) {
		try {
			// A request for an id already in the map is a no-op, so repeated calls during one
			// download start nothing new.
			if (!downloadCoverTasks.containsKey(taskId)) {
				SimpleDownloadTask coverTask = new SimpleDownloadTask(context, coverUrl, coverPath);
				coverTask.addListener(new DownloadListenerImpl() {
					
					@Override
					public void onCompleted(String id) {
						// Broadcasts the finished cover with the caller's task id (not the cover
						// task's own id) so receivers can match it to the book.
						Intent intent = new Intent(MyIntents.ACTION_COVER_FINISHED);
						intent.putExtra("id", taskId);
						context.sendBroadcast(intent);
						downloadCoverTasks.remove(taskId);
					}
					
					@Override
					public void onError(String id, Throwable error) {
						// A cover already on disk still triggers the finished broadcast; other
						// errors only clear the entry so a later call can retry.
						if (error instanceof FileAlreadyExistException) {
							onCompleted(id);
						}
						downloadCoverTasks.remove(taskId);
					}
				});
				// The entry is stored before execute so that a completion or error callback always
				// has an entry to remove.
				downloadCoverTasks.put(taskId, coverTask);
				coverTask.execute();
			}
		} catch (MalformedURLException e) {
			// A malformed cover URL is only logged; nothing is added to the map, so the next call
			// tries again.
			e.printStackTrace();
		}

	}
}
