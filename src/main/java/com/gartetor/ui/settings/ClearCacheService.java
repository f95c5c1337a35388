/*
 * Runs as a bound service that measures and clears the app's file cache on worker threads and
 * reports to one listener. A client binds and calls ClearCacheBinder to start either job and to
 * set the ClearCacheListener. The size job sums the image folder and the home download folder. The
 * clear job empties the current user's site tables, performs two one-time cover backups, and then
 * deletes both folders' contents while posting percentage progress. Both threads post through
 * CalcAndClearCacheHandler, which calls the listener on the thread that created it. A finished
 * clear starts a new size calculation, and a clear is refused while a calculation is still
 * running.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.elnoren.other.dao.IShelfDao;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.other.util.UtilBookFileCover;
import com.elnoren.bookshelf.imports.FileManager;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;
import com.gartetor.util.ToastManager;
import com.google.inject.Inject;
import com.superlib.R;

import java.io.File;
import java.util.List;

import roboguice.service.RoboService;

public class ClearCacheService extends RoboService {
	
	private static final String TAG = ClearCacheService.class.getSimpleName();
	
	private Context context;
	
	private CalcCacheSizeThread calcCacheSizeThread;
	private ClearCacheThread clearCacheThread;
	
	private ClearCacheListener clearCacheListener;
	
	/**
	 * Created when the service object is constructed, which happens on the main thread, so
	 * listener callbacks from the worker threads arrive there.
	 */
	private CalcAndClearCacheHandler calcAndClearCacheHandler = new CalcAndClearCacheHandler();
	
	private File imgFolder = new File(PathUtil.getImgFolderPath());
	private File downloadFolder = new File(ConstantModule.homeFolder, "download");
	
	private ClearCacheBinder mBinder;
	
	public SqliteSiteDao siteDao;
	
	public SqliteCollectionsDao collectionsDao;
	
	@Inject protected IShelfDao shelfDao;
	
	/**
	 * Returns the binder that onCreate creates, so binding works only after onCreate has run,
	 * which the service lifecycle guarantees.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		mBinder = new ClearCacheBinder();
	}
	
	/**
	 * These three calls are the only way clients control the service. The listener should be set
	 * before the jobs are started, or their results are dropped in the handler's null checks.
	 */
	public class ClearCacheBinder extends Binder {
		
		public void calculateCacheSize() {
			startCalcCacheSizeThread();
		}
		
		public void clearCache() {
			startClearCacheThread();
		}
		
		public void setClearCacheListener(ClearCacheListener clearCacheListener) {
			ClearCacheService.this.clearCacheListener = clearCacheListener;
		}
	}
	
	/**
	 * Only one size thread runs at a time. A call made while one is alive is ignored, and the
	 * running thread's result is the one delivered.
	 */
	private void startCalcCacheSizeThread() {
		if (null == calcCacheSizeThread || !calcCacheSizeThread.isAlive()) {
			calcCacheSizeThread = new CalcCacheSizeThread();
			calcCacheSizeThread.start();
		}
	}
	class CalcCacheSizeThread extends Thread {
		public void run() {
			long size = getFileSize(imgFolder) + getFileSize(downloadFolder);
			calcAndClearCacheHandler.obtainMessage(CalcAndClearCacheHandler.CALC_FINISHED, Long.valueOf(size)).sendToTarget();
		}
		
		/**
		 * Recursively adds file lengths. A missing or unreadable directory makes listFiles return
		 * null and counts as 0, so a missing cache folder adds nothing.
		 */
		private long getFileSize(File file) {
			long size = 0;
			if(file.isFile()) {
				size = file.length();
			} else {
				File[] files = file.listFiles();
				if(null != files) {
					for(int i=0; i<files.length; i++) {
						if(files[i].isDirectory()) {
							size += getFileSize(files[i]);
						} else {
							size += files[i].length();
						}
					}				
				}
			} 
			return size;
		}
	}
	
	/**
	 * While a size calculation is alive, isCalculatingCacheThread shows a toast and the listener
	 * gets onCalcCacheNotFinished on the caller's thread. A call made while a clear thread is
	 * alive is silently ignored.
	 */
	private void startClearCacheThread() {
		if (isCalculatingCacheThread()) {
			if (null != clearCacheListener) {
				clearCacheListener.onCalcCacheNotFinished();
			}
		} else if (null == clearCacheThread
				|| !clearCacheThread.isAlive()) {
			clearCacheThread = new ClearCacheThread(calcAndClearCacheHandler);
			clearCacheThread.start();
		}
	}
	
	private class ClearCacheThread extends Thread {
		Handler mHandler;

		public ClearCacheThread(CalcAndClearCacheHandler handler) {
			mHandler = handler;
		}
		
		/**
		 * DELETE_FINISHED is sent even when clearCaches returns early because the user has no
		 * collections list. The listener still sees a finish, and a new size calculation follows.
		 */
		public void run() {
			mHandler.sendEmptyMessage(CalcAndClearCacheHandler.START_DELETE);
			
			clearCaches();
			
			mHandler.sendEmptyMessage(CalcAndClearCacheHandler.DELETE_FINISHED);
		}

		/**
		 * Runs once per install: the preference flag is set after every collection's cover has
		 * been backed up, and later clears skip the loop.
		 */
		private void backUpAllSiteCover() {
			if (!RssSharedData.isSiteCoversMoveToNewFolder(context)) {
				List<RssCollectionsInfo> collections = collectionsDao.getAll();
				for (RssCollectionsInfo rssCollectionsInfo : collections) {
					SubscribedChannelsLoadTask.backUpSiteCover(rssCollectionsInfo);
				}
				RssSharedData.saveSiteCoversMoveToNewFolder(context);
			}
		}

		/**
		 * Copies each shelf book's cover from its local path to the book cover location, but only
		 * when the target is missing and the source exists. The flag is saved even when the book
		 * list is null, so this step also runs at most once.
		 */
		private void backupAllOpdsCovers() {
			if (!RssSharedData.isOpdsCoverToBookFolder(context)) {
				L.i(TAG, "back up opds covers start");
				List<Book> allBooks = shelfDao.getAllshelfbooks();
				if (allBooks != null) {
					for (Book book : allBooks) {
						File coverFileTo = UtilBookFileCover.getCoverFile(book.ssid);
						if (!coverFileTo.exists()) {
							String coverPathFrom = PathUtil.getLocalOpdsCoverPath(book.ssid);
							File coverFileFrom = new File(coverPathFrom);
							if (coverFileFrom.exists()) {
								FileManager.copyFile(coverFileFrom, coverFileTo.getParentFile(), coverFileTo.getName());
							} else {
								L.i(TAG, "back up opds cover failed, cover file from not exist:" + coverPathFrom);
							}
						} else {
							L.i(TAG, "back up opds cover failed, cover file to exist:" + coverFileTo.getAbsolutePath());
						}
					}
					RssSharedData.saveOpdsCoverToBookFolder(context);
					L.i(TAG, "back up opds covers finish");
				} else {
					L.i(TAG, "back up opds covers failed, no books");
					RssSharedData.saveOpdsCoverToBookFolder(context);
				}
			}

		}


		/**
		 * The folders are listed before any deletion, so the progress total and clearAllImages
		 * work on the same snapshot. The cover backups run after the site tables are cleared and
		 * before clearAllImages deletes the contents of both folders.
		 */
		private void clearCaches() {
			List<RssCollectionsInfo> collections = getCurrentUserCollections();
			if (collections == null) {
				return;
			}
			File[] imageFiles = imgFolder.listFiles();
			File[] downloadFiles = downloadFolder.listFiles();
			int imagesSize = (imageFiles == null ? 0 : imageFiles.length) + (downloadFiles == null ? 0 : downloadFiles.length);
			L.i(TAG, "delete imagesSize :" + imagesSize + ", collection size:" + collections.size());
			
			// Counts one progress unit per 50 top-level folder entries and one per collection. For
			// example, 150 entries and 4 collections give 150/50 + 4 = 7 units, and after the
			// database step progress reads 4*100/7 = 57%.
			int totalDeleteSize = imagesSize / 50 + collections.size();
			int curDeleteSize = 0;

			curDeleteSize = clearAllSqliteData(collections, totalDeleteSize, curDeleteSize);
			backupAllOpdsCovers();
			backUpAllSiteCover();
			clearAllImages(imageFiles, downloadFiles, totalDeleteSize, curDeleteSize);
		}

		/**
		 * Collections are selected by the saved school id and username, so only the logged-in
		 * user's site tables are cleared.
		 */
		private List<RssCollectionsInfo> getCurrentUserCollections() {
			int schoolId = SaveLoginInfo.getSchoolId(context.getApplicationContext());
			String owner = SaveLoginInfo.getUsername(context.getApplicationContext());
			List<RssCollectionsInfo> collections = collectionsDao.getByOwner(schoolId, owner);
			return collections;
		}

		/**
		 * Clears each collection's site table through SqliteSiteDao and posts one progress step
		 * per table. It returns the advanced counter so that image deletion continues from that
		 * point.
		 */
		private int clearAllSqliteData(List<RssCollectionsInfo> collections, int totalDeleteSize, int curDeleteSize) {
			for (int i = 0 ; i < collections.size(); i++) {
				siteDao = SqliteSiteDao.getInstance(getApplicationContext(), collections.get(i).getSiteId());
				siteDao.deleteAll();
				curDeleteSize++;
				L.i(TAG, "delete site dao:" + curDeleteSize * 100 / totalDeleteSize + "%");
				mHandler.obtainMessage(CalcAndClearCacheHandler.ONPROCESS, curDeleteSize * 100 / totalDeleteSize, 0)
						.sendToTarget();
			}

			return curDeleteSize;
		}

		/**
		 * Deletes children before the directory itself, because File.delete does not remove a
		 * directory that still has entries. Failed deletes are not reported.
		 */
		private void deleteRecursively(File file) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
			file.delete();
		}

		private void clearAllImages(File[] imageFiles, File[] downloadFiles, int totalDeleteSize, int curDeleteSize) {
			int i = 0;
			if (imageFiles != null) {
				for (; i < imageFiles.length; i++) {
					// A step is counted at every 50th entry after the first, and the counter
					// restarts for the download folder. For example, 49 image entries and 49
					// download entries add no steps, even though the total counted one unit for
					// them.
					if (i > 0 && i % 50 == 0) {
						L.i(TAG, "delete image covers:" + curDeleteSize * 100 / totalDeleteSize + "%");
						curDeleteSize ++;
						mHandler.obtainMessage(CalcAndClearCacheHandler.ONPROCESS, curDeleteSize * 100 / totalDeleteSize, 0).sendToTarget();
						
					}

					deleteRecursively(imageFiles[i]);
				}
			}
			
			if (downloadFiles != null) {
				for (i = 0 ; i < downloadFiles.length; i++) {
					if (i > 0 && i % 50 == 0) {
						L.i(TAG, "delete image covers:" + curDeleteSize * 100 / totalDeleteSize + "%");
						curDeleteSize ++;
						mHandler.obtainMessage(CalcAndClearCacheHandler.ONPROCESS, curDeleteSize * 100 / totalDeleteSize, 0).sendToTarget();

					}

					deleteRecursively(downloadFiles[i]);
				}
			}

			// Forces the final report to 100%, because the per-folder steps above may not add up
			// to the estimated total.
			mHandler.obtainMessage(CalcAndClearCacheHandler.ONPROCESS, 100, 0).sendToTarget();
		}
	}

	/**
	 * Reports whether a size thread is still alive and, if so, shows the "not finished" toast
	 * itself, so callers only decide whether to notify the listener.
	 */
	private boolean isCalculatingCacheThread() {
		boolean isStarted = false;
		
		if(null != calcCacheSizeThread && calcCacheSizeThread.isAlive()) {
			isStarted = true;
			ToastManager.showTextToast(context, R.string.message_remove_cache_not_finished);
		}
		
		return isStarted;
	}
	
	/**
	 * Maps each message to one listener callback and skips it when no listener is set.
	 * CALC_FINISHED carries the size as a Long in obj, and ONPROCESS carries the percentage in
	 * arg1.
	 */
	private class CalcAndClearCacheHandler extends Handler {

		static final int START_DELETE = 0x0;
		static final int ONPROCESS = 0x1;
		static final int CALC_FINISHED = 0x2;
		static final int DELETE_FINISHED = 0x3;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_DELETE:
				if (clearCacheListener != null) {
					clearCacheListener.onClearCacheStart();
				}
				break;
			case ONPROCESS:
				if (clearCacheListener != null) {
					clearCacheListener.onClearCacheProgress(msg.arg1);
				}
				break;
			case CALC_FINISHED:
				if (null != clearCacheListener) {
					clearCacheListener.onCalcCacheFinished((Long)msg.obj);
				}
				break;
			case DELETE_FINISHED:
				L.i(TAG, "DELETE_FINISHED");
				if (null != clearCacheListener) {
					clearCacheListener.onClearCacheFinished();
				}
				// Recalculates the cache size after every clear, so the listener receives
				// onCalcCacheFinished with the remaining size.
				startCalcCacheSizeThread();
				break;
			}
		}		
	}
	
	/**
	 * All callbacks except onCalcCacheNotFinished run on the handler's thread.
	 * onCalcCacheNotFinished runs on whichever thread called clearCache.
	 */
	public interface ClearCacheListener {
		public void onClearCacheStart();
		public void onClearCacheProgress(int progress);
		public void onCalcCacheFinished(long size);
		public void onClearCacheFinished();
		public void onCalcCacheNotFinished();
	}
	
}
