/*
 * Listener whose every callback does nothing, for subclasses to override only the events they
 * need.
 */
package com.elnoren.download;

import android.content.Context;

public class DownloadListenerImpl implements DownloadListener {

	@Override
	public void onStart(String id) {
	}

	@Override
	public void onPending(String id) {
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed) {
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
		// False never asks for confirmation, so a download whose listeners all answer this way
		// continues at once.
		return false;
	}

	@Override
	public void onCompleted(String id) {
	}

	@Override
	public void onCancel(String id) {
	}

	@Override
	public void onError(String id, Throwable error) {
	}
}
