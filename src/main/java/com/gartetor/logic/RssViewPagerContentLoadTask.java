/*
 * Loads the channel items of one site for a paged view, hands them one per progress update to an
 * AsyncTaskListener, then passes the page info to its onPostExecute. When the network is up and
 * the task was built with more set, it first fetches from the URL and stores every item through
 * the site DAO, then reads from the DAO; otherwise it reads only the DAO. setSiteDao must be
 * called before execute or nothing is loaded.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

public class RssViewPagerContentLoadTask extends MyAsyncTask<String, RssChannelItemInfo, Void> {
	private SqliteSiteDao siteDao;
	private RssPageInfo pageInfo;
	private Context context;
	
	private boolean netState;
	private boolean more=false;
	/**
	 * pageNo is one-based; limit is the page size.
	 */
	private int pageNo=1;
	private int limit=20;
	
	private AsyncTaskListener asyncTaskListener;
	
	public RssViewPagerContentLoadTask(Context context, boolean more) {
		this.context = context;
		this.more = more;
	}
	
	public RssViewPagerContentLoadTask(Context context) {
		this(context, false);
	}
	
	@Override
	protected void onPreExecute() {
		if(asyncTaskListener!=null){
			asyncTaskListener.onPreExecute();
		}
		netState=NetUtil.checkNetwork(context);
	}

	/**
	 * Expects the URL and the resource type as a decimal string; the URL is used only when
	 * fetching online.
	 */
	@Override
	protected Void doInBackground(String... params) {
		String url=params[0];
		int rssType=Integer.parseInt(params[1]);
		
		if(!netState){//如果当前没网络,直接从数据库直接取出显示
			getChannelContentItemsFromSql();
		}else{
			if(more){
				addOnlineDataToSql(url,rssType);
				getChannelContentItemsFromSql();
			}else{
				getChannelContentItemsFromSql();
			}
		}
		return null;
	}

	/**
	 * Total pages come from the stored count only when no page info exists yet: 45 rows with limit
	 * 20 give 3. A more load reads page pageNo-1 alone; otherwise rows up to pageNo*limit are
	 * read, capped at the count, so page 2 with 30 rows reads 30.
	 */
	private boolean getChannelContentItemsFromSql(){
		boolean result=false;
		if(siteDao != null) {
			int count = siteDao.getCount();
			if(pageInfo == null) {
				int totalPage = count%limit==0?count/limit:count/limit+1;
				pageInfo = new RssPageInfo();
				pageInfo.setTotalPage(totalPage);
			}
			
			List<RssSiteInfo> siteItems = null;
			if(more) {
				siteItems = siteDao.getPage(pageNo-1, limit);
			} else {
				siteItems = siteDao.getSitesInfo(pageNo*limit>count?count:pageNo*limit);
			}
			if(siteItems != null) {
				for(RssSiteInfo siteInfo : siteItems) {
					RssChannelItemInfo channelItem = ClassBridge.RssSiteInfo2RssChannelItemInfo(siteInfo);
					publishProgress(channelItem);
				}
				result = true;
			}
		}
		return result;
	}
	
	private boolean addOnlineDataToSql(String url,int rssType){
		boolean result=false;
		List<RssChannelItemInfo> channelItems = new ArrayList<RssChannelItemInfo>();
		RssPageInfo pageInfo = JsonParser.getRssChannelItems(url, channelItems, rssType);
		
		// The parsed page info replaces the stored one only when it reports a positive count.
		if(pageInfo.getCount()>0){
			this.pageInfo=pageInfo;
		}
		
		if(channelItems.size() != 0) {
			for(RssChannelItemInfo channelItem : channelItems) {
				if(siteDao!=null){
					RssSiteInfo siteInfo = ClassBridge.RssChannelItemInfo2RssSiteInfo(channelItem);
					siteDao.insertOrUpdate(siteInfo);
				}
			}
			channelItems.clear();
			result=true;
		}
		return result;
	}
	
	
	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if (!isCancelled()) {
			if(asyncTaskListener!=null)
				asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(pageInfo);
		}
		// Releases the listener once the page info is delivered.
		asyncTaskListener = null;
	}


	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	
	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}
	
	public void setPageNo(int nowPage){
		pageNo =nowPage;
	}
}
