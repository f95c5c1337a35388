/*
 * Downloads one file to a local path in the background through NetUtil.downloadCover and reports
 * only whether it succeeded.
 */
package com.gartetor.logic;

import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

/**
 * 把一个网络文件（如文章封面）下载到本地路径：execute(url, filePath)，结果为是否保存成功
 */
public class SimpleFileDownloadTask extends MyAsyncTask<String, Void, Boolean> {

	private AsyncTaskListener asyncTaskListener;

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Fewer than two arguments, or a null one, gives false without any network call; for
		// example execute(url) alone returns false.
		if (params.length < 2 || params[0] == null || params[1] == null) {
			return false;
		}
		return NetUtil.downloadCover(params[0], params[1]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// The listener reference is dropped after the single result is delivered.
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
