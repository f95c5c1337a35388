/*
 * Fans each event out to every registered listener in the order they were added; onTotalLength
 * combines their answers so the caller waits if any one asks to.
 */
package com.elnoren.download;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把一个任务的事件转发给多个监听器。
 */
public class DownloadListenerProxy implements DownloadListener {

	/**
	 * Copy-on-write, so a listener added or removed while an event is being dispatched doesn't
	 * disturb the loop in progress, which still walks the old list.
	 */
	private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

	public void add(DownloadListener listener) {
		// Null and a listener already present (by equals) are ignored, so each listener receives
		// each event once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void remove(DownloadListener listener) {
		listeners.remove(listener);
	}

	public void removeAll() {
		listeners.clear();
	}

	@Override
	public void onStart(String id) {
		for (DownloadListener l : listeners) {
			l.onStart(id);
		}
	}

	@Override
	public void onPending(String id) {
		for (DownloadListener l : listeners) {
			l.onPending(id);
		}
	}

	@Override
	public void onProgress(String id, long existLength, long totalLength, long speed) {
		for (DownloadListener l : listeners) {
			l.onProgress(id, existLength, totalLength, speed);
		}
	}

	@Override
	public boolean onTotalLength(String id, Context context, long existLength, long totalLength) {
		boolean wait = false;
		for (DownloadListener l : listeners) {
			// Non-short-circuit |=, so every listener still gets the call after one has returned
			// true; answers false, true, false give true.
			wait |= l.onTotalLength(id, context, existLength, totalLength);
		}
		return wait;
	}

	@Override
	public void onCompleted(String id) {
		for (DownloadListener l : listeners) {
			l.onCompleted(id);
		}
	}

	@Override
	public void onCancel(String id) {
		for (DownloadListener l : listeners) {
			l.onCancel(id);
		}
	}

	@Override
	public void onError(String id, Throwable error) {
		for (DownloadListener l : listeners) {
			l.onError(id, error);
		}
	}
}
