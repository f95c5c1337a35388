/*
 * Fetches nearby corp records from the URL given as the first parameter and parses them into a
 * local list. It then publishes them one at a time, so the optional listener gets each record and
 * finally the parse result.
 */
package com.gartetor.gdzhongshan.logic;

import com.gartetor.gdzhongshan.document.CorpInfo;
import com.gartetor.gdzhongshan.util.JsonParser;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.L;

import java.util.ArrayList;
import java.util.List;

public class NearCorpsInfoLoadTask extends MyAsyncTask<String, CorpInfo, Boolean> {
	private static final String	TAG					= NearCorpsInfoLoadTask.class.getSimpleName();

	private AsyncTaskListener	asyncTaskListener	= null;

	@Override
	protected Boolean doInBackground(String... params) {
		List<CorpInfo> corpInfoList = new ArrayList<CorpInfo>();
		// At least one string, the URL, must be passed to the task, and any extra strings are
		// ignored.
		String requestDataUrl = params[0];
		L.i(TAG, "" + requestDataUrl);
		boolean result = JsonParser.getNearCorpInfoList(requestDataUrl, corpInfoList);
		// Records are published only after parsing returns, so any records the parser added are
		// delivered even when the result is false.
		for (CorpInfo corpInfo : corpInfoList) {
			publishProgress(corpInfo);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(CorpInfo... values) {
		super.onProgressUpdate(values);
		if (asyncTaskListener != null) {
			// Each publishProgress call passes a single record, so only values[0] is forwarded.
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;

	}
}
