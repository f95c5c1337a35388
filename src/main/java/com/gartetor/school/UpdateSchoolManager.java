/*
 * Runs at most one online school-list update at a time and tells one waiting listener when it
 * ends. update asks for a full list when the local table is empty and otherwise sends the saved
 * version code.
 */
package com.gartetor.school;

import android.content.Context;

import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.task.AsyncTaskListenerImpl;

/**
 * 管理学校列表的在线更新：同一时间只运行一个UpdateSchoolsOnlineTask，
 * 本地没有学校时全量获取，否则按上次保存的版本号增量更新。
 */
public class UpdateSchoolManager {

	public interface UpdateSchoolListener {
		void onUpdateComplete();
	}

	private static UpdateSchoolManager instance;

	private Context context;
	private UpdateSchoolsOnlineTask task;
	private UpdateSchoolListener listener;

	private UpdateSchoolManager(Context context) {
		this.context = context;
	}

	public static synchronized UpdateSchoolManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the singleton holds no activity.
			instance = new UpdateSchoolManager(context.getApplicationContext());
		}
		return instance;
	}

	public void update() {
		if (isLoadingOnline()) {
			return;
		}
		String versionCode = "";
		if (SqliteSchoolsDao.getInstance(context).getCount() > 0) {
			versionCode = SaveLoginInfo.getVersionCode(context);
		}
		task = new UpdateSchoolsOnlineTask(context);
		task.setAsynTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				// Clearing the task first ends isLoadingOnline. The listener is taken and cleared
				// before it is called, so each listener runs once and may start a new update.
				task = null;
				UpdateSchoolListener l = listener;
				listener = null;
				if (l != null) {
					l.onUpdateComplete();
				}
			}
		});
		task.execute(versionCode);
	}

	public boolean isLoadingOnline() {
		return task != null && !task.isFinished();
	}

	public void setListener(UpdateSchoolListener listener) {
		this.listener = listener;
	}
}
