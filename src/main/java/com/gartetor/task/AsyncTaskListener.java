/*
 * Callbacks a task can relay to its owner: before it starts, on progress, and with its result.
 */
package com.gartetor.task;

/**
 * 异步任务的回调，各方法都在主线程调用。
 */
public interface AsyncTaskListener {

	void onPreExecute();

	void onUpdateProgress(Object progress);

	void onPostExecute(Object result);
}
