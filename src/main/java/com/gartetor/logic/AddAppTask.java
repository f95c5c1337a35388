/*
 * Turns a web app into a subscription row for the logged-in user and writes it with insertOrUpdate
 * on the background thread; the listener only hears that the task finished, with a null result.
 * The row's owner and school id come from the saved login, the same pair the content-center tasks
 * pass to exist when they mark apps as subscribed.
 */
package com.gartetor.logic;

import android.content.Context;
import android.text.format.DateFormat;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.util.Date;

/**
 * 添加应用任务：把应用加入当前用户的订阅
 */
public class AddAppTask extends MyAsyncTask<WebAppInfo, Void, Void> {

	private Context context;
	private SqliteCollectionsDao collectionsDao;
	private AsyncTaskListener asyncTaskListener;

	public AddAppTask(Context context, SqliteCollectionsDao collectionsDao) {
		this.context = context;
		this.collectionsDao = collectionsDao;
	}

	@Override
	protected Void doInBackground(WebAppInfo... params) {
		WebAppInfo appInfo = params[0];
		// Nothing is written when the app or the DAO is null, but onPostExecute still runs and
		// notifies the listener.
		if (appInfo != null && collectionsDao != null) {
			RssCollectionsInfo collectionsInfo = ClassBridge.WebAppInfo2RssCollectionsInfoForPhone(appInfo);
			// One timestamp feeds both the day string and lastUpdate, so the two always describe
			// the same moment.
			long currentTime = System.currentTimeMillis();
			collectionsInfo.setDate(DateFormat.format("yyyy-MM-dd", new Date(currentTime)).toString());
			collectionsInfo.setLastUpdate(currentTime);
			collectionsInfo.setReadOffline(0);
			collectionsInfo.setOwner(SaveLoginInfo.getUsername(context));
			collectionsInfo.setSchoolId(SaveLoginInfo.getSchoolId(context));
			collectionsDao.insertOrUpdate(collectionsInfo);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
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
}
