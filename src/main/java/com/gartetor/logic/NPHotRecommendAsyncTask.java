/*
 * Loads a page of hot-recommended channels. doInBackground fetches NP channels through JsonParser
 * and converts each one to RssChannelInfo. It marks whether the current user has already collected
 * each channel, then publishes them one by one. The final list, or null when no page info comes
 * back, goes to the listener. An optional Handler receives start, finished and cover-download
 * messages. The listener is called without a null check, so it must be non-null, while the DAO and
 * the Handler are optional.
 */
package com.gartetor.logic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.scholarship.document.NPChannelInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 热点推荐
 */
public class NPHotRecommendAsyncTask extends
	MyAsyncTask<String, RssChannelInfo, List<RssChannelInfo>> {
    private static final String TAG = NPHotRecommendAsyncTask.class
	    .getSimpleName();
    /**
     * Values used as the what field of loadHandler messages; only FINISHED carries an object, the
     * RssPageInfo, as obj.
     */
    public static final int DATA_LOAD_FINISHED = 1;
    public static final int DATA_LOAD_START = 2;
    public static final int DATA_LOAD_STOPED = 3;
    public static final int COVER_DOWNLOAD_FINISHED = 0;
    /**
     * Holds the page info from the most recent doInBackground run.
     */
    private RssPageInfo pageInfo;
    private Context context;
    private Handler loadHandler; // 用于和主线程通信，返回数据加载结果
    private AsyncTaskListener asyncTaskListener;
    private SqliteCollectionsDao collectionsDao;

    public NPHotRecommendAsyncTask(Context context,
	    AsyncTaskListener asyncTaskListener) {
	this.context = context;
	this.asyncTaskListener = asyncTaskListener;
    }

    /**
     * Starts a separate image task only when both the image URL and the uuid are non-null and
     * non-empty. The task receives the URL, the uuid and the local icon path derived from the URL.
     * When it completes, COVER_DOWNLOAD_FINISHED is posted if a handler is set.
     */
    protected void downloadChannelCover(RssChannelInfo channel) {
	if (channel.getImgUrl() != null && !channel.getImgUrl().equals("")
		&& channel.getUuid() != null && !channel.getUuid().equals("")) {
	    ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(
		    context);
	    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
		@Override
		public void onPostExecute(Object e) {
		    if (loadHandler != null) {
			loadHandler.obtainMessage(COVER_DOWNLOAD_FINISHED)
				.sendToTarget();
		    }
		}
	    });
	    task.execute(channel.getImgUrl(), channel.getUuid(),
		    PathUtil.getLocalIconPath(channel.getImgUrl()));
	}
    }

    /**
     * 查询数据库，设置添加按钮的文本
     * 
     * @param channel
     */
    protected void setAddStateText(int schoolId, String personId,
	    RssChannelInfo channel) {
	// With no DAO set the add state is left as it was; with one, 2 means a saved entry exists for
	// this uuid, school and person, and 0 means none does.
	if (getCollectionsDao() != null) {
	    RssCollectionsInfo site = getCollectionsDao().getSiteInfo(
		    channel.getUuid(), schoolId, personId);
	    if (site != null) {
		channel.setAddState(2);
	    } else {
		channel.setAddState(0);
	    }
	}
    }

    @Override
    protected void onPreExecute() {
	super.onPreExecute();
	asyncTaskListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(List<RssChannelInfo> result) {
	super.onPostExecute(result);
	asyncTaskListener.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(RssChannelInfo... values) {
	super.onProgressUpdate(values);
	asyncTaskListener.onUpdateProgress(values[0]);
    }

    /**
     * Appends in input order, so channels are published in the order the parser returned them.
     */
    private void addNPChannels2RSSChannels(List<NPChannelInfo> npChannelInfos,
	    List<RssChannelInfo> rssChannelInfos) {
	for (NPChannelInfo npChannelInfo : npChannelInfos) {
	    RssChannelInfo rssChannelInfo = ClassBridge
		    .NPChannelInfo2RssChannelInfo(npChannelInfo);
	    rssChannelInfos.add(rssChannelInfo);
	}
    }

    public SqliteCollectionsDao getCollectionsDao() {
	return collectionsDao;
    }

    public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
	this.collectionsDao = collectionsDao;
    }

    public Handler getLoadHandler() {
	return loadHandler;
    }

    public void setLoadHandler(Handler loadHandler) {
	this.loadHandler = loadHandler;
    }

    @Override
    protected List<RssChannelInfo> doInBackground(String... params) {
	// Sent from the worker thread; the Handler delivers it on the thread that owns its Looper.
	if (loadHandler != null) {
	    loadHandler.obtainMessage(DATA_LOAD_START).sendToTarget();
	}
	List<RssChannelInfo> channelInfos = new ArrayList<RssChannelInfo>();
	String channelUrl = params[0];
	List<NPChannelInfo> npChannelInfos = new ArrayList<NPChannelInfo>();
	// The parser fills npChannelInfos and returns the page info. A null return is treated as no
	// data: the result becomes null rather than an empty list, and no FINISHED message is sent.
	pageInfo = JsonParser.getNPChannelPageList(channelUrl, npChannelInfos);
	if (pageInfo == null) {
	    Log.i(TAG, "has no data");
	    channelInfos = null;
	} else {
	    addNPChannels2RSSChannels(npChannelInfos, channelInfos);
	    if (channelInfos.size() > 0) {
		RssChannelInfo tmpChannelInfo;
		// The school id and the username are read once per run and reused for every channel.
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String personId = SaveLoginInfo.getUsername(context);
		Iterator<RssChannelInfo> iterator = channelInfos.iterator();
		while (iterator.hasNext()) {
		    tmpChannelInfo = iterator.next();
		    setAddStateText(schoolId, personId, tmpChannelInfo);
		    // The add state is set before publishing, so the listener gets each channel with its
		    // state already filled in.
		    publishProgress(tmpChannelInfo);
		}
	    }
	    // FINISHED is sent whenever page info exists, even for a page with zero channels, and
	    // carries that page info.
	    if (loadHandler != null) {
		loadHandler.obtainMessage(DATA_LOAD_FINISHED, pageInfo)
		.sendToTarget();
	    }
	}
	return channelInfos;
    }

}
