/*
 * Started service that accepts new statistic records through intents and hands each one to the
 * shared StatisticsManager, which stores and uploads it.
 */
package com.gartetor.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartetor.statistics.dao.StatisticInfo;

public class StatisticsService extends Service {

	public static final String ACTION_ADD_STATISTIC = ".addStatistic";
	
	private StatisticsManager statisticsManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		statisticsManager = StatisticsManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The expected action is the package name plus ".addStatistic", e.g. package pkg gives
		// "pkg.addStatistic". Null intents and other actions are ignored, and the record is read
		// from the "StatisticInfo" extra.
		String actionAdd = getPackageName() + ACTION_ADD_STATISTIC;
		
		if (intent != null 
				&& intent.getAction() != null 
				&& intent.getAction().equals(actionAdd))
		{
			StatisticInfo statisticInfo = (StatisticInfo) intent.getParcelableExtra("StatisticInfo");
			statisticsManager.addTask(this, statisticInfo);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
