/*
 * Fetches one page of newspaper items from the network, publishes each to the listener, stores
 * those not yet saved through the site DAO, and then delivers the parsed page info. Network state
 * is sampled on the UI thread in onPreExecute, so doInBackground returns null at once when
 * offline. setSiteDao is optional: without it, items are shown but not saved.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从网络读取报纸频道的一页新闻并存入本地数据库：execute(url, 频道名)，结果为分页信息（含报纸日期）
 */
public class NPChannelContentLoadOnLineTask extends MyAsyncTask<String, RssChannelItemInfo, RssPageInfo> {

	private Context context;
	private SqliteSiteDao siteDao;
	private int pageNo = 1;
	private boolean netState;

	private AsyncTaskListener asyncTaskListener;

	public NPChannelContentLoadOnLineTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
		netState = NetUtil.checkNetwork(context);
	}

	@Override
	protected RssPageInfo doInBackground(String... params) {
		if (!netState) {
			return null;
		}
		String url = params[0];
		// The channel name fills in the source of items that arrive without one; a missing or
		// empty name leaves the source empty.
		String channel = params.length > 1 && !StringUtil.isEmpty(params[1]) ? params[1] : "";
		List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
		RssPageInfo pageInfo = JsonParser.getNPChannelItems(url, items);
		for (RssChannelItemInfo item : items) {
			if (isCancelled()) {
				break;
			}
			if (StringUtil.isEmpty(item.getSource())) {
				item.setSource(channel);
			}
			item.setVersion(1);// 从网络加载的新资源
			// Each item is published before it is saved, and the exist check by id keeps a
			// reloaded page from inserting duplicates. Cancellation stops both publishing and
			// saving for the rest of the page.
			publishProgress(item);
			if (siteDao != null && !siteDao.exist(item.getId())) {
				siteDao.insert(ClassBridge.RssChannelItemInfo2NPSiteInfo(item));
			}
		}
		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if (!isCancelled() && asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(RssPageInfo result) {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		context = null;
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
