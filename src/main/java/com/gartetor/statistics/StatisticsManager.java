/*
 * Queues statistic records in a SQLite DAO and uploads them one at a time through a
 * StatisticsTask. addTask stores a record and tries to start it. When a task finishes with a
 * StatisticInfo result, TaskListener deletes that record and calls startTask() to fetch the next
 * one for the current user and school, so the queue drains in sequence while the network check
 * passes. The user and school come from the optional StatisticsCallBack.
 */
package com.gartetor.statistics;

import android.content.Context;

import com.gartetor.statistics.dao.SqliteStatisticsDao;
import com.gartetor.statistics.dao.StatisticInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.NetUtil;

public class StatisticsManager {
	private Context context;
	private static StatisticsManager instance;
	private StatisticsCallBack statisticsCallBack;
	private TaskListener listener;
	private StatisticsTask statisticsTask;
	
	private SqliteStatisticsDao statisticsDao;
	
	
	private StatisticsManager(Context context)
	{
		this.context = context;
		listener = new TaskListener();
		this.statisticsDao = SqliteStatisticsDao.getInstance(context.getApplicationContext());
	}
	
	/**
	 * Synchronized lazy singleton; the Context from the first call is the one kept for all later
	 * calls.
	 */
	public synchronized static StatisticsManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new StatisticsManager(context);
		}
		
		return instance;
	}
	
	public void addTask(Context context, StatisticInfo statisticInfo)
	{
		statisticsDao.insert(statisticInfo);
		startTask(statisticInfo);
	}
	
	/*
	 * 开始任务
	 */
	public void startTask()
	{
		if(NetUtil.checkNetwork(context))
		{		
			StatisticInfo statisticInfo = statisticsDao.getFirstByUser(getSchoolId(), getUsername());
			startTask(statisticInfo);	
		}	
	}
	
	/**
	 * Starts a new task only when none exists or the previous one reports finished, and only for a
	 * non-null record. Otherwise the call does nothing and the record waits in the DAO until a
	 * later completion pulls it.
	 */
	public void startTask(StatisticInfo statisticinfo)
	{
		if(statisticsTask == null || statisticsTask.isFinished())
		{
			if(statisticinfo != null)
			{
				statisticsTask = new StatisticsTask(context.getApplicationContext());
				statisticsTask.setListener(listener);
				statisticsTask.execute(statisticinfo);
			}
		}
	}
	
	public StatisticsCallBack getStatisticsCallBack() {
		return statisticsCallBack;
	}
	public void setStatisticsCallBack(StatisticsCallBack statisticsCallBack) {
		this.statisticsCallBack = statisticsCallBack;
	}
	
	/**
	 * Without a callback the username is null and the school id is -1, and these values go
	 * straight into getFirstByUser.
	 */
	public String getUsername()
	{
		return statisticsCallBack != null ? statisticsCallBack.getUsername(context) : null;
	}
	
	public int getSchoolId()
	{
		return statisticsCallBack != null ? statisticsCallBack.getSchoolId(context) : -1;
	}
	
	class TaskListener implements AsyncTaskListener
	{
		@Override
		public void onPreExecute() {
			
		}

		@Override
		public void onUpdateProgress(Object result) {
			
		}

		/**
		 * Deleting the finished record before asking for the next one keeps getFirstByUser from
		 * returning the same record again.
		 */
		@Override
		public void onPostExecute(Object result) {
			
			if(result != null && result instanceof StatisticInfo)
			{
				StatisticInfo statisticInfo = (StatisticInfo) result;
				
				statisticsDao.deleteById(statisticInfo.getId());
				
				startTask();	
			}		
		}	
	}	
}
