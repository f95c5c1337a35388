/*
 * Starts at most one image download per URL at a time. Running tasks are kept in a map keyed by
 * URL. A new request for a URL already in the map is ignored, along with its listener. The entry
 * is removed when the task finishes or when removeDownloadTask cancels it. A wrapper listener
 * forwards the start, progress and finish events to the caller's optional listener.
 */
package com.gartetor.imagecache;

import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *图片下载管理器
 * 下载模块
 */
public class ImageDownloadManager {
	
	private static final String TAG = ImageDownloadManager.class.getSimpleName();

	private static ImageDownloadManager instance;
	
	/**
	 * 下载中的队列
	 */
	private static Map<String, WebImgDownlaodTask> downloadingImageUrl;
	
	private ImageDownloadManager() {
		downloadingImageUrl = new HashMap<String, WebImgDownlaodTask>();
	}
	
	public static ImageDownloadManager getInstance() {
		
		if (instance == null) {
			instance = new ImageDownloadManager();
		}
		
		return instance;
	}
	
	/**
	 * 添加下载任务
	 * @param url 下载地址
	 * @param path 本地存储地址
	 */
	public void addDownloadTask(final String url, final String path) {
		addDownloadTask(url, path, null);
	}
	
	/**
	 * 添加下载任务
	 * @param url 下载地址
	 * @param path 本地存储地址
	 * @param listener @see AsyncTaskListener
	 */
	public void addDownloadTask(final String url, final String path, final AsyncTaskListener listener) {
		WebImgDownlaodTask downloading = downloadingImageUrl.get(url);
		
		if (downloading == null) {
			L.i(TAG,"addDownloadTask " + url);
			// When no path is given, the storage location is derived from the URL by PathUtil.
			String localPath = path == null ? PathUtil.getImageLocalPath(url) : path;
			 WebImgDownlaodTask downlaodTask = new WebImgDownlaodTask();
			 downlaodTask.setAsyncTaskListener(new AsyncTaskListener() {
				
				@Override
				public void onUpdateProgress(Object result) {
					if (listener != null) {
						listener.onUpdateProgress(result);
					}
				}
				
				@Override
				public void onPreExecute() {
					if (listener != null) {
						listener.onPreExecute();
					}
				}
				
				@Override
				public void onPostExecute(Object result) {
					if (listener != null) {
						listener.onPostExecute(result);
					}
					// Removing the URL after completion lets a later request download it again.
					downloadingImageUrl.remove(url);
				}
			});
			downlaodTask.execute(url, localPath);
			downloadingImageUrl.put(url, downlaodTask);
		}
	}
	
	/**
	 * 取消下载任务
	 */
	public void removeDownloadTask(final String url) {
		L.i(TAG,"removeDownloadTask " + url);
		WebImgDownlaodTask downlaodTask = downloadingImageUrl.remove(url);
		if (downlaodTask != null) {
			if (!downlaodTask.isCancelled()) {
				downlaodTask.cancel(true);
			}
			// Clearing the listener means the wrapper, and through it the caller's listener, can
			// no longer be reached through this task.
			downlaodTask.setAsyncTaskListener(null);
		}
	}
	
}
