/*
 * Loads a channel's items from the network, passes each one to the listener as it arrives and
 * stores new ones in the site database. onPreExecute checks connectivity on the UI thread, and
 * doInBackground fetches only if that check passed. addOnlineDataToSql fills pageInfo through
 * JsonParser. onPostExecute hands that pageInfo, rather than the task result, to the listener and
 * then releases the context and the listener.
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
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从网络读取频道内容
 * 
 */
public class ChannelContentLoadOnLineTask extends MyAsyncTask<String, RssChannelItemInfo, Void>{

	private Context context;
	private SqliteSiteDao siteDao;
	private int pageNo = 1;
	/**
	 * Set in onPreExecute before the background work starts, so doInBackground only reads it.
	 */
	private boolean netState;// 网络状态

	private RssPageInfo pageInfo;

	private AsyncTaskListener asyncTaskListener;

	public ChannelContentLoadOnLineTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if(asyncTaskListener != null){
			asyncTaskListener.onPreExecute();
		}
		netState = NetUtil.checkNetwork(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		// Parameters are url, then an optional channel name, then an optional ctype. For example,
		// {url, "", "3"} gives channel "" and ctype 3, while leaving out the third keeps ctype 5.
		String url = params[0];
		String channel = "";
		if(params.length > 1){
			if(!StringUtil.isEmpty(params[1])){
				channel = params[1];
			}
		}
		int ctype = 5;
		if(params.length > 2){
			if(!StringUtil.isEmpty(params[2])){
				// A ctype that is not a number makes parseInt throw NumberFormatException.
				ctype = Integer.parseInt(params[2]);
			}
		}
		// When offline, pageInfo stays null and the listener receives null.
		if (netState) {// 网络可用
			addOnlineDataToSql(url,channel,ctype);
		}
		return null;
	}

	/**
	 *  从网络中读取数据，保存在数据库中
	 * @param url
	 * @param channel
	 * @param ctype
	 * @return
	 */
	private boolean addOnlineDataToSql(String url,String channel,int ctype) {

		boolean isNull = false;
		List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
		pageInfo = JsonParser.getRssChannelItems(url, items,ctype);
		if (items.size() != 0) {
			for (RssChannelItemInfo item : items) {
				// Checked for each item, so a cancel stops both publishing and inserting partway
				// through the list.
				if(isCancelled()){
					return isNull;
				}
				if(StringUtil.isEmpty(item.getSource())){
					item.setSource(channel);
				}
				// Version 1 marks items loaded from the network.
				item.setVersion(1);// 从网络加载的新资源
				publishProgress(item);
				if (siteDao != null) {
					RssSiteInfo site = ClassBridge.RssChannelItemInfo2RssSiteInfo(item);
					// Ids already stored are skipped, so loading a page again adds no duplicate
					// rows. Without a DAO the items are only published.
					if (!siteDao.exist(site.getId())) {
						siteDao.insert(site);
					}
				}
			}
			isNull = true;
			items.clear();
		}
		return isNull;
	}

	@Override
	protected void onProgressUpdate(RssChannelItemInfo... values) {
		if(!isCancelled() && asyncTaskListener != null){
			asyncTaskListener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(pageInfo);
		}
		context = null;
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
	/**
	 * 设置网站数据库操作类
	 * 
	 * @param siteDao
	 */
	public void setSiteDao(SqliteSiteDao siteDao) {
		this.siteDao = siteDao;
	}

	/**
	 * 获取当前请求的页号
	 * 
	 * @return pageNo
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * 设置当前请求的页号
	 * 
	 * @param pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	
}
