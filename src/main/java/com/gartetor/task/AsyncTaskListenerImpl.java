/*
 * Implements every listener callback as a no-op, so callers override only what they need, as
 * MainActivity does with onPostExecute.
 */
package com.gartetor.task;

/**
 * AsyncTaskListener的空实现，只需覆盖关心的方法。
 */
public class AsyncTaskListenerImpl implements AsyncTaskListener {

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onUpdateProgress(Object progress) {
	}

	@Override
	public void onPostExecute(Object result) {
	}
}
