/*
 * Fetches the video or audio-book category list from the given address, publishes each category to
 * the listener, and then delivers the whole list.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.document.RssCataInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 影视/有声读物的分类列表（execute(分类地址)），逐个回调
 */
public class ContentCenterVideoCataLoadTask extends MyAsyncTask<String, RssCataInfo, List<RssCataInfo>> {

	private AsyncTaskListener asyncTaskListener;

	public ContentCenterVideoCataLoadTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected List<RssCataInfo> doInBackground(String... params) {
		List<RssCataInfo> cataList = new ArrayList<RssCataInfo>();
		// Unlike the resource category task, there is no default address, so execute needs a URL
		// argument.
		JsonParser.getRssCataList(params[0], cataList);
		for (RssCataInfo cata : cataList) {
			if (isCancelled()) {
				break;
			}
			publishProgress(cata);
		}
		// The full parsed list is returned whatever point the publishing loop reached.
		return cataList;
	}

	@Override
	protected void onProgressUpdate(RssCataInfo... values) {
		// Items queued before cancellation are not passed on to the listener.
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(List<RssCataInfo> result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
