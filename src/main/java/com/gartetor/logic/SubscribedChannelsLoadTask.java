/*
 * Loads the channels the current user or guest has subscribed to from the SQLite DAO in the
 * background, and hands each one to the listener through publishProgress. For resource type 5, it
 * records the current order of the fixed channels and deletes them. It then reloads the user's
 * list and rebuilds the fixed channels from a raw JSON resource: the whole set when nothing is
 * stored, otherwise only the missing ones, placed by order. For other types, a guest with no
 * subscriptions gets recommended channels instead; these are saved and published.
 * setCollectionsDao must be called before execute, since the background work reads the DAO
 * directly.
 */
package com.gartetor.logic;

import android.content.Context;
import android.text.format.DateFormat;

import com.gartetor.util.StringUtil;
import com.elnoren.bookshelf.imports.FileManager;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * 获取订阅频道的异步任务
 */
public class SubscribedChannelsLoadTask extends
		MyAsyncTask<String, RssCollectionsInfo, Boolean> {
	/**
	 * Shared by instance and static methods, so backUpSiteCover can log without an instance.
	 */
	private static final String TAG = SubscribedChannelsLoadTask.class.getSimpleName();

	/**
	 * May stay unset; every callback checks it for null, and onPostExecute drops it once the
	 * result is delivered.
	 */
	private AsyncTaskListener asyncTaskListener;
	
	private boolean isShowFavorite = false;

	/** 数据库操作dao */
	private SqliteCollectionsDao collectionsDao;

	/** 删除前保存的固定频道，用于保留其顺序 */
	private List<RssCollectionsInfo> savedFixedChannels;

	/** 当前运行环境 */
	private Context context;

	/**
	 * The context is needed to read login info, the raw resource and stored flags; onPostExecute
	 * clears it.
	 */
	public SubscribedChannelsLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, giving the listener a chance to show
		// loading state.
		if (asyncTaskListener != null) {
			asyncTaskListener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] carries the resource type as a decimal string; null or empty leaves the
		// default 5, and a non-numeric string makes Integer.valueOf throw NumberFormatException.
		String resourceType = params[0];
		int iResourceType = 5;
		if(!StringUtil.isEmpty(resourceType)){
			iResourceType = Integer.valueOf(resourceType);
		}
		String username = SaveLoginInfo.getUsername(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		
		List<RssCollectionsInfo> collections = null;
		if(iResourceType == 5){
			//阅读页的频道，包含rss和图书频道，需要每次运行都重新加载主页的固定频道
			savedFixedChannels = collectionsDao.getByOwner(0, null);
			collectionsDao.deleteFixedCollections();
			// An empty username and "guest" are both handled as the not-logged-in case, which
			// reads guest rows for the school.
			if(username.equals("") || username.equals("guest")){
				collections = collectionsDao.getGuestCollections(schoolId);
			} else {
				collections = collectionsDao.getByOwner(schoolId, username);
			}
			// An empty result means nothing is stored yet, so the full raw set is written; a
			// non-empty result is merged with only the missing fixed channels.
			if(collections == null || collections.size() == 0){
				collections = getFixedChannels(schoolId, username);
			} else {
				checkFixedChannels(schoolId, username, collections);
			}
		} else {
			if(username.equals("") || username.equals("guest")){
				collections = collectionsDao.getGuestCollectionsByType(new int[] {iResourceType}, schoolId);
			} else {
				collections = collectionsDao.getByTypeAndOwner(new int[] {iResourceType}, schoolId, username);
			}
		}
		
		if (collections != null) {
			if (collections.size() > 0) {
				for(RssCollectionsInfo collectionInfo : collections){
					// Cancellation stops the loop at the next item, so no further channels reach
					// the listener.
					if (!isCancelled()) {
						// On the type-5 page, items whose own type is not in the listed set are
						// skipped but stay in the list until it is cleared.
						if(iResourceType == 5 && collectionInfo.getResourceType() != 15 && 
								collectionInfo.getResourceType() != 0 && collectionInfo.getResourceType() != 5 && 
								collectionInfo.getResourceType() != 17 && collectionInfo.getResourceType() != 16 && 
								collectionInfo.getResourceType() != 10){
							//阅读页面的主页只显示指定类型的项目
							continue;
						}
						publishProgress(collectionInfo);
					} else {
						break;
					}
				}
			} else if(!username.equals("") && !username.equals("guest")){
			} else {
				//用于显示名师导读和听书的推荐订阅
				if(iResourceType == 4){
					//听书
					collections = JsonParser.getPreAudioList(WebInterfaces.AUDIO_PRE_RSS);
				} else if(iResourceType == 2){
					//名师导读
					collections = JsonParser.getPreNpList(WebInterfaces.RSS_NP_PRE_URL);
				}
				// For a guest with any type other than 4 or 2, collections is still the empty list
				// from the DAO, so this loop does nothing.
				for(RssCollectionsInfo rssCollectionsInfo : collections){
					// Each recommendation is stored under the current school and user before it is
					// shown, so a later load finds it in the database rather than fetching it
					// again.
					addPreSubscription(rssCollectionsInfo);
					publishProgress(rssCollectionsInfo);
				}
			}
			collections.clear();
		}
		
		// Called on every load, but backUpAllSiteCover does work only until its flag has been
		// saved.
		backUpAllSiteCover();
		
		return false;
	}

	private void addPreSubscription(RssCollectionsInfo rssCollectionsInfo) {
		// The formatted date and lastUpdate come from the same millisecond value, so the two
		// fields agree.
		long time = System.currentTimeMillis();
		Date now = new Date(time);
		rssCollectionsInfo.setDate(DateFormat.format("yyyy-MM-dd", now).toString());
		rssCollectionsInfo.setLastUpdate(time);
		rssCollectionsInfo.setReadOffline(0);
		String username = SaveLoginInfo.getUsername(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		rssCollectionsInfo.setSchoolId(schoolId);
		rssCollectionsInfo.setOwner(username);
		collectionsDao.insertOrUpdate(rssCollectionsInfo);
	}

	private void backUpAllSiteCover() {
		// The flag is saved only after a pass over a non-null list; when getAll returns null the
		// flag stays unset and the copy is retried on the next load.
		if(!RssSharedData.isSiteCoversMoveToNewFolder(context)){
			List<RssCollectionsInfo> collections = collectionsDao.getAll();
			L.i(TAG, "backUpAllSiteCover start");

			if(collections != null){
				for(RssCollectionsInfo rssInfo : collections){
					backUpSiteCover(rssInfo);
				}
				L.i(TAG, "backUpAllSiteCover finish");
				RssSharedData.saveSiteCoversMoveToNewFolder(context);
			}else{
				L.i(TAG, "backUpAllSiteCover failed, collections is null");
			}
			
		}
	}

	/**
	 * Copies a channel's cover from the local cover path to the site cover path, but only when the
	 * target is absent and the source exists, so an existing target file is never overwritten.
	 */
	public static void backUpSiteCover(RssCollectionsInfo rssInfo) {
		String siteId = rssInfo.getSiteId();
		// Site ids with this prefix belong to fixed channels, whose covers come from raw resources
		// rather than from files.
		if (siteId == null || siteId.startsWith("fixed_site_id")) {
			// 固定频道不需要备份
			// 固定频道资源从raw中读取
			L.i(TAG, "fixed site or siteid null, do not backup");
			return;
		}
		File siteCoverToFile = new File(PathUtil.getLocalSiteCoverPath(siteId));
		if(!siteCoverToFile.exists()){
			String siteCoverFromPath = PathUtil.getLocalCoverPath(siteId);
			File siteCoverFromFile = new File(siteCoverFromPath);
			if (siteCoverFromFile.exists()) {
				L.i(TAG, "back up site cover success! path from:"
						+ siteCoverFromPath + ", to"
						+ siteCoverToFile.getAbsolutePath());
				// Copies into the target's parent directory under the target's own file name,
				// which reproduces the path built by getLocalSiteCoverPath.
				FileManager.copyFile(siteCoverFromFile,
						siteCoverToFile.getParentFile(), siteCoverToFile.getName());
			} else {
				L.i(TAG, "back up site cover failed! cover from not exist! path from:"
						+ siteCoverFromPath);
			}
		}else{
			L.i(TAG, "back up site cover failed! cover to exist! path to:"
					+ siteCoverToFile.getAbsolutePath());
		}

	}

	/**
	 * 在原来没有订阅信息或重新安装后或升级后，设置默认的订阅频道和图书频道
	 * 
	 * @param schoolId
	 * @param username
	 * @return 固定频道列表
	 */
	private List<RssCollectionsInfo> getFixedChannels(int schoolId, String username) {
		// 固定频道资源从raw中读取
		List<RssCollectionsInfo> fixedChannels = getFixedChannelsFromRaw(schoolId, username);
		for (RssCollectionsInfo rssCollectionInfo : fixedChannels) {
			if (collectionsDao != null) {
				collectionsDao.insertOrUpdate(rssCollectionInfo);
			}
		}
		return fixedChannels;
	}
	
	/**
	 * 检查固定频道是否有丢失的，若有，则将raw中的固定频道保存到数据库并按顺序添加到原collections中
	 */
	private void checkFixedChannels(int schoolId, String username, List<RssCollectionsInfo> collections){
		// Channels are matched by site id only; isContainChannel also renames a stored channel
		// whose raw name has changed.
		List<RssCollectionsInfo> fixedChannels = getFixedChannelsFromRaw(schoolId, username);
		for(RssCollectionsInfo rssCollectionInfo : fixedChannels){
			if(!isContainChannel(collections, rssCollectionInfo.getSiteId(), rssCollectionInfo.getSiteName())){
				if (collectionsDao != null) {
					collectionsDao.insertOrUpdate(rssCollectionInfo);
				}
				// The index is the first position whose order is greater than the channel's; equal
				// orders go after. Example: orders [1,3,3,7] and a fixed channel with order 3 give
				// index 3, so the result is [1,3,3,3,7].
				int index = 0;
				for(RssCollectionsInfo rci : collections){
					if(rssCollectionInfo.getOrder() < rci.getOrder()){
						break;
					}
					index++;
				}
				collections.add(index, rssCollectionInfo);
			}
		}
	}
	
	/**
	 * 检查collections中是否存在指定的频道，若存在则检查频道名称，若名称改变，则进行替换
	 * @param collections
	 * @param id
	 * @param siteName 
	 * @return 是否存在
	 */
	private boolean isContainChannel(List<RssCollectionsInfo> collections, String id, String siteName){
		for(RssCollectionsInfo rci : collections){
			// Matching is by site id. A differing non-null name from the raw data replaces the
			// stored name, and the row is written back through update.
			if(id.equals(rci.getSiteId())){
				if(siteName != null && !siteName.equals(rci.getSiteName())){
					rci.setSiteName(siteName);
					collectionsDao.update(rci, rci);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 从raw/fixed_channels读取固定频道
	 */
	private List<RssCollectionsInfo> getFixedChannelsFromRaw(int schoolId,
			String username) {
		InputStream is = context.getResources().openRawResource(R.raw.fixed_channels);
		String jsonStr = Utils.getStringFromInputStream(is);
		List<RssCollectionsInfo> fixedChannels = JsonParser.parseFixedChannels(jsonStr);
		// A saved order replaces the raw order for the same site id, so the user's arrangement
		// survives the delete done in doInBackground; if several saved rows match, the last one
		// wins.
		for (RssCollectionsInfo fixedChannel : fixedChannels) {
			for (RssCollectionsInfo saved : savedFixedChannels) {
				if (saved.getSiteId().equals(fixedChannel.getSiteId())) {
					fixedChannel.setOrder(saved.getOrder());
				}
			}
		}
		return fixedChannels;
	}

	@Override
	protected void onProgressUpdate(RssCollectionsInfo... values) {
		// Progress posted before cancellation but delivered after it is dropped here.
		if (!isCancelled()) {
			RssCollectionsInfo rssInfo = values[0];
			if (asyncTaskListener != null) {
				asyncTaskListener.onUpdateProgress(rssInfo);
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// Both references are released once the result is delivered, so the finished task no
		// longer holds the context or listener.
		context = null;
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	/**
	 * @param collectionsDao
	 *            要设置的 collectionsDao
	 */
	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public boolean isShowFavorite() {
		return isShowFavorite;
	}

	public void setShowFavorite(boolean isShowFavorite) {
		this.isShowFavorite = isShowFavorite;
	}

}
