/*
 * Callbacks registered with FileDownloadService for a video id; the service posts all but
 * onTaskNumLimit to the main thread.
 */
package com.elnoren.video.download;

/**
 * 视频下载的进度回调（在主线程调用）
 */
public interface FileDownloadListener {

	/** 得知文件总长度 */
	void onFileLength(String videoId, int fileLength);

	void onProgress(String videoId, int existLength, int totalLength);

	void onComplete(String videoId);

	void onError(String videoId);

	/** 同时下载的任务已满，本任务进入等待 */
	void onTaskNumLimit(String videoId);
}
