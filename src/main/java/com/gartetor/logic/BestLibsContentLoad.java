/*
 * Loads one page of works from the given address: the JSON parser fills a list of maps and returns
 * the page info, then each map is published to the listener's onUpdateProgress before the page
 * info reaches onPostExecute, or null when loading failed.
 */
package com.gartetor.logic;

import com.elnoren.video.document.PageInfo;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 最美图书馆的一页作品（最新、排行、我的、搜索的接口，execute(url)）：逐个回调 {"bestLibsInfo": 作品}，
 * 结果为分页信息（失败为 null）
 */
public class BestLibsContentLoad extends MyAsyncTask<String, Map<String, BestLibsInfo>, PageInfo> {

	@Override
	protected void onPreExecute() {
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPreExecute();
		}
	}

	@Override
	protected PageInfo doInBackground(String... params) {
		List<Map<String, BestLibsInfo>> list = new ArrayList<Map<String, BestLibsInfo>>();
		PageInfo pageInfo = JsonParser.getBestLibsRankInfo(params[0], list);
		// Cancelling stops publishing the remaining works, but the page info is still returned.
		for (Map<String, BestLibsInfo> item : list) {
			if (isCancelled()) {
				break;
			}
			publishProgress(item);
		}
		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(Map<String, BestLibsInfo>... values) {
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(PageInfo result) {
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPostExecute(result);
		}
	}
}
