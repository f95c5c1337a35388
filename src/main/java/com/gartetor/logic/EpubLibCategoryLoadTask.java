/*
 * Fetches the book category list from the URL given first to execute and publishes each
 * RssCataInfo to the listener. It finishes with the number of categories as an Integer. A null
 * list from JsonParser and an empty list both end with 0 and no progress updates.
 */
package com.gartetor.logic;

import com.gartetor.document.RssCataInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;

import java.util.List;

public class EpubLibCategoryLoadTask extends
		MyAsyncTask<String, RssCataInfo, Integer> {

	private static final String TAG = EpubLibCategoryLoadTask.class
			.getSimpleName();
	private AsyncTaskListener asyncTaskListener;

	public EpubLibCategoryLoadTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Integer doInBackground(String... params) {
		String cataUrl = params[0];
		L.i(TAG, "" + cataUrl);
		List<RssCataInfo> listCata = JsonParser.getBookCategory(cataUrl);
		if (listCata != null) {
			for (RssCataInfo rssCataInfo : listCata) {
				publishProgress(rssCataInfo);
			}
			// The count is the full list size and includes categories whose updates were dropped
			// after a cancel.
			return listCata.size();
		} else {
			return 0;
		}
	}

	@Override
	protected void onProgressUpdate(RssCataInfo... values) {
		// Null and cancel are checked here on the UI thread, because the worker loop publishes
		// every category unconditionally.
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
