/*
 * Runs the callback given to setRunCallBack in doInBackground, then passes null to the listener
 * from getAsyncTaskListener if one is set. With no callback it does no work but still notifies.
 */
package com.gartetor.task;

/**
 * 在后台线程执行一段代码，结束后在主线程通知监听者。
 */
public class RunInBackgroundTask extends MyAsyncTask<Void, Void, Void> {

	public interface RunCallBack {
		void run();
	}

	private RunCallBack runCallBack;

	public void setRunCallBack(RunCallBack runCallBack) {
		this.runCallBack = runCallBack;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (runCallBack != null) {
			runCallBack.run();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPostExecute(result);
		}
	}
}
