/*
 * Reads the favorites through the DAO and builds the page info from the total count. It then
 * publishes every favorite from getStartIndex to the end of the list, converted to channel items,
 * before delivering the page info. With no DAO, the page info carries only the page number and
 * page size.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.List;

/**
 * 读取当前用户的收藏（最新的在前），从第pageNo页（每页20条）起到最后，逐条回调，结果为分页信息
 */
public class FavoriteLoadTask extends MyAsyncTask<String, RssChannelItemInfo, RssPageInfo> {

	public static final int PAGE_SIZE = 20;

	private SqliteFavoriteDao favoriteDao;
	private int pageNo = 1;

	private AsyncTaskListener asyncTaskListener;

	public FavoriteLoadTask(Context context) {
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected RssPageInfo doInBackground(String... params) {
		RssPageInfo pageInfo = new RssPageInfo();
		pageInfo.setCpage(pageNo);
		pageInfo.setNumPerPage(PAGE_SIZE);
		if (favoriteDao == null) {
			return pageInfo;
		}
		int count = favoriteDao.getCount();
		pageInfo.setCount(count);
		pageInfo.setTotalPage((count + PAGE_SIZE - 1) / PAGE_SIZE);
		// For pageNo 3 the start is 40. With 45 favorites, items 40 to 44 are published; with 30
		// favorites none are, though the page info is still returned.
		int start = getStartIndex();
		if (start < count) {
			// The whole table is fetched in one call and the loop starts at the offset, so every
			// favorite after the requested page is also published.
			List<RssFavoriteInfo> favorites = favoriteDao.getPage(0, count);
			for (int i = start; i < favorites.size(); i++) {
				if (isCancelled()) {
					break;
				}
				publishProgress(ClassBridge.RssFavoriteInfo2RssChannelItemInfo(favorites.get(i)));
			}
		}
		return pageInfo;
	}

	/** 第一条要读取的收藏的序号 */
	protected int getStartIndex() {
		return (pageNo - 1) * PAGE_SIZE;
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
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public void setFavoriteDao(SqliteFavoriteDao favoriteDao) {
		this.favoriteDao = favoriteDao;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
}
