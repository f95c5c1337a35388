package com.gartetor.logic;

import android.content.Context;

import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心：一个有声读物分类下的一页频道（execute(url)），标出已订阅的，逐个回调，结果为分页信息
 */
public class ContentCenterAudioChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, RssPageInfo> {

	private Context context;
	private SqliteCollectionsDao collectionsDao;
	private AsyncTaskListener asyncTaskListener;

	public ContentCenterAudioChannelLoadTask(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	protected void onPreExecute() {
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected RssPageInfo doInBackground(String... params) {
		List<AudioChannelInfo> infos = new ArrayList<AudioChannelInfo>();
		RssPageInfo pageInfo = JsonParser.getAudioChannelList(params[0], infos);
		pageInfo.setNumPerPage(infos.size());
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String username = SaveLoginInfo.getUsername(context);
		for (AudioChannelInfo info : infos) {
			if (isCancelled()) {
				break;
			}
			RssChannelInfo channel = new RssChannelInfo();
			channel.setUuid(info.getDxid());
			channel.setChannel(info.getName());
			channel.setVideoOwner(info.getAuthor());
			// 有声读物的列表没有封面：空地址（频道列表按地址取图，不接受 null）
			channel.setImgUrl("");
			channel.setResourceType(4);
			if (collectionsDao != null && collectionsDao.exist(channel.getUuid(), schoolId, username)) {
				channel.setAddState(2);
			}
			publishProgress(channel);
		}
		return pageInfo;
	}

	@Override
	protected void onProgressUpdate(RssChannelInfo... values) {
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

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
}
