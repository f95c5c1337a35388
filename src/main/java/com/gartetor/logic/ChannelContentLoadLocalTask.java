/*
 * Reads one page of cached articles through the site DAO. It counts all rows to build the page
 * info, fetches the page, converts each row through toItem, and publishes the items one by one
 * before delivering the page info. setSiteDao and setPageNo are meant to be called before execute;
 * without a DAO the result is null.
 */
package com.gartetor.logic;

import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.List;

/**
 * 从本地数据库读取频道的一页缓存文章（每页20篇），逐篇回调，结果为分页信息
 */
public class ChannelContentLoadLocalTask extends MyAsyncTask<Void, RssChannelItemInfo, RssPageInfo> {

	public static final int PAGE_SIZE = 20;

	private SqliteSiteDao siteDao;
	private int pageNo = 1;

	private AsyncTaskListener asyncTaskListener;

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected RssPageInfo doInBackground(Void... params) {
		if (siteDao == null) {
			return null;
		}
		int count = siteDao.getCount();
		RssPageInfo pageInfo = new RssPageInfo();
		pageInfo.setCount(count);
		pageInfo.setCpage(pageNo);
		pageInfo.setNumPerPage(PAGE_SIZE);
		// Rounds up, so 45 rows give (45 + 19) / 20 = 3 pages and 0 rows give 0.
		pageInfo.setTotalPage((count + PAGE_SIZE - 1) / PAGE_SIZE);
		List<RssSiteInfo> sites = siteDao.getPage(pageNo - 1, PAGE_SIZE);
		for (RssSiteInfo site : sites) {
			if (isCancelled()) {
				break;
			}
			publishProgress(toItem(site));
		}
		return pageInfo;
	}

	/**
	 * Conversion hook that subclasses extend; the newspaper variant sets the resource type on the
	 * converted item.
	 */
	protected RssChannelItemInfo toItem(RssSiteInfo site) {
		return ClassBridge.RssSiteInfo2RssChannelItemInfo(site);
	}

	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		// Drops items still queued on the UI thread after the task was cancelled.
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

	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
