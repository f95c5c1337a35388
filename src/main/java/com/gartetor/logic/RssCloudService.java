package com.gartetor.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the signed-in reader's subscriptions in step with the cloud: tells the server of each
 * subscription added or removed here, and merges the cloud's subscriptions into the local ones
 * (RssCloudUpdateSubscriptionTask), telling the listeners when that is done.
 */
public class RssCloudService extends Service {

	public static final String ACTION = RssCloudService.class.getName();
	private static final String TAG = RssCloudService.class.getSimpleName();

	/** Told of the merges of the cloud's subscriptions (on the main thread). */
	public interface RssCloudListener {
		/** local and cloud subscriptions differ: answer with RssCloudBinder.updateSubscriptionConfict */
		void onUpdateSubscriptonConflict();

		/** the local subscriptions were merged with the cloud's */
		void onUpdateDone();
	}

	private final RssCloudBinder binder = new RssCloudBinder();
	private final List<RssCloudListener> listeners = new ArrayList<RssCloudListener>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private RssCloudUpdateSubscriptionTask updateTask;

	public class RssCloudBinder extends Binder {

		public void addRssCloudListener(RssCloudListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public void removeRssClouListener(RssCloudListener listener) {
			listeners.remove(listener);
		}

		/** merges the cloud's subscriptions into the local ones, keeping the local ones the cloud lacks */
		public void updateSubscription() {
			update(true);
		}

		/** the answer to onUpdateSubscriptonConflict: saveLocal keeps the local subscriptions the cloud lacks */
		public void updateSubscriptionConfict(boolean saveLocal) {
			update(saveLocal);
		}

		public void addSubscription(String cataId, String uuid, String name, int resourceType) {
			L.i(TAG, "add subscription " + name + " (" + uuid + ") to the cloud");
			visitCloud(String.format(WebInterfaces.RSS_CLOUD_ADD_SUBSCRIPTION, resourceType,
					NetUtil.encodeParamter(cataId == null ? "" : cataId), NetUtil.encodeParamter(uuid)));
		}

		public void deleteSubscription(String uuid, int resourceType) {
			visitCloud(String.format(WebInterfaces.RSS_CLOUD_DEL_SUBSCRIPTION, resourceType,
					NetUtil.encodeParamter(uuid)));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateTask != null) {
			updateTask.cancle();
		}
		executor.shutdown();
	}

	private boolean isOnline() {
		return SaveLoginInfo.getMode(this) == SaveLoginInfo.LOGIN_ONLINE;
	}

	private void visitCloud(final String url) {
		if (!isOnline()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int result = JsonParser.visitForResult(url);
				L.i(TAG, "cloud subscription " + url + ": result " + result);
			}
		});
	}

	private void update(boolean saveLocal) {
		if (!isOnline() || (updateTask != null && !updateTask.isFinished())) {
			return;
		}
		updateTask = new RssCloudUpdateSubscriptionTask(getApplicationContext());
		updateTask.setCollectionsDao(SqliteCollectionsDao.getInstance(getApplicationContext()));
		updateTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object result) {
				for (RssCloudListener listener : new ArrayList<RssCloudListener>(listeners)) {
					listener.onUpdateDone();
				}
			}
		});
		updateTask.execute(String.valueOf(SaveLoginInfo.getSchoolId(this)), SaveLoginInfo.getUsername(this),
				String.valueOf(saveLocal));
	}
}
