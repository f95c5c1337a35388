/*
 * Reconciles a user's local subscription collection with the subscription list fetched from the
 * cloud, on a background thread. doInBackground reads the local entries for the school and user,
 * fetches the cloud list, and getMerginHashMap merges both into one map whose entries record, as
 * bit flags, which side each came from. Local-only entries may be deleted, cloud-only entries are
 * inserted, and entries on both sides are updated when they differ, with the action history
 * consulted before deleting or inserting. The collections DAO must be set before execute, and
 * cancle stops the loops between entries.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteRssActionHistoryDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssCloudSubscriptionInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * 功能说明：
 * 后台同步云端订阅与本地收藏数据
 * </pre>
 */
public class RssCloudUpdateSubscriptionTask extends MyAsyncTask<String, Void, Boolean> 
{
	private Context context = null;
	// 异步任务监听器
	private AsyncTaskListener asyncTaskListener;
	// 是否手动停止任务
	private boolean stoped = false; 
	/**
	 * Must be set through setCollectionsDao before execute, because doInBackground queries it at
	 * the start.
	 */
	private SqliteCollectionsDao collectionsDao;
	
	public RssCloudUpdateSubscriptionTask(){
		
	}
	
	public RssCloudUpdateSubscriptionTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params must hold the school id, the user name and a boolean string saying whether
		// local-only subscriptions are kept; a non-numeric school id throws NumberFormatException.
		int schoolId = Integer.parseInt(params[0]);
		String username = params[1];
		boolean saveLocal = Boolean.parseBoolean(params[2]);
		if(username == null){
			return false;
		}
		boolean hasChanged = false;
		List<RssCollectionsInfo> collections = collectionsDao.getByOwner(schoolId, username);
		List<RssCloudSubscriptionInfo> cloudSubsriptions = new ArrayList<RssCloudSubscriptionInfo>();
		// Fills cloudSubsriptions from the cloud endpoint; a result code of 2 ends the task with
		// false before anything local is touched.
		int result = JsonParser.getRssCloudSubscriptions(WebInterfaces.RSS_CLOUD_UPDATE_SUBSCRIPTION, cloudSubsriptions);
		if(result == 2){
			return false;
		}
		HashMap<String, MerginRssCollectionsInfo> merginMap = getMerginHashMap(collections, cloudSubsriptions);
		Collection<MerginRssCollectionsInfo> mcs = merginMap.values();
		// HashMap order is unspecified, so entries are handled in no fixed order; a stop request
		// returns false at the next entry, leaving earlier changes in place.
		for(MerginRssCollectionsInfo mc : mcs){
			if(stoped){
				return false;
			}
			// A local-only entry is removed only when saveLocal is false, and never when it is a
			// fixed site (its id starts with the fixed header resource) or has resource type 15,
			// 10 or 0.
			if(mc.merginNum == MerginRssCollectionsInfo.FROM_DAO){
				String fixHeader = context.getString(R.string.fixed_site_id_header);
				if(!saveLocal){// 不保留本地订阅时才删除
					if(collectionsDao == null){
						continue;
					}else if(mc.collectionInfo.getSiteId().startsWith(fixHeader)){
						// 固定站点不删除
						continue;
					}
					else if(mc.collectionInfo.getResourceType() == 15
							|| mc.collectionInfo.getResourceType() == 10
							|| mc.collectionInfo.getResourceType() == 0){
						continue;
					}
					else{
						// Types 5, 16 and 17 are looked up by uuid and all others by dxid, the
						// same split getMerginHashMap uses for cloud keys; a matching action 1
						// keeps the row.
						boolean isInAcitonHistory = false;
						if(mc.collectionInfo.getResourceType() == 5
								|| mc.collectionInfo.getResourceType() == 16
								|| mc.collectionInfo.getResourceType() == 17){
							isInAcitonHistory = checkInActionHistory(mc.collectionInfo.getSiteId(), null, username, 1, 0);
						}else{
							isInAcitonHistory = checkInActionHistory(null, mc.collectionInfo.getSiteId(), username, 1, 0);
						}
						if(!isInAcitonHistory){
							collectionsDao.delete(mc.collectionInfo.getSiteId(), schoolId, username);
						}
						// The cached cover file is removed and hasChanged is set even when the
						// history check kept the row.
						String coverPath = PathUtil.getLocalCoverPath(mc.collectionInfo.getSiteId());
						File f = new File(coverPath);
						if(f.exists())
							f.delete();
						hasChanged = true;
					}
				}
			}else if(mc.merginNum == MerginRssCollectionsInfo.FROM_CLOUD){
				// A cloud-only entry is stamped with this user and school and inserted, unless the
				// history holds action 2 for it.
				boolean isInAcitonHistory = false;
				if(mc.collectionInfo.getResourceType() == 5
						|| mc.collectionInfo.getResourceType() == 16
						|| mc.collectionInfo.getResourceType() == 17){
					isInAcitonHistory = checkInActionHistory(mc.collectionInfo.getSiteId(), null, username, 2, 0);
				}else{
					isInAcitonHistory = checkInActionHistory(null, mc.collectionInfo.getSiteId(), username, 2, 0);
				}
				if(collectionsDao != null &&  !isInAcitonHistory){// if not exist in dao history, update dao
					mc.collectionInfo.setOwner(username);
					mc.collectionInfo.setSchoolId(schoolId);
					collectionsDao.insertOrUpdate(mc.collectionInfo);
					hasChanged = true;
				}
				continue;
			}else if(mc.merginNum == MerginRssCollectionsInfo.FROM_BOTH){
				// cloud entry differs from the local one
				if(mc.isChanged)
					collectionsDao.update(mc.collectionInfo, mc.collectionInfo);
				continue;
			}
		}
		return hasChanged;
	}
	
	/**
	 * Exactly one of uuid and dxid is passed and the other is null, chosen by resource type.
	 */
	private boolean checkInActionHistory(String uuid, String dxid, 
			String owner, int action, int actionType){
		SqliteRssActionHistoryDao rssAcitonHistoryDao = SqliteRssActionHistoryDao
				.getInstance(context.getApplicationContext());
		return rssAcitonHistoryDao.exist(uuid, dxid, owner, action, actionType);
	}
	
	/**
	 * Local entries go in first, keyed by site id; cloud entries follow, keyed by uuid for scribe
	 * types 5, 16 and 17 and by dxid for 2, 3 and 4, with other types skipped. A matching cloud
	 * entry replaces the local info only when the two are not equal, and a stop request ends
	 * either pass early.
	 */
	private HashMap<String, MerginRssCollectionsInfo> getMerginHashMap(List<RssCollectionsInfo> collections, List<RssCloudSubscriptionInfo> cloudSubscriptions)
	{
		HashMap<String, MerginRssCollectionsInfo> merginMap = new HashMap<String, MerginRssCollectionsInfo>();
		if(collections != null)
			for(RssCollectionsInfo c : collections){
				if(!stoped){
					String uuid = c.getSiteId();
					MerginRssCollectionsInfo mc = merginMap.get(uuid);
					if(mc == null){
						mc = new MerginRssCollectionsInfo();
						mc.collectionInfo = c;
						merginMap.put(uuid, mc);
					}
					// OR-ing the flags makes a key seen on both sides end as 1 | 2 = 3, which is
					// FROM_BOTH.
					mc.merginNum |= MerginRssCollectionsInfo.FROM_DAO;
				}
				else{
					break;
				}
			}
		if(cloudSubscriptions != null)
		{
			for(RssCloudSubscriptionInfo cs : cloudSubscriptions){
				if(stoped){
					break;
				}
				int type = cs.getScribeType();
				String uuid;
				if(type == 5 ||
						type == 16 ||
						type == 17){
					uuid = cs.getUuid();
				}else if(type == 2 || 
						type == 3 || 
						type == 4){
					uuid = cs.getDxid();
				}
				else{
					continue;
				}
				MerginRssCollectionsInfo mc = merginMap.get(uuid);
				if(mc == null){
					mc = new MerginRssCollectionsInfo();
					mc.collectionInfo = ClassBridge.RssCloudSubscriptionInfo2RssCollectionsInfo(cs);
					merginMap.put(uuid, mc);
				}else{ // dao has object
					RssCollectionsInfo rssCollectionsInfo = ClassBridge.RssCloudSubscriptionInfo2RssCollectionsInfo(cs);
					if(!mc.collectionInfo.equals(rssCollectionsInfo)){
						// need update
						mc.collectionInfo = rssCollectionsInfo;
						mc.isChanged = true;
					}
				}
				mc.merginNum |= MerginRssCollectionsInfo.FROM_CLOUD;
			}
		}
		return merginMap;
	}
	
	class MerginRssCollectionsInfo
	{
		public static final int FROM_DAO = 1;
		public static final int FROM_CLOUD = 2;
		public static final int FROM_BOTH = 3;
		public RssCollectionsInfo collectionInfo;
		public int merginNum = 0;
		// cloud entry differs from the local one
		public boolean isChanged = false;
	}
	
	/**
	 * 功能：停止任务
	 */
	public void cancle()
	{
		// cancel(true) requests interruption, while the stoped flag is what the loops check
		// between entries.
		super.cancel(true);
		stoped = true;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		
		// Listener and context are released after delivery so the finished task holds no
		// references.
		asyncTaskListener = null;
		context = null;
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		
		if (asyncTaskListener != null) {
			asyncTaskListener.onUpdateProgress(values);
		}
	}

	public SqliteCollectionsDao getCollectionsDao() {
		return collectionsDao;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	@Override
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}
}
