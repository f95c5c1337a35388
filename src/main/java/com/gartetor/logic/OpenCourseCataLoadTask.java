/*
 * Fetches the open-course category list in one request, reports each NamedInfo to the listener as
 * progress, then hands the full list to onPostExecute. There is no constructor argument, so the
 * listener must be set through setAsyncTaskListener before execute; until then every callback is
 * skipped.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.document.NamedInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 公开课的讲堂分类（videoCatas 接口），逐个回调 NamedInfo（id 与名称）
 */
public class OpenCourseCataLoadTask extends MyAsyncTask<Void, NamedInfo, List<NamedInfo>> {
	/**
	 * Only the first page is requested, with room for 100 categories, so any beyond that are not
	 * loaded.
	 */
	private static final int PAGE_SIZE = 100;

	private AsyncTaskListener asyncTaskListener;

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected List<NamedInfo> doInBackground(Void... params) {
		List<NamedInfo> catas = new ArrayList<NamedInfo>();
		// The URL template is filled with page 1 and PAGE_SIZE. No return value of the parser is
		// used, so the listener learns the outcome only from what ends up in catas.
		JsonParser.getOpenCourseCata(String.format(Locale.getDefault(), WebInterfaces.OPENCOURSE_CATA_URL, 1, PAGE_SIZE),
				catas);
		for (NamedInfo cata : catas) {
			if (isCancelled()) {
				break;
			}
			publishProgress(cata);
		}
		return catas;
	}

	@Override
	protected void onProgressUpdate(NamedInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(List<NamedInfo> result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
