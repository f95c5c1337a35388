/*
 * Fetches the resource category list, publishes the categories one by one, and then passes the
 * whole list to onPostExecute.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssCataInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心：从网络读取资源分类列表，逐个回调
 */
public class ContentCenterCatasLoadTask extends MyAsyncTask<String, RssCataInfo, List<RssCataInfo>> {

	private AsyncTaskListener asyncTaskListener;

	public ContentCenterCatasLoadTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected List<RssCataInfo> doInBackground(String... params) {
		// Falls back to the built-in category address when no argument, or a null one, is given;
		// an empty string is used as given.
		String url = params.length > 0 && params[0] != null ? params[0] : WebInterfaces.RESOURCE_CATAGORY_URL;
		List<RssCataInfo> cataList = new ArrayList<RssCataInfo>();
		JsonParser.getRssCataList(url, cataList);
		for (RssCataInfo cata : cataList) {
			if (isCancelled()) {
				break;
			}
			publishProgress(cata);
		}
		// The full parsed list is returned regardless of where the publishing loop stopped.
		return cataList;
	}

	@Override
	protected void onProgressUpdate(RssCataInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(List<RssCataInfo> result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// The listener is dropped after delivery, so the finished task holds no reference to it.
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
