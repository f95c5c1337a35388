/*
 * Shared flow for content-center channel pages. The subclass's loadPage parses the address into a
 * list plus page info; then each channel is checked against the current user's subscriptions,
 * marked with add state 2 when found, and published one by one. numPerPage is overwritten with the
 * size of the loaded list. The check is skipped when no collections DAO was set, so every channel
 * is then published unmarked.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心：读取一个分类下的一页频道（execute(url)，由子类解析），标出当前用户已订阅的频道，逐个回调，结果为分页信息
 */
public abstract class ChannelPageLoadTask extends MyAsyncTask<String, RssChannelInfo, RssPageInfo> {

	private Context context;
	private SqliteCollectionsDao collectionsDao;
	private AsyncTaskListener asyncTaskListener;

	protected ChannelPageLoadTask(Context context) {
		// Only the application context is kept, so a running task holds no reference to the
		// calling screen's context.
		this.context = context.getApplicationContext();
	}

	/** 读取 url 的一页，把频道放进 channels，返回分页信息 */
	protected abstract RssPageInfo loadPage(String url, List<RssChannelInfo> channels);

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected RssPageInfo doInBackground(String... params) {
		List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
		RssPageInfo pageInfo = loadPage(params[0], channels);
		pageInfo.setNumPerPage(channels.size());
		// The school id and user name are read once per page; this is the same pair AddAppTask
		// stores as owner and school id on a subscription.
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String username = SaveLoginInfo.getUsername(context);
		for (RssChannelInfo channel : channels) {
			if (isCancelled()) {
				break;
			}
			if (collectionsDao != null && collectionsDao.exist(channel.getUuid(), schoolId, username)) {
				channel.setAddState(2);
			}
			publishProgress(channel);
		}
		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(RssChannelInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(RssPageInfo result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
}
