/*
 * Shows the user's subscribed channels as a grid and lets them open, delete and, through recent
 * use, reorder them. onCreate builds the views and a subclass-supplied adapter, then loadData runs
 * a background task whose listener empties channelList and appends each loaded collection,
 * fetching stale covers on the way. A null entry in channelList stands for the add tile, both here
 * and in the adapter. A bound cloud service can trigger reloads and is told about deletions.
 * onDestroy writes the current grid order back to the database. Subclasses supply the adapter, the
 * detail page and the add page.
 */
package com.gartetor.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.GridView;
import com.gartetor.util.StringUtil;
import com.elnoren.core.widget.GLViewSwitcher;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ChannelNewCoverLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.L;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class MySubscriptionActivity extends RightFlingFinishActivity 
	implements View.OnClickListener, MySubscriptionBaseAdapter.OnItemClickListener, ServiceConnection,
		MySubscriptionBaseAdapter.OnItemLongClickListener, MySubscriptionBaseAdapter.OnUpdateSelectedNumListener {
	
	private static final String TAG = MySubscriptionActivity.class.getSimpleName();

	/**
	 * Milliseconds in one day, 24*60*60*1000 = 86,400,000; local covers at least this old are
	 * fetched again.
	 */
	protected static final long DAY_MILL = 24 * 60 * 60 * 1000;

	protected Button btnBack;
	protected Button btnCancel;
	protected TextView tvTitle;		// 标题
	
	protected Button btnAdd;
	protected Button btnDel;
	
	protected GLViewSwitcher viewSwitcher;
	protected View gridViewContainer;
	protected GridView gvSubscriptions;

	protected List<RssChannelInfo> channelList;					// 列表
	protected MySubscriptionBaseAdapter adapter;
	protected SubscribedChannelsLoadTask task;
	protected SqliteCollectionsDao collectionsDao;
	protected RssCloudService.RssCloudBinder rssCloudBinder;
	protected RssCloudService.RssCloudListener rssCloudListener;
	
	/**
	 * True until the first load finishes, so the empty-list wait toast can appear at most once per
	 * activity instance.
	 */
	protected boolean isFistLoadData;

	/**
	 * Last seen subscription version from shared data; onResume compares against it to decide
	 * whether to reload.
	 */
	protected long subscriptionVersion = 0;
	
	/**
	 * Index of the channel opened last; 0 means nothing to move, since index 0 is already first.
	 */
	protected int lastReadPos = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.channel_shelf);
		
		// 加载Views
		injectViews();
		
		// 初始化变量
		channelList = new ArrayList<RssChannelInfo>();

		// initAdapter must assign the adapter field here, because the following lines and
		// setEditMode dereference it.
		initAdapter();
		gvSubscriptions.setAdapter(adapter);
		
		adapter.setOnItemClickListener(this);
		adapter.setOnItemLongClickListener(this);
		adapter.setOnUpdateSelectedNumListener(this);

		viewSwitcher.showPrevious(gridViewContainer);
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());

		subscriptionVersion = RssSharedData.getSubscriptionVersionCode(this);
		isFistLoadData = true;
		// Needs both the adapter and the buttons from injectViews, so it must stay after them; it
		// hides delete and cancel and shows back.
		setEditMode(false);
		loadData();
		
		// With flags 0 this bind does not create the service, so the connection callbacks fire
		// only once the service is running.
		bindService(new Intent(this, RssCloudService.class), MySubscriptionActivity.this, 0);
	}
	
	protected void injectViews() {
		((ImageView) findViewById(R.id.btnDone)).setVisibility(View.GONE);
		
		btnAdd = (Button) findViewById(R.id.btnSubmit);
		btnAdd.setText("添加");
		btnAdd.setVisibility(View.GONE);
		btnDel = (Button) findViewById(R.id.btnRight2);
		// Sets the delete label for zero selected items, so btnDel must be looked up before this
		// call.
		updateSelectedNum(0);
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setText("完成");
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setText("");
		
		tvTitle = (TextView) findViewById(R.id.tvTitle);
				
		btnAdd.setOnClickListener(this);
		btnDel.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	protected void loadData() {
		// Cancels a load that is still running before starting a new one, so an older load does
		// not keep appending into channelList.
		if (task != null && !task.isFinished() && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new SubscribedChannelsLoadTask(this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		task.execute(String.valueOf(2));
	}
	
	/**
	 * onPreExecute empties the list, each progress item is converted, marked and appended with its
	 * cover checked, and onPostExecute refreshes the grid.
	 */
	class SubscriptionAsyncTaskListener implements AsyncTaskListener {
		@Override
		public void onPreExecute() {
			channelList.clear();
		}
		
		@Override
		public void onUpdateProgress(Object obj) {
			RssCollectionsInfo collection = (RssCollectionsInfo) obj;
			RssChannelInfo channelInfo = ClassBridge.RssCollectionsInfo2RssChannelInfo(collection);
			channelInfo.setAddState(2);
			downloadCollectionCover(collection, channelInfo);
			channelList.add(channelInfo);
			adapter.notifyDataSetChanged();
			gvSubscriptions.requestLayout();
		}
		
		@Override
		public void onPostExecute(Object obj) {
			// Only on the first load does an empty result call showWaitToast; later empty reloads
			// just refresh.
			if (isFistLoadData) {
				if (channelList.size() == 0) {
					showWaitToast();
				}
				isFistLoadData = false;
			}
			
			// Subclass hook, called before notifying so anything it appends is drawn in the same
			// pass.
			addEmptyView();
			adapter.notifyDataSetChanged();
			gvSubscriptions.requestLayout();
		}
	}
	
	protected void showWaitToast() {
	}
	
	public abstract void initAdapter();
	
	protected void addEmptyView() {
	}
	
	/**
	 * 下载频道图片
	 */
	public void downloadCollectionCover(RssCollectionsInfo collection, RssChannelInfo channelInfo) {
		// Channels whose uuid starts with the fixed site prefix are skipped; others get a cover
		// fetch when the local file is missing or stale, e.g. modified 25 h ago gives 90,000,000
		// ms, which is at least DAY_MILL.
		if (channelInfo != null) {
			String siteId = channelInfo.getUuid();
			String coverUrl = null;
			if (!StringUtil.isEmpty(channelInfo.getImgUrl())) {
				coverUrl = channelInfo.getImgUrl();
			}
			if(!siteId.startsWith(getString(R.string.fixed_site_id_header))) {
				// Old covers are backed up until shared data records that they were moved to the
				// new folder.
				if (collection != null && !RssSharedData.isSiteCoversMoveToNewFolder(this)) {
					SubscribedChannelsLoadTask.backUpSiteCover(collection);
				}
				String siteCoverPath = PathUtil.getLocalSiteCoverPath(siteId);
				File coverFile = new File(siteCoverPath);
				if (!coverFile.exists() || System.currentTimeMillis()-coverFile.lastModified()>= DAY_MILL) {
					ChannelNewCoverLoadTask task = new ChannelNewCoverLoadTask();
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						@Override
						public void onPostExecute(Object obj) {
							// Redraws once the cover task ends so the grid picks up the new image.
							adapter.notifyDataSetChanged();
							gvSubscriptions.requestLayout();
						}
					});
					// A missing or empty image URL is passed as an empty string, so the task
					// always receives three arguments.
					if(coverUrl == null || coverUrl.equals("")) {
						task.execute(siteId, siteCoverPath, "");
					}
					else {
						task.execute(siteId, siteCoverPath, coverUrl);
					}
				}
			}
		}
	}
	
	@Override
	public void onItemClick(int position, boolean isControl) {
		// A null entry is the add tile and opens the add page; otherwise isControl chooses between
		// the detail page and gotoPlay.
		if (channelList.size() >= position) {
			RssChannelInfo channelInfo = channelList.get(position);
			if (channelInfo == null) {
				gotoAddSubscriptionPage();
			} else {
				if (!isControl) {
					gotoDetailPage(channelInfo);
				} else {
					gotoPlay(channelInfo);
				}
				
				// Remembered so onResume can move this channel to the front.
				lastReadPos = position;
			}
		}
	}
	
	protected void gotoPlay(RssChannelInfo channelInfo) {
	}

	public abstract void gotoDetailPage(RssChannelInfo channelInfo);
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {		
		// A changed version triggers a full reload and is stored so the same change does not
		// reload twice.
		long version = RssSharedData.getSubscriptionVersionCode(this);
		if (version != subscriptionVersion) {
			loadData();
			subscriptionVersion = version;
		}
		
		// Moves the last-opened channel to the front: with [A,B,C] and lastReadPos 2 the list
		// becomes [C,A,B].
		if (lastReadPos != 0 && channelList.size() > lastReadPos) {
			RssChannelInfo channelInfo = channelList.remove(lastReadPos);
			channelList.add(0, channelInfo);
			lastReadPos = 0;
			
			adapter.notifyDataSetChanged();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Stops any running load, then persists the order from channelList and detaches from the
		// cloud service before unbinding.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		
		updateChannelOrder();
		removeRssCloudListener();
		
		unbindService(MySubscriptionActivity.this);
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// In edit mode, back only leaves edit mode instead of closing the screen.
		if (adapter.isEditMode()) {
			setEditMode(false);
		} else {
			super.onBackPressed();	
		}
	}
	
	/**
	 * 修改收藏顺序
	 */
	private void updateChannelOrder() {
		// Collects uuids in on-screen order, skipping null add-tile entries, and stores that order
		// for the logged-in school and user.
		List<String> siteIdList = new ArrayList<String>();
		for (RssChannelInfo channelInfo : channelList) {
			if (channelInfo != null) {
				siteIdList.add(channelInfo.getUuid());
			}
		}
		int schoolId = SaveLoginInfo.getSchoolId(this);
		String username = SaveLoginInfo.getUsername(this);
		if (collectionsDao != null) {
			collectionsDao.updateOrder(siteIdList, schoolId, username);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(btnAdd)) {
			gotoAddSubscriptionPage();
		} else if (v.equals(btnDel)) {
			// Deletes first, then setEditMode(false) clears what is left of the selection and
			// hides the delete button.
			deleteAllSelected();
			setEditMode(false);
		} else if (v.equals(btnBack) || v.equals(btnCancel)) {
			onBackPressed();
		}
	}
	
	@Override
	public void onItemLongClick() {
		// A long press only enters edit mode; it never leaves it.
		if (!adapter.isEditMode()) {
			setEditMode(true);
		}
	}
	
	@Override
	public void onUpdateSelectedNum(int num) {
		updateSelectedNum(num);
		btnDel.setText(String.format(getResources().getString(R.string.delete_num), num));
	}
	
	private void updateSelectedNum(int num) {
		btnDel.setText(String.format(getResources().getString(R.string.delete_num), num));
	}

	public void deleteAllSelected() {
		int schoolId = SaveLoginInfo.getSchoolId(this);
		String owner = SaveLoginInfo.getUsername(this);
		
		// This is the adapter's own set, so clearing it below also clears the adapter's selection.
		Set<RssChannelInfo> selectedChannels = adapter.getSelectedChannels();
		// Each selected channel is removed from the list and the database, reported to the cloud
		// service when bound, and its local cover file deleted.
		for (RssChannelInfo ci : selectedChannels) {
			channelList.remove(ci);
			collectionsDao.delete(ci.getUuid(), schoolId, owner);
			if (rssCloudBinder != null) {				
				rssCloudBinder.deleteSubscription(ci.getUuid(), ci.getResourceType());
			}
			
			String coverPath = PathUtil.getLocalCoverPath(ci.getUuid());
			File f = new File(coverPath);
			if (f.exists()) {
				f.delete();
			}
		}
		selectedChannels.clear();
		
		adapter.notifyDataSetChanged();
	}
	
	public void setEditMode(boolean editMode) {
		adapter.setEditMode(editMode);
		btnAdd.setVisibility(View.GONE);
		btnDel.setVisibility(editMode?View.VISIBLE:View.GONE);
		btnBack.setVisibility(editMode?View.GONE:View.VISIBLE);
		btnCancel.setVisibility(editMode?View.VISIBLE:View.GONE);
	}
	
	public abstract void gotoAddSubscriptionPage();

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Keeps the binder and registers a listener: a subscription conflict is answered with
		// false, and a finished update reloads the list.
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
		if (rssCloudBinder != null) {
			rssCloudListener = new RssCloudService.RssCloudListener() {
				
				@Override
				public void onUpdateSubscriptonConflict() {
					rssCloudBinder.updateSubscriptionConfict(false);
				}
				
				@Override
				public void onUpdateDone() {
					loadData();
				}
			};
			rssCloudBinder.addRssCloudListener(rssCloudListener);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		L.i(TAG, "onServiceDisconnected");
		removeRssCloudListener();
	}
	
	private void removeRssCloudListener() {
		// Nulls both fields, so a second call, e.g. from onDestroy after a disconnect, does
		// nothing.
		if (rssCloudBinder != null && rssCloudListener != null) {
			rssCloudBinder.removeRssClouListener(rssCloudListener);
			rssCloudBinder = null;
			rssCloudListener = null;
		}
	}
}
