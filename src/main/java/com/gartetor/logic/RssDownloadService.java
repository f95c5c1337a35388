/*
 * Keeps a list of subscribed collections for offline reading and downloads them one at a time in
 * the background. Clients bind to the service and use RssDownloadBinder to add or remove items,
 * read the shared list and register one RssDownloadListener for progress callbacks.
 * DownloadTaskManager picks the first entry whose percent is -1 and runs an RssDownSettingLoadTask
 * for it. When that task's listener reports completion, the manager calls start() again to pick
 * the next entry, until none is pending or stop() sets canceled. Progress is tracked per entry (0
 * to 100) and as a running total across entries, which the binder corrects when entries are
 * removed.
 */
package com.gartetor.logic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.RssDownloadCollectionsInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RssDownloadService extends Service {
	/**
	 * onDownloadProgress gets the list index of the entry, its site name and the progress summed
	 * over all entries, where each entry contributes up to 100.
	 */
	public interface RssDownloadListener {
		public void onDownloadProgress(int index, String siteName, int currentProgress);
		public void onReadOfflineListChanged();
		public void onDownloadDone();
		public void onWifiOnlyDownload();
	}
	
	
	private RssDownloadBinder binder = new RssDownloadBinder();

	
	private DownloadTaskManager downloadTaskManager;
	/**
	 * Shared with bound clients through the binder. Each entry's percent is -1 while pending and
	 * rises toward 100 as it downloads; it is set to -2 if its task ends below 100.
	 */
	private List<RssDownloadCollectionsInfo> readOfflineList;
	/**
	 * The entry whose task is running, or null when none is; removal and progress code compare
	 * against it by site id.
	 */
	private RssDownloadCollectionsInfo nowDownloadCollectionInfo;
	private SqliteCollectionsDao collectionsDao;
	private RssDownloadListener downloadListener;
	private SqliteSiteDao siteDao;
	private UserSettingInfo userSettingInfo;
	private Context context;
	/**
	 * The owner of the loaded list, compared against SaveLoginInfo by isUserChanged.
	 */
	private int schoolId;
	private String username;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
    public void onCreate(){
    	super.onCreate();
    	context=getBaseContext();
    	readOfflineList = new ArrayList<RssDownloadCollectionsInfo>();
    	collectionsDao=SqliteCollectionsDao.getInstance(this);
    	// Only loads the list; nothing downloads until a caller starts the manager, directly or
    	// through addDownloadItem.
    	getReadOfflinesFromDao();
    	downloadTaskManager = new DownloadTaskManager();
    	StatWrapper.onDownloadSubscribe(context);
    }
	
	@Override
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	
	
	/**
	 * Rebuilds readOfflineList from the records stored for the current school id and username,
	 * wrapping each one. Entries whose site id begins with the fixed_site_id_header string are
	 * left out, and a null result from the DAO leaves the list empty.
	 */
	public void getReadOfflinesFromDao() {
		List<RssCollectionsInfo> offLineList = collectionsDao.getDownLoadListByOwner(SaveLoginInfo.getSchoolId(this), SaveLoginInfo.getUsername(this));
		readOfflineList.clear();
		if(offLineList != null) {
			for(RssCollectionsInfo collectionInfo : offLineList) {
				if(!collectionInfo.getSiteId().startsWith(getString(R.string.fixed_site_id_header))) {
					RssDownloadCollectionsInfo downCollection = new RssDownloadCollectionsInfo(collectionInfo);
					readOfflineList.add(downCollection);
				}
			}
		}
	}
	
	/**
	 * The first call always counts as a user change because username starts null, so it records
	 * the owner and stops the manager. When idle the list is reloaded whole; while a download runs
	 * it is only pruned of entries no longer stored, so the running index and per-entry percents
	 * survive.
	 */
	public void refreshOfflineList() {
		if (isUserChanged()) {
			username = SaveLoginInfo.getUsername(context);
			schoolId = SaveLoginInfo.getSchoolId(context);
			downloadTaskManager.stop();
		}
		
		if (!downloadTaskManager.isRunning()) {
			getReadOfflinesFromDao();
		} else {
			if(readOfflineList != null) {
				List<RssCollectionsInfo> offLineList = collectionsDao.getDownLoadListByOwner(SaveLoginInfo.getSchoolId(this), SaveLoginInfo.getUsername(this));
				if(offLineList != null) {
					for(int i=0; i < readOfflineList.size(); i++) {
						RssDownloadCollectionsInfo rdci = readOfflineList.get(i);
						if(!isInOfflineList(rdci.getSiteId(), offLineList)) {
							binder.removeDownloadItem(rdci);
							// Steps back because the removal shifted the next entry into position
							// i.
							i--;
						}
					}
				}
			}
		}
	}
	
	/**
	 * True when no owner is recorded yet, the recorded school id is not positive, or either value
	 * differs from the saved login.
	 */
	private boolean isUserChanged() {
		return username == null 
				|| schoolId <= 0 || !username.equals(SaveLoginInfo.getUsername(context)) 
				|| schoolId != SaveLoginInfo.getSchoolId(context);
	}


	private boolean isInOfflineList(String id, List<RssCollectionsInfo> offLineList) {
		boolean found = false;
		for(RssCollectionsInfo rci : offLineList) {
			if(rci.getSiteId().equals(id)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public class RssDownloadBinder extends Binder {
		
		public RssDownloadService getService() {
			return RssDownloadService.this;
		}
		
		public DownloadTaskManager getDownloadTaskManager() {
			return downloadTaskManager;
		}
		
		public List<RssDownloadCollectionsInfo> getReadOfflineList() {
			return readOfflineList;
		}
		
		public void setUserSettingInfo(UserSettingInfo usi) {
			userSettingInfo = usi;
		}
		
		public RssDownloadListener getDownloadListener() {
			return downloadListener;
		}
		
		public void setDownloadListener(RssDownloadListener dlListener) {
			downloadListener = dlListener;
		}
		
		/**
		 * If the manager is idle, moves its index to the first unfinished entry and starts it;
		 * start() then runs doStart, which picks the first entry with percent -1.
		 */
		public void addDownloadItem(RssDownloadCollectionsInfo downloadCollectionInfo) {
			readOfflineList.add(downloadCollectionInfo);
			if (downloadListener != null) {
				downloadListener.onReadOfflineListChanged();
			}
			if (downloadTaskManager != null && !downloadTaskManager.isRunning()) {
				downloadTaskManager.checkIndex();
				downloadTaskManager.start();
			}
		}
		
		/**
		 * Removes only the first entry with a matching site id, then corrects the total for what
		 * that entry had added. Example: with A at 100, B downloading at 40 and a total of 140,
		 * removing A finds index 1 > 0, so the total drops to 40.
		 */
		public void removeDownloadItem(RssDownloadCollectionsInfo downloadCollectionInfo) {
			//remove item in readOfflineList by downloadCollectioinInfo
			int len = readOfflineList.size();
			for (int i = 0; i < len; i++) {
				RssDownloadCollectionsInfo rci = readOfflineList.get(i);
				if (rci.getSiteId().equals(downloadCollectionInfo.getSiteId())) {
					readOfflineList.remove(i);
					if (nowDownloadCollectionInfo != null
							&& rci.getSiteId().equals(nowDownloadCollectionInfo.getSiteId())) {
						// remove now downloading item
						if (downloadTaskManager.isRunning()) {
							downloadTaskManager.reStart();
						}
						// reStart does not reset currentItemProgress, so it still holds what the
						// removed entry had added.
						downloadTaskManager.totalItemProgress -= downloadTaskManager.currentItemProgress;
					} else {
						if (downloadTaskManager.getIndex() > i || downloadTaskManager.getIndex() == -1) {
							downloadTaskManager.totalItemProgress -= 100;
						}
						if (downloadTaskManager.getIndex() != -1) {
							// Positions after i have shifted down by one, so the index is
							// recomputed.
							downloadTaskManager.checkIndex();
						}
					}
					if (downloadListener != null) {
						downloadListener.onReadOfflineListChanged();
					} else {
						break;
					}
					// Reports the entry before the removed position, or index -1 with an empty
					// name when the first entry was removed.
					if (i == 0) {
						downloadListener.onDownloadProgress(-1, "", downloadTaskManager.totalItemProgress);
					} else {
						downloadListener.onDownloadProgress(i-1, readOfflineList.get(i-1).getSiteName(), downloadTaskManager.totalItemProgress);
					}
					break;
				}
			}
		}
		
		/**
		 * When a task is running, stop() also zeroes both progress counters and checkIndex on the
		 * empty list leaves index at -1.
		 */
		public void removeAllDownloadItems() {
			readOfflineList.clear();
			
			if (downloadTaskManager != null && downloadTaskManager.isRunning()) {
				downloadTaskManager.stop();
				downloadTaskManager.checkIndex();
			}
			
			if (downloadListener != null) {
				downloadListener.onDownloadProgress(-1, "", 0);
			}
		}
		
		public void refreshOfflineList() {
			RssDownloadService.this.refreshOfflineList();
		}	
	}
	
	/**
	 * Runs at most one site task at a time; running is true from doStart until the task's
	 * onPostExecute, stop(), or doStart finding no pending entry.
	 */
	public class DownloadTaskManager {
		private final String TAG = DownloadTaskManager.class.getSimpleName();
		
		/**
		 * Last percent reported by the running task; onPostExecute compares it with 100 to decide
		 * whether the entry failed.
		 */
		Integer strPercent = 0;
		int index = -1;
		private boolean canceled = false;
		private boolean running = false;
		private boolean netReady = true;
		private int downloadCount = 0;

		private int currentItemProgress = 0;
		/**
		 * The sum over all entries, so three finished entries reach 300.
		 */
		private int totalItemProgress = 0;
		
		public void init() {
			currentItemProgress = 0;
			totalItemProgress = 0;
		}

		private RssDownSettingLoadTask rssDownloadingTask;
		
		/**
		 * Clears canceled, then acts only when netReady is true. With the wifi-only setting on and
		 * no wifi, it notifies the listener or shows a toast and sets netReady false, so later
		 * calls do nothing until setNetReady(true). With no network it only shows a toast.
		 */
		public void start() {
			canceled = false;
			if (netReady) {
				if (!NetUtil.checkNetwork(context)) {
					ToastManager.showNoNetWorkMessage(context);
				} else if (NetUtil.chckWifiState(context)) {
					doStart();
				} else if (userSettingInfo != null && userSettingInfo.getWifiOnly() == 1) {
					if (downloadListener != null) {
						downloadListener.onWifiOnlyDownload();
					} else {
						ToastManager.showTextToast(context, context.getString(R.string.current_wifi_only));
					}
					netReady = false;
				} else {
					doStart();
				}
			}
		}
		
		private AsyncTaskListener taskListener = new AsyncTaskListener() {

			@Override
			public void onUpdateProgress(Object obj) {
				if(obj instanceof Integer) {
					strPercent = (Integer) obj;
					if (nowDownloadCollectionInfo != null) {
						nowDownloadCollectionInfo.setPercent(strPercent);
						// Adds only the change since the last report, so reports of 30, 60 and 100
						// add 100 in total for this entry.
						totalItemProgress += (strPercent - currentItemProgress);
						currentItemProgress = strPercent;
						Log.v("RssDownloadFragment", "progress = " + strPercent + " ,progressCount = " + totalItemProgress);
						if (downloadListener != null) {
							downloadListener.onDownloadProgress(index, nowDownloadCollectionInfo.getSiteName(), totalItemProgress);
						}
					}
				} else if (obj instanceof RssNewsDetailInfo) {
					// Article bodies and channel items come through the same progress callback;
					// their images are fetched by separate tasks not counted in progress.
					downloadArticleImages((RssNewsDetailInfo)obj);
				} else if (obj instanceof RssChannelItemInfo) {
					downloadIphCover((RssChannelItemInfo)obj);
				}
			}

			@Override
			public void onPreExecute() {
				strPercent = 0;

				if (nowDownloadCollectionInfo != null && downloadListener != null) {
					downloadListener.onDownloadProgress(index, nowDownloadCollectionInfo.getSiteName(), totalItemProgress);
				}
				
			}

			@Override
			public void onPostExecute(Object obj) {
				// Counts sites with new content for the toast shown after the last entry.
				boolean hasnew = (Boolean)obj;
				if (hasnew) {
					downloadCount++;
				}
				
				running = false;

				// An entry that ended below 100 is marked -2, so getIndexToDownload skips it until
				// resetDownloadList.
				if (nowDownloadCollectionInfo != null && strPercent < 100) {
					nowDownloadCollectionInfo.setPercent(-2);
					
					if (downloadListener != null) {
						downloadListener.onReadOfflineListChanged();
					}
				}
				
				// Completion is reported only when the finished entry was the last in the list.
				if (downloadListener != null && index == readOfflineList.size() - 1) {
					downloadListener.onDownloadDone();
					
					if (downloadTaskManager.getDownloadCount() > 0) {
						ToastManager.showTextToast(context, getString(R.string.rss_update_channels_this_time,
								downloadTaskManager.getDownloadCount()));
					} else {
						ToastManager.showTextToast(context, R.string.rss_no_channel_to_update);
					}
				}
				
				if(rssDownloadingTask != null && !rssDownloadingTask.getStop()){
					rssDownloadingTask.setFinish(true);
				}
				currentItemProgress = 0;
				
				// Chains to the next pending entry; stop() sets canceled, which ends the chain.
				if (!canceled) {
					start();
				}
			}
		};
		
		/**
		 * Launches a task only when none exists or the previous one is marked finished.
		 */
		private void doStart() {
			running = true;
			index = getIndexToDownload();
			if (index >= 0 && index < readOfflineList.size()) {
				System.out.println("loadTask==null?" + (rssDownloadingTask == null));
				if (rssDownloadingTask == null || rssDownloadingTask.getFinish()) {
					startOneSiteDownloadTask();
				}
			} else {
				nowDownloadCollectionInfo = null;
				running = false;
			}
		}
		
		public int getIndex() {
			return index;
		}
		
		public int getDownloadCount() {
			return downloadCount;
		}
		
		public int getTotalItemProgress() {
			return totalItemProgress;
		}
		
		/**
		 * Sets index to the first entry whose percent lies between -1 and 99; if none does, index
		 * ends at the last position, or -1 for an empty list.
		 */
		public void checkIndex() {
			index = -1;
			for(RssDownloadCollectionsInfo downCollection : readOfflineList) {
				index++;
				if (downCollection.getPercent() >= -1 && downCollection.getPercent() < 100) {
					break;
				}
			}
		}
		
		/**
		 * Unlike checkIndex, only entries still at -1 qualify, so failed entries are skipped.
		 */
		private int getIndexToDownload() {
			int i = 0;
			for(RssDownloadCollectionsInfo downCollection : readOfflineList) {
				if (downCollection.getPercent() == -1) {
					return i;
				}
				i++;
			}
			return -1;
		}
		
		/**
		 * Builds the first-page URL from the site id and passes it with the resource type as the
		 * task's two string parameters, along with a site DAO opened for that site id.
		 */
		private void startOneSiteDownloadTask() {
			RssDownloadCollectionsInfo rsi = readOfflineList.get(index);
			nowDownloadCollectionInfo = rsi;
			if(rsi != null) {
				String url = "";
				// resource type 2 is a newspaper
				if(rsi.getResourceType() == 2){
					url = String.format(WebInterfaces.RESOURCE_NP_LIST_URL, rsi.getSiteId(), 1, "");
				} else {
					url = String.format(WebInterfaces.RSS_LIST_BY_UUID, rsi.getSiteId(), 1);
				}
				siteDao=SqliteSiteDao.getInstance(context, rsi.getSiteId());
				
				rssDownloadingTask = new RssDownSettingLoadTask(siteDao);
				rssDownloadingTask.setAsyncTaskListener(taskListener);
				rssDownloadingTask.execute(url, String.valueOf(rsi.getResourceType()));
			}
		}
		
		/**
		 * Sets canceled so onPostExecute will not chain to another entry, and zeroes both progress
		 * counters.
		 */
		public void stop() {
			if(rssDownloadingTask != null) {
				rssDownloadingTask.setStop(true);
				rssDownloadingTask.cancel(true);
				rssDownloadingTask.setFinish(true);
				rssDownloadingTask = null;
			}
			
			nowDownloadCollectionInfo = null;
			canceled = true;
			running = false;
			
			currentItemProgress = 0;
			totalItemProgress = 0;
			
		}
		
		/**
		 * Unlike stop(), keeps progress counters and canceled as they are and calls start() at
		 * once; doStart can launch a new task because the old one is marked finished.
		 */
		public void reStart() {
			if(rssDownloadingTask != null) {
				rssDownloadingTask.setStop(true);
				rssDownloadingTask.setFinish(true);
				rssDownloadingTask.cancel(true);
			}
			
			start();
		}

		/**
		 * Marks every entry pending again and clears the new-content count without starting a
		 * download.
		 */
		public void resetDownloadList() {
			for(RssDownloadCollectionsInfo info : readOfflineList) {
				info.setPercent(-1);
			}
			
			if (downloadListener != null) {
				downloadListener.onReadOfflineListChanged();
			}
			
			downloadCount = 0;
		}
		
		public boolean isRunning() {
			return running;
		}
		
		public boolean isCanceled() {
			return canceled;
		}
		
		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		public boolean isNetReady() {
			return netReady;
		}

		public void setNetReady(boolean netReady) {
			this.netReady = netReady;
		}
		
		/**
		 * Saves the cover to the local cover path for the item's id, only when the URL begins with
		 * http and the file does not exist yet.
		 */
		private void downloadIphCover(RssChannelItemInfo channelItemInfo) {
			String filePath = PathUtil.getLocalCoverPath(channelItemInfo.getId());
			File iphCover = new File(filePath);
			String iphCoverUrl = channelItemInfo.getIphCover();
			
			L.i(TAG, "save iphCover with path:" + filePath);
			
			if (iphCoverUrl != null && iphCoverUrl.startsWith("http")
					&& !iphCover.exists()) {

				SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask();
				downloadTask.execute(iphCoverUrl, filePath);
			}
		}
		
		private void downloadArticleImages(RssNewsDetailInfo newsDetail) {
			if (newsDetail != null) {
				String data = newsDetail.getArticle();

				String patternStr = "<img[^>]*/>";
				Pattern pattern = Pattern.compile(patternStr);
				Matcher matcher = pattern.matcher(data);

				int imgCount = 0;
				while (matcher.find()) {
					String imgTag = matcher.group();
					int start = imgTag.indexOf("src=\"");
					if (start > 0) {
						int end = imgTag.indexOf("\"", start + 5);
						String imgUrl = imgTag.substring(start + 5, end);

						++imgCount;
						L.e(TAG, "save article image imgUrl:" + imgUrl);
						String localUrl = PathUtil.getImageLocalPathFromUrlWithOutChinese(imgUrl);
						L.i(TAG, "save article image path:" + localUrl);
						
						if (localUrl != null) {
							File imgFile = new File(localUrl);
							if (!imgFile.exists()) {
								WebImgDownlaodTask loadTask = new WebImgDownlaodTask();
								loadTask.execute(imgUrl, localUrl);
							}
						}
					}
				}
				
				L.i(TAG, "download " + imgCount + " images for article:" + newsDetail.getTitle());
			}
		}
	}
	
}
