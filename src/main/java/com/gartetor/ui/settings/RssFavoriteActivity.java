/*
 * Lists the logged-in user's favorited RSS items, read through a per-user SQLite favorites DAO by
 * a FavoriteLoadTask. Each progress callback buffers one item in tempChannelItems and may start a
 * cover download. The post-execute callback then moves the buffer into the adapter and decides
 * whether to show the empty view. onResume compares a stored favorites version with the one last
 * seen and reloads on change. Tapping an item opens the reader for it.
 */
package com.gartetor.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.FavoriteLoadTask;
import com.gartetor.logic.SimpleFileDownloadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentAdapter;
import com.gartetor.ui.rss.RssChannelContentReadActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RssFavoriteActivity extends DefaultActivity implements View.OnClickListener,
RssChannelContentAdapter.OnRssItemClickListener, AbsListView.OnScrollListener{
	
	
	private View activityTitle;
	private View btnBack;
	private GestureRelativeLayout myRllayout;
	private TextView tvTitle;
	private ListView lvChannels;
	private List<RssChannelItemInfo> channelItemList;
	private RssChannelContentAdapter adapter;
	protected boolean loadingMore;
	private View vContentWait;
	private RelativeLayout rlWaitMore;
	private SqliteFavoriteDao favoriteDao;
	/**
	 * The favorites version seen at the last load; onResume reloads when the stored value differs.
	 */
	private long rssFavoriteVersion = 0;
	private Button btnMore;
	/**
	 * Stays 1, so only the first page is requested.
	 */
	private int nowPage = 1;
	private FavoriteLoadTask task;
	private GestureDetector gestureDetector;
	/**
	 * Collects items between progress callbacks and the post-execute step, so the adapter changes
	 * once per load.
	 */
	protected ArrayList<RssChannelItemInfo> tempChannelItems;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rss_channel_content);

		injectViews();
		channelItemList = new ArrayList<RssChannelItemInfo>();
		adapter = new RssChannelContentAdapter(this, channelItemList);
		adapter.setFromFavorite(true);
		adapter.setOnRssItemClickListener(this);
		String username = SaveLoginInfo.getUsername(this);
		favoriteDao = SqliteFavoriteDao.getInstance(getApplicationContext(), username);
		lvChannels.setAdapter(adapter);
		lvChannels.setOnScrollListener(this);
		
		tvTitle.setText(R.string.my_favorites);
		initTask();
		// Read right after the first load starts, so a later change to the stored version triggers
		// a reload on resume.
		rssFavoriteVersion = RssSharedData.getFavoriteVersion(this);
		btnBack.setOnClickListener(this);

		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public boolean onFling2Down() {
				return super.onFling2Down();
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A gesture the detector reports as handled is consumed here and never reaches the views
		// below.
		if (gestureDetector.onTouchEvent(ev))
		    return true;
		return super.dispatchTouchEvent(ev);
	}
	
	private void setFinish() {
		finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}
	private void initTask() {
		task = new FavoriteLoadTask(this);
		task.setFavoriteDao(favoriteDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPreExecute() {
				// The adapter is cleared and a new buffer made, so each reload replaces the list
				// rather than appending to it.
				loadingMore = true;
				adapter.clear();
				tempChannelItems = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onPostExecute(Object obj) {
				favoriteOnPostExecute();
				RssPageInfo pageInfo = (RssPageInfo) obj;
				if (channelItemList.size() > 0
						&& pageInfo.getTotalPage() > nowPage) {

				} else if (channelItemList.size() <= 0) {
					if (pageInfo.getCount() <= 0) {
						findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
						ToastManager.showTextToast(RssFavoriteActivity.this, R.string.message_no_favorite);
					}
				}
				vContentWait.setVisibility(View.GONE);
				loadingMore = false;
			}

			@Override
			public void onUpdateProgress(Object obj) {
				favoriteOnUpdateProgress(obj);
				vContentWait.setVisibility(View.GONE);
			}
		});
		task.setPageNo(nowPage);
		task.execute();
	}
	
	private void favoriteOnUpdateProgress(Object obj) {
		RssChannelItemInfo channelItemInfo = (RssChannelItemInfo) obj;
		tempChannelItems.add(channelItemInfo);

		// Items of resource type 11 skip the cover download entirely.
		if(channelItemInfo.getResourceType() != 11){
			String url = channelItemInfo.getIphCover();
			String filePath = PathUtil.getLocalCoverPath(channelItemInfo.getId());
			File cover = new File(filePath);
			// A download starts only for a URL beginning with http whose local cover file is
			// missing, so existing covers are reused.
			if(null != url && null != filePath && url.startsWith("http") && !cover.exists()){
				SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask();
				downloadTask.execute(url, filePath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		setFinish();
	}
	
	
	private void injectViews() {
		activityTitle = findViewById(R.id.activityTitle);
		activityTitle.setVisibility(View.VISIBLE);

		lvChannels = (ListView) findViewById(R.id.lvRssChannelContent);
		vContentWait = findViewById(R.id.pbRssChannelContentWait);
		myRllayout = (GestureRelativeLayout) findViewById(R.id.mrlContainer);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnBack = findViewById(R.id.btnDone);

		lvChannels.setHeaderDividersEnabled(false);
		lvChannels.setFooterDividersEnabled(false);
		lvChannels.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnDone) {
			setFinish();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		long tempVersion = RssSharedData.getFavoriteVersion(this);
		// A version change means the favorites changed while this screen was away, so the list is
		// rebuilt from page 1.
		if (tempVersion != rssFavoriteVersion) {
			rssFavoriteVersion = tempVersion;
			initTask();
		}
	}
	
	
	private void favoriteOnPostExecute() {
		// Assumes onPreExecute has already created the buffer; the buffer is emptied after the
		// flush.
		for (RssChannelItemInfo channelItem : tempChannelItems) {
			adapter.add(channelItem);
		}
		adapter.notifyDataSetChanged();
		tempChannelItems.clear();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Footer dividers appear only once the list has items.
		if (totalItemCount == 0) {
			lvChannels.setFooterDividersEnabled(false);
		} else {
			lvChannels.setFooterDividersEnabled(true);
		}
	}

	@Override
	public void onRssItemClick(RssChannelItemInfo itemInfo, int position) {
		// Clicks outside the current list bounds, or with no item, are ignored.
		if (position >= 0 && position < channelItemList.size()
				&& itemInfo != null) {
			Intent intent = new Intent(this, RssChannelContentReadActivity.class);
			// The reader receives a one-based position, e.g. the first row is sent as 1.
			intent.putExtra("position", position + 1);
			intent.putExtra("id", itemInfo.getId());
			intent.putExtra("favorite", true);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}
}
