/*
 * Saves a channel as a subscription record in the collections database on a background thread.
 * doInBackground copies fields from the first RssChannelInfo into a new RssCollectionsInfo and
 * stamps it with today's date and the user and school stored by SaveLoginInfo. It then picks a
 * cover by resource type and calls insertOrUpdate. onPostExecute notifies the listener once and
 * then releases the context and the listener.
 */
package com.gartetor.logic;

import android.content.Context;
import android.text.format.DateFormat;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.util.Date;

/**
 * 添加频道任务
 * 
 */
public class AddSubscriptionTask extends MyAsyncTask<RssChannelInfo, Void, Void>{
	
	private Context context;
	private SqliteCollectionsDao collectionsDao;
	private AsyncTaskListener asyncTaskListener;
	
	public AddSubscriptionTask(Context context, SqliteCollectionsDao collectionsDao){
		this.context = context;
		this.collectionsDao = collectionsDao;
	}

	@Override
	protected Void doInBackground(RssChannelInfo... params) {
		// At least one parameter is required. A null channel or a null DAO means nothing is saved.
		RssChannelInfo channelInfo = params[0];
		if(channelInfo != null && collectionsDao != null){		
			String siteid = channelInfo.getUuid();// 栏目ID
			// This is the cover only for resource types other than 2 and 3.
			String imgPath = PathUtil.getImgFolderPath()
					+ File.separator + siteid;// 图片存储路径
			// 将新的收藏加入到数据库中
			RssCollectionsInfo collectionsInfo = new RssCollectionsInfo();// 要收藏的资源信息
			collectionsInfo.setSiteId(channelInfo.getUuid());
			collectionsInfo.setSiteName(channelInfo.getChannel());
			collectionsInfo.setUrl(channelInfo.getUrl());
			collectionsInfo.setCataId(channelInfo.getCataId());
			// 当前时间
			long currentTime = System.currentTimeMillis();
			// One timestamp feeds both the yyyy-MM-dd date text and lastUpdate, so the two always
			// agree.
			Date date = new Date(currentTime);
			String timeString = DateFormat.format("yyyy-MM-dd", date)
					.toString();// 收藏日期
			collectionsInfo.setDate(timeString);
			collectionsInfo.setLastUpdate(currentTime);
			collectionsInfo.setReadOffline(0);// 默认不可离线阅读
			collectionsInfo.setResourceType(channelInfo.getResourceType());
			if (channelInfo.getResourceType() == 2) {// 报纸,换成覆盖图片地址
				collectionsInfo.setCover(channelInfo.getImgUrl());
			} else if (channelInfo.getResourceType() == 3){
				// For type 3, the category id set above is overwritten with the category name.
				collectionsInfo.setCataId(channelInfo.getCataName());
				collectionsInfo.setCover(channelInfo.getImgUrl());
			} else {
				collectionsInfo.setCover(imgPath);
			}
			// Type 4 keeps the local cover path from the else branch and also stores the episode.
			if (channelInfo.getResourceType() == 4) {// 电台
				collectionsInfo.setAudioEpisode(channelInfo.getEpisode());
			}
			String userName = SaveLoginInfo.getUsername(context);
			int schoolId = SaveLoginInfo.getSchoolId(context);
			collectionsInfo.setOwner(userName);
			collectionsInfo.setSchoolId(schoolId);
			collectionsDao.insertOrUpdate(collectionsInfo);
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null){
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
