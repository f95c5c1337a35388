/*
 * Loads one page of mixed resources for the content center. The parser fills a list filtered by an
 * optional resource type and returns the total page count; then every resource is checked against
 * the current user's subscriptions and published one by one before the page info is delivered.
 * Channels are looked up by uuid and apps by id; other resource kinds are published without a
 * check. With no collections DAO set, nothing is marked.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心：读取一页资源（分类、频道或应用）：execute(url, 资源类型)，
 * 标出当前用户已订阅的频道和应用，逐个回调，结果为分页信息
 */
public class ContentCenterResourceLoadTask extends MyAsyncTask<String, IResourceInfo, RssPageInfo> {

	private Context context;
	private SqliteCollectionsDao collectionsDao;
	private AsyncTaskListener asyncTaskListener;

	public ContentCenterResourceLoadTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected RssPageInfo doInBackground(String... params) {
		String url = params[0];
		// The type stays -1 when the second argument is absent or not a number: "3" gives 3, while
		// "x" gives -1.
		int resType = -1;
		if (params.length > 1) {
			try {
				resType = Integer.parseInt(params[1]);
			} catch (NumberFormatException e) {
				resType = -1;
			}
		}
		List<IResourceInfo> resources = new ArrayList<IResourceInfo>();
		RssPageInfo pageInfo = new RssPageInfo();
		pageInfo.setTotalPage(JsonParser.getResourceList(url, resources, resType));
		// count and numPerPage both hold the size of this page only, not a total across pages.
		pageInfo.setCount(resources.size());
		pageInfo.setNumPerPage(resources.size());
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String username = SaveLoginInfo.getUsername(context);
		for (IResourceInfo resource : resources) {
			if (isCancelled()) {
				break;
			}
			if (collectionsDao != null) {
				if (resource instanceof RssChannelInfo) {
					RssChannelInfo channel = (RssChannelInfo) resource;
					if (collectionsDao.exist(channel.getUuid(), schoolId, username)) {
						// Add state 2 marks an entry the user has already subscribed to;
						// unsubscribed entries keep whatever state the parser gave them.
						channel.setAddState(2);
					}
				} else if (resource instanceof WebAppInfo) {
					WebAppInfo app = (WebAppInfo) resource;
					if (collectionsDao.exist(app.getId(), schoolId, username)) {
						app.setAddState(2);
					}
				}
			}
			publishProgress(resource);
		}
		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(IResourceInfo... values) {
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
