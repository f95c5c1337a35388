/*
 * Callbacks a download reports about one task, each tagged with the task's id: start or pending,
 * progress, total length, then completion, cancellation or error.
 */
package com.elnoren.download;

import android.content.Context;

public interface DownloadListener {

	void onStart(String id);

	void onPending(String id);

	void onProgress(String id, long existLength, long totalLength, long speed);

	/**
	 * 得到文件总长度后调用。返回true表示需要等待用户确认（DownloadTask.setConfirmStatus）后再下载。
	 */
	boolean onTotalLength(String id, Context context, long existLength, long totalLength);

	void onCompleted(String id);

	void onCancel(String id);

	void onError(String id, Throwable error);
}
