/*
 * Loads the newspaper area list from an address in one call. It delivers the filled list, or null
 * when the parser returns 0, to the listener given at construction.
 */
package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.document.NPAreaInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;

/**
 * 读取报纸的地区列表：execute(url)，url为空时用默认地址；结果为ArrayList&lt;NPAreaInfo&gt;，读取失败时为null
 */
public class NPAreaInfoListAsyncTask extends MyAsyncTask<String, Void, ArrayList<NPAreaInfo>> {

	private AsyncTaskListener asyncTaskListener;

	public NPAreaInfoListAsyncTask(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected ArrayList<NPAreaInfo> doInBackground(String... params) {
		String url = params.length > 0 ? params[0] : null;
		// A missing argument, or one that StringUtil.isEmpty rejects, falls back to the built-in
		// area address.
		if (StringUtil.isEmpty(url)) {
			url = WebInterfaces.RESOURCE_NP_AREA_INFO;
		}
		ArrayList<NPAreaInfo> areas = new ArrayList<NPAreaInfo>();
		if (JsonParser.getNPAreaIdList(url, areas) == 0) {
			return null;
		}
		return areas;
	}

	@Override
	protected void onPostExecute(ArrayList<NPAreaInfo> result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}
}
