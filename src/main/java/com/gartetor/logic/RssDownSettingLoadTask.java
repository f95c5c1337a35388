/*
 * Downloads the article detail of each item in a channel on a background thread and stores it in
 * the site database, skipping items whose article is already stored. Progress reaches the listener
 * as the current item, its downloaded detail and a percentage Integer, with -1 published when a
 * stop request ends the run. Callers stop it through setStop, which is checked before each item.
 */
package com.gartetor.logic;

import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

//后台下载订阅数据类,判断id是否存在
public class RssDownSettingLoadTask extends MyAsyncTask<String, Object, Boolean> {
	private SqliteSiteDao siteDao;
	private AsyncTaskListener listener;
	//是否手动停止任务
	private boolean stop = false;
	private boolean finish = false;
	private boolean stopDowning=false;
	public RssDownSettingLoadTask(SqliteSiteDao dao) {
		this.siteDao = dao;
	}
	@Override
	protected Boolean doInBackground(String... params) {
		if(!stop){
			// params hold the channel URL and a numeric resource type; type 2 uses its own channel
			// parser, any other type goes to the RSS parser with the type passed on.
			String url = params[0];
			String resourceType =  params[1];
			int itype = Integer.parseInt(resourceType);
			List<RssChannelItemInfo> channelItems = new ArrayList<RssChannelItemInfo>();
			int haveSize = 0;
			if(itype==2){
				JsonParser.getNPChannelItems(url,channelItems); 
			}else{
				JsonParser.getRssChannelItems(url, channelItems, itype);
			}
			int totalSize = channelItems.size();
			RssNewsDetailInfo newsDetailInfo = null;
			RssSiteInfo siteInfo = null;
			Integer haveText = null;
			for(RssChannelItemInfo channelItemInfo : channelItems){
				if(stop){
					publishProgress(-1);
					return false;
				}
				publishProgress(channelItemInfo);
				siteInfo = siteDao.getSiteInfo(channelItemInfo.getId());
				// When the item has no link, loadNp or loadRss fills it first; a JSONException or
				// a still empty link ends the task with false.
				if(siteInfo == null || siteInfo.getArticle() == null){
					String link = channelItemInfo.getLink();
					if(StringUtil.isEmpty(link)){
						if(channelItemInfo.getResourceType() == 2){
							try {
								if(JsonParser.loadNp(channelItemInfo)){
									link = channelItemInfo.getLink();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return false;
							}
						}else{
							try {
								if(JsonParser.loadRss(channelItemInfo)){
									link = channelItemInfo.getLink();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								return false;
							}
						}
					}
					if(!StringUtil.isEmpty(link)){
						newsDetailInfo = JsonParser.getNewsDetailOnline(channelItemInfo, link);
						if(siteDao != null){
							siteInfo = ClassBridge.RssNewsDetailInfo2RssSiteInfo(newsDetailInfo);
							siteDao.insertOrUpdate(siteInfo);
						}
						publishProgress(newsDetailInfo);
						haveSize ++;
						// Integer division rounds down: with 4 items, the first download reports 1
						// * 100 / 4 = 25.
						haveText = (haveSize * 100) / totalSize;
						publishProgress(haveText);
					}else{
						return false;
					}
				}else{
					// Stored items leave the total, so after one download and one stored item of
					// four the percentage becomes 1 * 100 / 3 = 33.
					totalSize--;
					if(haveSize > 0){
						haveText = (haveSize * 100) / totalSize;
						publishProgress(haveText);
					}				
				}
			}	
			// When nothing was downloaded, 100 is published so the listener sees completion, and
			// false is returned.
			if(haveSize == 0){
				publishProgress(100);
				return false;
			}else{
				return true;
			}
		}else{
			publishProgress(-1);
			return false;
		}
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if(listener!=null){
			listener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if(listener!=null){
			listener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if(listener != null){
			listener.onPostExecute(result);
		}
		// The listener is dropped after its final callback, and also on cancellation, so it is not
		// called again.
		listener = null;
	}
	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener = null;
	}

	public void setStop(boolean b){
		stop = b;
	}
	public boolean getStop(){
		return stop;
	}

	public void setFinish(boolean b){
		finish = b;
	}
	public boolean getFinish(){
		return finish;
	}
	public void setStopDowning(boolean stopDowning) {
		this.stopDowning = stopDowning;
	}
	public boolean getStopDowning() {
		return stopDowning;
	}
}
