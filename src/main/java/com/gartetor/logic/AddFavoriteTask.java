/*
 * Adds an article to the favorites or removes it by id, depending on the add flag fixed at
 * construction, and reports a plain boolean to the listener.
 */
package com.gartetor.logic;

import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

/**
 * 把一篇文章加入收藏（add为true）或从收藏中删除：execute(文章详情)，结果为是否成功
 */
public class AddFavoriteTask extends MyAsyncTask<RssNewsDetailInfo, Void, Boolean> {

	private SqliteFavoriteDao favoriteDao;
	private boolean add;

	private AsyncTaskListener asyncTaskListener;

	public AddFavoriteTask(SqliteFavoriteDao favoriteDao, boolean add) {
		this.favoriteDao = favoriteDao;
		this.add = add;
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(RssNewsDetailInfo... params) {
		RssNewsDetailInfo detailInfo = params[0];
		// A missing DAO, article or article id gives false without touching the database.
		if (favoriteDao == null || detailInfo == null || detailInfo.getId() == null) {
			return false;
		}
		if (add) {
			RssFavoriteInfo favoriteInfo = ClassBridge.RssNewsDetailInfo2RssFavoriteInfo(detailInfo);
			// Keeps an insert time the converted record already carries and stamps the current
			// time only when it is zero or negative.
			if (favoriteInfo.getInsertTime() <= 0) {
				favoriteInfo.setInsertTime(System.currentTimeMillis());
			}
			return favoriteDao.insertOrUpdate(favoriteInfo);
		} else {
			return favoriteDao.delete(detailInfo.getId());
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (asyncTaskListener != null) {
			// A null Boolean is reported as false, so the listener never receives null.
			asyncTaskListener.onPostExecute(result != null && result);
		}
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
