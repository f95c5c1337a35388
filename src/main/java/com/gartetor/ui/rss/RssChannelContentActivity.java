/*
 * Shows the items of one channel, taken from the "channelInfo" intent extra, first as a
 * pull-to-refresh list and then, after an item click, as a ViewPager for continuous reading; both
 * views are children of one ViewFlipper. Content loads from the channel's local cache in siteDao
 * when it has rows, and online when the network is up. The first online result that has items
 * switches to onLineMode, which clears the cached items and cancels the local tasks. Paging state
 * (nowPage, loadingMore, lastArticle, isLoadOnLine) is shared by the list scroll, pager scroll,
 * refresh and load-more callbacks. Subscribing, from the header button or from an article
 * fragment, updates nowChannel's add state and notifies the RssCloudService binder bound in
 * onCreate.
 */
package com.gartetor.ui.rss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.dao.SqliteUserSettingDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssNewsDetailInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.RssSiteInfo;
import com.gartetor.document.UserSettingInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.logic.ChannelContentLoadLocalTask;
import com.gartetor.logic.ChannelContentLoadOnLineTask;
import com.gartetor.logic.NPChannelContentLoadLocalTask;
import com.gartetor.logic.NPChannelContentLoadOnLineTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SimpleFileDownloadTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.PullToRefreshListView;
import com.superlib.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// 构建ChannelContent
public class RssChannelContentActivity extends DefaultFragmentActivity
		implements
			ServiceConnection,
			AbsListView.OnScrollListener,
			RssChannelContentAdapter.OnRssItemClickListener,
			ViewPager.OnPageChangeListener,
			View.OnClickListener,
			PullToRefreshListView.OnRefreshListener,
			NewRssArticleFragment.OnAddRssSubscriptionListener {

	// UI
	private View listContentView;// 列表布局
	private View viewPagerLayout;// ViewPager布局
	private ViewFlipper viewFlipper;// 列表与连续阅读切换
	private PullToRefreshListView lvChannelItems;
	private TextView tvTitle;// 标题
	private Button btnAdd;
	private View vContentWait;
	private GestureRelativeLayout myRllayout;
	private View headerView;
	private View footerView;
	private RelativeLayout rlWaitMore;
	private Button btnMore;
	private LinearLayout llDate;
	private TextView tvYear;
	private TextView tvMonth;
	private TextView tvDay;

	private ViewPager viewPager;// 连续阅读ViewPager
	protected ImageView ivRssContent;// 图片阅读
	protected View ivRssContentLayout;
	protected RssNewsDetailInfo newsDetailInfo;

	private RssViewPagerFragmentAdapter pageAdapter;
	/**
	 * 1-based number of the last page requested. Each load-more increments it before its task runs
	 * and decrements it back if the task returns null page info. Refresh and setOnLineMode reset
	 * it to 1.
	 */
	private int nowPage = 1;// 当前页码
	/**
	 * Starts true so onScroll and onPageScrolled cannot start a load-more before the first load
	 * finishes. Both triggers set it true before calling loadMore, and each load path clears it in
	 * onPostExecute unless the last page was reached.
	 */
	private boolean loadingMore = true;// 是否正在加载更多
	/**
	 * Becomes true once a subscription is added, and is returned to the caller as the "isAdded"
	 * result extra.
	 */
	private boolean isAdded = false;// 是否已添加订阅

	/**
	 * Read from the "channelInfo" extra in initListAdapter; every other init step and every load
	 * reads it, so initListAdapter must run first.
	 */
	private RssChannelInfo nowChannel;
	private GestureDetector gestureDetector;

	// 状态记录
	private boolean isViewPager;// 是否连续阅读
	protected boolean isImageLayout = false;// 是否是图片阅读
	/**
	 * True while the user drags the pager and false once it settles, so the first-article and
	 * last-article toasts only follow a real drag.
	 */
	private boolean isSpecial;// 是否需要特殊处理
	/**
	 * Suppresses repeated first-article toasts; cleared 2000 ms later by scheduleShowToast, or as
	 * soon as the pager leaves position 0.
	 */
	private boolean isShowToast;// 是否已提示第一篇
	/**
	 * Set when a load-more reaches a page at or beyond totalPage. loadingMore then stays true, so
	 * no further loads start, and scrolling to the end shows the last-article toast instead.
	 */
	private boolean lastArticle = false;// 是否是最后一篇
	/**
	 * Set by setFinish; every task callback checks it, so results that arrive after closing do not
	 * touch the views.
	 */
	private boolean finished = false;// Activity是否关闭了
	/**
	 * Taken from the "position" extra only when "from" is "contentCenter"; otherwise it stays 0.
	 * It is sent back in the result intent.
	 */
	private int itemPosition;
	private String cataId, pubDate;
	protected final String TAG = "RssChannelContentActivity";
	protected final int INITIMAGECONTENT = 1;
	protected final int SHOWIMAGECONTENT = 2;
	/**
	 * Cleared when a result with request code 200 comes back.
	 */
	protected boolean isImageActivityStarted = false;

	private Context context;

	/**
	 * List handed to the list adapter; onRssItemClick checks click positions against its size.
	 */
	private List<RssChannelItemInfo> listItemList;
	private RssChannelContentAdapter listAdapter;

	/**
	 * List handed to the pager adapter; onPageSelected and onPageScrolled index into it by pager
	 * position.
	 */
	private ArrayList<RssChannelItemInfo> pageItemList;

	/**
	 * The first field of each pair loads page 1 and the "More" field loads later pages. They are
	 * kept as fields so setOnLineMode and onRefresh can cancel them.
	 */
	private NPChannelContentLoadLocalTask npLocalTask, npLocalMoreTask;
	private NPChannelContentLoadOnLineTask npOnLineTask, npOnLineMoreTask;

	private ChannelContentLoadLocalTask rssLocalTask, rssLocalMoreTask;
	private ChannelContentLoadOnLineTask rssOnLineTask, rssOnLineMoreTask;

	/**
	 * Null until onServiceConnected, so subscription code calls it only after a null check.
	 */
	private RssCloudService.RssCloudBinder rssCloudBinder;

	private SqliteCollectionsDao collectionsDao;
	private SqliteSiteDao siteDao;
	private SqliteUserSettingDao userSettingDao;
	private UserSettingInfo userSettingInfo;

	/**
	 * True while a first-page online load runs. It blocks scroll-triggered load-more, and
	 * onRefresh uses it to decide whether to cancel the first-page tasks.
	 */
	private boolean isLoadOnLine;
	/**
	 * Position of the last clicked list item, reported back to the adapter through
	 * getOnItemClickPosition.
	 */
	private int rssDetailPosition;

	/**
	 * Chooses between online and local paging in loadMore; only setOnLineMode sets it, and nothing
	 * in this class resets it.
	 */
	private boolean onLineMode = false;

	/**
	 * Last non-empty reVersion seen in a newspaper item; it is URL-encoded into the newspaper
	 * load-more URL, while the first page passes an empty string.
	 */
	private String classify = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The list layout is inflated on its own and added as the flipper's first child. The pager
		// layout becomes the next child on the first item click, so showNext and showPrevious move
		// between list and pager.
		listContentView = LayoutInflater.from(this).inflate(
				R.layout.rss_channel_content, null);
		setContentView(R.layout.rss_channel_content_viewflipper);
		viewFlipper = (ViewFlipper) findViewById(R.id.vfRssContent);
		viewFlipper.addView(listContentView);
		context = this;

		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		// Order matters: initListAdapter sets nowChannel and siteDao, and initTitleAndBottomBar
		// sets cataId before initPageAdapter copies it into the pager adapter.
		injectViews();
		initGesuterDetector();
		initListAdapter();
		initTitleAndBottomBar();
		initPageAdapter();
		loadChannelContent();

		btnAdd.setOnClickListener(this);
		Intent service = new Intent(this, RssCloudService.class);
		// With flags 0 the bind does not create the service; rssCloudBinder arrives only if
		// RssCloudService is already running or is started elsewhere.
		bindService(service, this, 0);
	}

	/**
	 * Cross-fades forward to the next flipper child; showViewPagerForPre is the matching fade
	 * back.
	 */
	protected void showImgNext() {
		viewFlipper.setInAnimation(this, R.anim.alpha_in);
		viewFlipper.setOutAnimation(this, R.anim.alpha_out);
		viewFlipper.showNext();
	}

	private void initPageAdapter() {
		pageItemList = new ArrayList<RssChannelItemInfo>();
		pageAdapter = new RssViewPagerFragmentAdapter(
				getSupportFragmentManager(), pageItemList, this);
		// cataId is null here unless the activity was opened from the content center.
		pageAdapter.setChannelUuid(nowChannel.getUuid());
		pageAdapter.setCataId(cataId);
	}

	private void initListAdapter() {
		nowChannel = getIntent().getParcelableExtra("channelInfo");
		// siteDao is obtained for this channel's uuid, so cache counts, cached pages and read
		// marks all belong to this channel.
		siteDao = SqliteSiteDao.getInstance(getApplicationContext(), nowChannel.getUuid());
		listItemList = new ArrayList<RssChannelItemInfo>();
		listAdapter = new RssChannelContentAdapter(this, listItemList);
		listAdapter.setCurChannelTitle(nowChannel.getChannel());
		listAdapter.setSiteDao(siteDao);
		listAdapter.setOnRssItemClickListener(this);
		lvChannelItems.setAdapter(listAdapter);
		// Drives automatic load-more from onScroll.
		lvChannelItems.setOnScrollListener(this);
	}

	private void initTitleAndBottomBar() {
		tvTitle.setText(nowChannel.getChannel());

		String from = getIntent().getStringExtra("from");
		// cataId and position are read only when the caller identifies itself as "contentCenter".
		if (from != null && !from.equals("")) {
			if (from == "contentCenter" || from.equals("contentCenter")) {
				itemPosition = getIntent().getIntExtra("position", -1);
				cataId = getIntent().getStringExtra("cataId");
			}
		}

		int addState = nowChannel.getAddState();
		// The add button is shown only for add state 0; any other state leaves its visibility as
		// the header layout sets it.
		if (addState == 0) {
			btnAdd.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Expects three dot-separated parts: "x.y.z" puts x in tvYear, "y月" in tvMonth and z in tvDay.
	 * Any other number of parts leaves all three fields unchanged.
	 */
	private void setCurrentDate(String pubDate) {
		String[] dates = pubDate.split("\\.");
		if (dates.length == 3) {
			tvMonth.setText(dates[1] + "月");
			tvYear.setText(dates[0]);
			tvDay.setText(dates[2]);
		}
	}

	private void loadChannelContent() {
		// Resource type 2 takes the newspaper path, as the log line says; every other type takes
		// the RSS path.
		if (nowChannel.getResourceType() == 2) {
			L.i(TAG, "now channel is newspaper");
			loadNPChannelContent();
		} else {
			L.i(TAG, "now channel is rss");
			loadRSSChannelContent();
		}
	}

	private void loadNPChannelContent() {
		// A local load starts when the cache has rows, and an online load runs as well whenever
		// the network is up. With no network and no cache the spinner is hidden here with a toast;
		// with a cache, the local task hides it.
		boolean hasCache = siteDao.getCount() > 0;
		if (hasCache) {
			loadNPChannelContentLocal();
		}
		if (NetUtil.checkNetwork(context)) {
			loadNPChannelContentOnLine();
		} else {
			if (!hasCache) {// 无网络无缓存
				ToastManager.showTextToast(context, R.string.message_no_network);
				vContentWait.setVisibility(View.GONE);
			}
		}
	}

	private void loadNPChannelContentLocal() {
		npLocalTask = new NPChannelContentLoadLocalTask();
		npLocalTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			private List<RssChannelItemInfo> tempChannelList;

			public void onPreExecute() {
				super.onPreExecute();
				// The list is emptied before the cached page streams in; the items collect in
				// tempChannelList through onUpdateProgress until onPostExecute.
				listAdapter.clear();
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onPostExecute(Object obj) {
				if (!finished) {
					npOnPostExecute(tempChannelList);
					RssPageInfo rssPageInfo = (RssPageInfo) obj;
					loadingMore = false;
					// The spinner is hidden only when the cached page reports a positive count.
					if (rssPageInfo != null && rssPageInfo.getCount() > 0) {
						vContentWait.setVisibility(View.GONE);
						if (tempChannelList.size() > 0) {
							lvChannelItems.setFooterDividersEnabled(true);
						}
					}
				}
			}

			@Override
			public void onUpdateProgress(Object obj) {
				npOnUpdateProgress(tempChannelList, obj);
			}

		});
		npLocalTask.setSiteDao(siteDao);
		npLocalTask.execute();
	}

	private void loadNPChannelContentOnLine() {
		// Cancels any earlier first-page task and detaches its listener, so two page-1 results are
		// not appended. Page 1 is requested with an empty revision.
		cancelNpOnlineLoadTask(npOnLineTask);
		isLoadOnLine = true;
		String url = String.format(WebInterfaces.RESOURCE_NP_LIST_URL,
				nowChannel.getUuid(), 1, "");
		L.i(TAG, "loadNPChannelContentOnLine url:" + url);
		npOnLineTask = new NPChannelContentLoadOnLineTask(this);
		npOnLineTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			private List<RssChannelItemInfo> tempChannelList;

			public void onPreExecute() {
				super.onPreExecute();
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onPostExecute(Object obj) {
				if (!finished) {
					RssPageInfo rssPageInfo = (RssPageInfo) obj;
					if (rssPageInfo != null) {
						// The no-data toast appears only when the server returns zero items and
						// nothing cached is on screen.
						if (rssPageInfo.getCount() == 0
								&& listAdapter.getCount() == 0) {
							ToastManager.showTextToast(context,
									R.string.message_no_data);
						}
						// pubDate is kept even when the channel is not subscribed, so a later
						// subscription in onClick or onAddChannel can show the date.
						pubDate = rssPageInfo.getPubDate();
						if (nowChannel.getAddState() == 2) {
							if (pubDate != null && !pubDate.equals("")) {
								setCurrentDate(pubDate);
								tvDay.setVisibility(View.VISIBLE);
								llDate.setVisibility(View.VISIBLE);
							}
						}
						if (tempChannelList.size() > 0) {
							lvChannelItems.setFooterDividersEnabled(true);
						}
					} else {
						// Null page info counts as a failed load; the no-network toast appears
						// only if the list is also empty.
						if (listAdapter.getCount() == 0
								&& !NetUtil.checkNetwork(context)) {
							ToastManager.showTextToast(context,
									R.string.message_no_network);
						}
					}
					loadingMore = false;
					vContentWait.setVisibility(View.GONE);
					// Only a non-empty result replaces the cached items. setOnLineMode clears both
					// adapters and cancels local tasks, then rssOnPostExecute adds the items with
					// nowChannel attached. An empty result leaves the cached items shown and
					// onLineMode unchanged, so load-more keeps reading local pages.
					if (tempChannelList.size() > 0) {
						setOnLineMode();
						rssOnPostExecute(tempChannelList);
					}
					// Ends the pull-to-refresh animation when this load was started by onRefresh.
					if (lvChannelItems.isRefreshing()) {
						lvChannelItems.onRefreshComplete();
					}
					isLoadOnLine = false;
				}
			}

			@Override
			public void onUpdateProgress(Object obj) {
				npOnUpdateProgress(tempChannelList, obj);
			}
		});
		npOnLineTask.setSiteDao(siteDao);
		npOnLineTask.execute(url, nowChannel.getChannel());
	}

	/**
	 * Appends the batch to both adapters, then clears it so the same items cannot be added twice.
	 * Unlike rssOnPostExecute, it does not attach nowChannel to the items.
	 */
	private void npOnPostExecute(List<RssChannelItemInfo> tempChannelList) {
		listAdapter.addAll(tempChannelList);
		listAdapter.notifyDataSetChanged();
		pageAdapter.addAll(tempChannelList);
		pageAdapter.notifyDataSetChanged();
		tempChannelList.clear();
	}

	private void loadRSSChannelContent() {
		// Same cache-then-network order as loadNPChannelContent, using the RSS tasks.
		boolean hasCache = siteDao.getCount() > 0;
		if (hasCache) {
			loadRssChannelContentLocal();
		}
		if (NetUtil.checkNetwork(context)) {
			loadRssChannelContentOnLine();
		} else {
			if (!hasCache) {// 无网络无缓存
				ToastManager.showTextToast(context, R.string.message_no_network);
				vContentWait.setVisibility(View.GONE);
			}
		}
	}

	private void loadRssChannelContentLocal() {
		rssLocalTask = new ChannelContentLoadLocalTask();
		rssLocalTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			private List<RssChannelItemInfo> tempChannelList;

			public void onPreExecute() {
				listAdapter.clear();
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			};

			@Override
			public void onPostExecute(Object obj) {
				if (!finished) {
					rssOnPostExecute(tempChannelList);
					RssPageInfo rssPageInfo = (RssPageInfo) obj;
					loadingMore = false;
					if (rssPageInfo != null && rssPageInfo.getCount() > 0) {
						vContentWait.setVisibility(View.GONE);
						if (tempChannelList.size() > 0) {
							lvChannelItems.setFooterDividersEnabled(true);
						}
					}
				}

			}

			@Override
			public void onUpdateProgress(Object obj) {
				rssOnUpdateProgeress(tempChannelList, obj);
			}

		});
		rssLocalTask.setSiteDao(siteDao);
		rssLocalTask.execute();
	}

	private void loadRssChannelContentOnLine() {
		L.i(TAG, "loadRssChannelContentOnLine");
		isLoadOnLine = true;
		String url = "";
		// Resource types 17 and 16 fetch from the channel's own URL; every other type gets page 1
		// of the uuid-based list URL.
		if (nowChannel.getResourceType() == 17
				|| nowChannel.getResourceType() == 16) {
			url = nowChannel.getUrl();
		} else {
			url = String.format(WebInterfaces.RSS_LIST_BY_UUID,
					nowChannel.getUuid(), 1);
		}
		L.i(TAG, "" + url);
		rssOnLineTask = new ChannelContentLoadOnLineTask(context);
		rssOnLineTask.setAsyncTaskListener(new AsyncTaskListener() {
			private List<RssChannelItemInfo> tempChannelList;

			@Override
			public void onPreExecute() {
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				rssOnUpdateProgeress(tempChannelList, obj);
			}

			@Override
			public void onPostExecute(Object result) {
				if (!finished) {
					RssPageInfo rssPageInfo = (RssPageInfo) result;
					if (rssPageInfo != null && rssPageInfo.getCount() == 0
							&& listAdapter.getCount() == 0) {
						ToastManager.showTextToast(context,
								R.string.message_no_data);
					}
					// As in the newspaper path, only a non-empty online result switches to online
					// mode and replaces the cached items.
					if (tempChannelList.size() > 0) {
						setOnLineMode();
						rssOnPostExecute(tempChannelList);
						lvChannelItems.setFooterDividersEnabled(true);
					}
					loadingMore = false;
					vContentWait.setVisibility(View.GONE);

					if (lvChannelItems.isRefreshing()) {
						lvChannelItems.onRefreshComplete();
					}
					isLoadOnLine = false;
					L.i(TAG, "loadRssChannelContentOnLine onPostExecute");
				}
			}
		});
		rssOnLineTask.setSiteDao(siteDao);
		rssOnLineTask.execute(url, nowChannel.getChannel(),
				nowChannel.getResourceType() + "");
	}

	/**
	 * Resets paging to page 1 and clears lastArticle, since online pages are counted from scratch.
	 * Cancelling the four local tasks keeps late cached batches from being appended after the
	 * online items.
	 */
	private void setOnLineMode() {
		onLineMode = true;
		listAdapter.clear();
		pageAdapter.clear();
		listAdapter.notifyDataSetChanged();
		pageAdapter.notifyDataSetChanged();
		nowPage = 1;
		lastArticle = false;
		if (rssLocalTask != null) {
			rssLocalTask.cancel(true);
		}
		if (rssLocalMoreTask != null) {
			rssLocalMoreTask.cancel(true);
		}
		if (npLocalTask != null) {
			npLocalTask.cancel(true);
		}
		if (npLocalMoreTask != null) {
			npLocalMoreTask.cancel(true);
		}
	}

	/**
	 * Attaches nowChannel to every item so each one carries its channel, appends the batch to both
	 * adapters, then clears the batch.
	 */
	private void rssOnPostExecute(List<RssChannelItemInfo> tempChannelList) {
		for (RssChannelItemInfo item : tempChannelList) {
			item.setRssChannelInfo(nowChannel);
		}
		listAdapter.addAll(tempChannelList);
		pageAdapter.addAll(tempChannelList);
		listAdapter.notifyDataSetChanged();
		pageAdapter.notifyDataSetChanged();
		tempChannelList.clear();
	}

	private void injectViews() {
		lvChannelItems = (PullToRefreshListView) findViewById(R.id.lvRssChannelContent);
		vContentWait = findViewById(R.id.pbRssChannelContentWait);
		myRllayout = (GestureRelativeLayout) findViewById(R.id.mrlContainer);
		// The title, add button and date views live in a list header, so they scroll with the
		// items and are found through headerView, not the activity.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.rss_channel_content_header, null);
		tvTitle = (TextView) headerView.findViewById(R.id.tvRssChannelContentTitle);
		btnAdd = (Button) headerView.findViewById(R.id.btnAdd);
		llDate = (LinearLayout) headerView.findViewById(R.id.llDate);
		tvMonth = (TextView) headerView.findViewById(R.id.tvMonth);
		tvYear = (TextView) headerView.findViewById(R.id.tvYear);
		tvDay = (TextView) headerView.findViewById(R.id.tvDay);
		lvChannelItems.addHeaderView(headerView);
		lvChannelItems.setHeaderDividersEnabled(false);
		
		lvChannelItems.setOnRefreshListener(this);
		lvChannelItems.addRefreshHeaderView();
		
		// The footer holds the load-more spinner and a "more" button; both start hidden, and the
		// load-more methods show and hide rlWaitMore.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, lvChannelItems, false);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvChannelItems.addFooterView(footerView);
		lvChannelItems.setFooterDividersEnabled(false);

		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	private void initGesuterDetector() {
		// Built only when the field is null. onRssItemClick nulls it when the pager opens, and
		// onBackPressed calls this again on return to the list, which builds and installs a new
		// detector. A left-to-right fling closes the activity through setFinish.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(this, new MyGestureListener(
					this) {

				/** 滑动过滤（左->右） */
				@Override
				public void onFling2RightDetected() {
					setFinish();
				}
			});
			myRllayout.setGestureDetector(gestureDetector);
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves up one level at a time: image view to pager, then pager to list, then list to
		// finishing with a result.
		if (isImageLayout) {
			isImageLayout = false;
			isViewPager = true;
			showViewPagerForPre();
		} else if (isViewPager) {// 是否是连续阅读
			isViewPager = false;
			showListView();
			// Refreshes the rows so read marks made while paging show in the list.
			listAdapter.notifyDataSetChanged();
			initGesuterDetector();
		} else {
			setFinish();
		}
	}

	private void showViewPagerForPre() {
		viewFlipper.setInAnimation(this, R.anim.alpha_in);
		viewFlipper.setOutAnimation(this, R.anim.alpha_out);
		viewFlipper.showPrevious();
	}

	/** 显示列表（从右侧收缩，从左侧到滑出） */
	private void showListView() {
		viewFlipper.setInAnimation(this, R.anim.scale_in_left);
		viewFlipper.setOutAnimation(this, R.anim.slide_out_right);
		viewFlipper.showPrevious();
	}

	/**
	 * Returns isAdded, the possibly updated channel and its list position to the caller. finished
	 * is set so task callbacks that arrive later skip their UI work.
	 */
	private void setFinish() {
		Intent intent = new Intent();
		intent.putExtra("isAdded", isAdded);
		intent.putExtra("channelInfo", nowChannel);
		intent.putExtra("position", itemPosition);
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		finished = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnMore :
				loadMore();
				break;
			case R.id.btnAdd :
				// The GONE check ignores repeat clicks once the subscription has started. The add
				// state goes to 1 while the task runs and to 2 when it finishes.
				if (btnAdd.getVisibility() == View.GONE) {
					return;
				}
				btnAdd.setVisibility(View.GONE);
				ToastManager.showTextToast(context, R.string.add_subscription);
				nowChannel.setAddState(1);
				AddSubscriptionTask task = new AddSubscriptionTask(
						RssChannelContentActivity.this, collectionsDao);
				task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
					public void onPostExecute(Object result) {
						nowChannel
								.setAddState(2);
						// After subscribing, the stored pubDate is shown in the header date views
						// when one is known.
						if (pubDate != null && !pubDate.equals("")) {
							setCurrentDate(pubDate);
							llDate.setVisibility(View.VISIBLE);
							tvDay.setVisibility(View.VISIBLE);
						}
						// Records the current time as the subscription version, then tells the
						// cloud service when it is bound.
						RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
						isAdded = true;
						if (rssCloudBinder != null) {
							rssCloudBinder.addSubscription(cataId, nowChannel.getUuid(), 
									nowChannel.getChannel(), nowChannel.getResourceType());
						}
						 
					}
				});
				task.execute(nowChannel);
				StatWrapper.onAddSubscribe(context);
				break;

			default :
				break;
		}
	}

	public void loadMore() {
		// Routes by resource type, then by onLineMode, to one of four page loaders.
		if (nowChannel.getResourceType() == 2) {
			loadMoreNPChannelContent();
		} else {
			loadMoreRssChannelContent();
		}
	}

	private void loadMoreNPChannelContent() {
		if (onLineMode) {
			loadMoreNPChannelContentOnLine();
		} else {
			loadMoreNPChannelContentLocal();
		}
	}

	private void loadMoreNPChannelContentLocal() {
		rlWaitMore.setVisibility(View.VISIBLE);
		// Example: with totalPage 5, a request for page 3 clears loadingMore because 5 > 3. When
		// nowPage reaches 5, 5 > 5 fails, so lastArticle is set and loadingMore stays true, which
		// stops automatic loads. A null result rolls nowPage back but leaves loadingMore set.
		nowPage++;
		npLocalMoreTask = new NPChannelContentLoadLocalTask();
		npLocalMoreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			private List<RssChannelItemInfo> tempChannelList;

			@Override
			public void onPreExecute() {
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				npOnUpdateProgress(tempChannelList, obj);
			}

			@Override
			public void onPostExecute(Object result) {
				if (!finished) {
					npOnPostExecute(tempChannelList);
					RssPageInfo pageInfo = (RssPageInfo) result;
					if (pageInfo != null) {
						if (pageInfo.getTotalPage() > nowPage) {
							loadingMore = false;
						} else if (pageInfo.getTotalPage() > 0) {
							lastArticle = true;
						}
					} else {
						nowPage--;
					}
					rlWaitMore.setVisibility(View.GONE);
				}
			}
		});
		npLocalMoreTask.setSiteDao(siteDao);
		npLocalMoreTask.setPageNo(nowPage);
		npLocalMoreTask.execute();
	}

	private void loadMoreNPChannelContentOnLine() {
		rlWaitMore.setVisibility(View.VISIBLE);
		nowPage++;
		npOnLineMoreTask = new NPChannelContentLoadOnLineTask(context);
		String revision;
		try {
			// The revision taken from the items' reVersion is URL-encoded as UTF-8; if the
			// encoding is unsupported, the raw text is used.
			revision = URLEncoder.encode(classify, "utf-8");
		} catch (UnsupportedEncodingException e) {
			revision = classify;
			e.printStackTrace();
		}
		String url = String.format(WebInterfaces.RESOURCE_NP_LIST_URL,
				nowChannel.getUuid(), nowPage, revision);
		npOnLineMoreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			private List<RssChannelItemInfo> tempChannelList;

			@Override
			public void onPreExecute() {
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				npOnUpdateProgress(tempChannelList, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				if (!finished) {
					npOnPostExecute(tempChannelList);
					RssPageInfo pageInfo = (RssPageInfo) obj;
					if (pageInfo != null) {
						// Unlike the local path, a null result here also clears loadingMore, so
						// scrolling can retry the same page; either way a missing network gets a
						// toast.
						if (pageInfo.getTotalPage() > nowPage) {
							loadingMore = false;
							if (!NetUtil.checkNetwork(context)) {
								ToastManager.showTextToast(context,
										R.string.message_cache_without_network);
							}
						} else if (pageInfo.getTotalPage() > 0) {
							lastArticle = true;
						}
					} else {
						nowPage--;
						loadingMore = false;
						if (!NetUtil.checkNetwork(context)) {
							ToastManager.showTextToast(context,
									R.string.message_no_network);
						}
					}
					rlWaitMore.setVisibility(View.GONE);
				}
			}
		});
		npOnLineMoreTask.setSiteDao(siteDao);
		npOnLineMoreTask.setPageNo(nowPage);
		npOnLineMoreTask.execute(url, nowChannel.getChannel());
	}

	private void loadMoreRssChannelContent() {
		if (onLineMode) {
			loadMoreRssChannelContentOnLine();
		} else {
			loadMoreRssChannelContentLocal();
		}
	}

	private void loadMoreRssChannelContentLocal() {
		rlWaitMore.setVisibility(View.VISIBLE);
		// Same page accounting as loadMoreNPChannelContentLocal, using the RSS tasks and
		// rssOnPostExecute.
		nowPage++;
		rssLocalMoreTask = new ChannelContentLoadLocalTask();
		rssLocalMoreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			private List<RssChannelItemInfo> tempChannelList;

			public void onPreExecute() {
				super.onPreExecute();
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				rssOnUpdateProgeress(tempChannelList, obj);
			}

			@Override
			public void onPostExecute(Object result) {
				if (!finished) {
					rssOnPostExecute(tempChannelList);
					RssPageInfo pageInfo = (RssPageInfo) result;
					if (pageInfo != null) {
						if (pageInfo.getTotalPage() > nowPage) {
							loadingMore = false;
						} else if (pageInfo.getTotalPage() > 0) {
							lastArticle = true;
						}
					} else {
						nowPage--;
					}
					rlWaitMore.setVisibility(View.GONE);
				}
			}
		});
		rssLocalMoreTask.setSiteDao(siteDao);
		rssLocalMoreTask.setPageNo(nowPage);
		rssLocalMoreTask.execute();
	}

	private void loadMoreRssChannelContentOnLine() {
		L.i(TAG, "loadMoreRssChannelContentOnLine");
		rlWaitMore.setVisibility(View.VISIBLE);
		nowPage++;
		rssOnLineMoreTask = new ChannelContentLoadOnLineTask(context);
		// This URL is built from the uuid and nowPage for every resource type.
		String url = String.format(WebInterfaces.RSS_LIST_BY_UUID, nowChannel.getUuid(), nowPage);
		rssOnLineMoreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			private List<RssChannelItemInfo> tempChannelList;

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				tempChannelList = new ArrayList<RssChannelItemInfo>();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				rssOnUpdateProgeress(tempChannelList, obj);
			}

			public void onPostExecute(Object result) {
				if (!finished) {
					rssOnPostExecute(tempChannelList);
					RssPageInfo pageInfo = (RssPageInfo) result;
					if (pageInfo != null) {
						// Same outcome handling as the online newspaper load-more: continue, mark
						// the last page, or roll back and allow a retry.
						if (pageInfo.getTotalPage() > nowPage) {
							loadingMore = false;
							if (!NetUtil.checkNetwork(context)) {
								ToastManager.showTextToast(context,
										R.string.message_cache_without_network);
							}
						} else if (pageInfo.getTotalPage() > 0) {
							lastArticle = true;
						}
					} else {
						nowPage--;
						loadingMore = false;
						if (!NetUtil.checkNetwork(context)) {
							ToastManager.showTextToast(context,
									R.string.message_no_network);
						}
					}
					rlWaitMore.setVisibility(View.GONE);
					L.i(TAG, "loadMoreRssChannelContentOnLine onPostExecute");
				}
			}
		});
		rssOnLineMoreTask.setSiteDao(siteDao);
		rssOnLineMoreTask.setPageNo(nowPage);
		rssOnLineMoreTask.execute(url, nowChannel.getChannel(), nowChannel.getResourceType() + "");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the connection opened by bindService in onCreate.
		unbindService(this);
	}

	private void showViewPager() {
		// The page-change listener is removed while the pager slides in and restored when the
		// slide ends. This keeps onPageScrolled from starting a load-more or showing toasts during
		// the transition.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				viewPager.setOnPageChangeListener(null);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				viewPager.setOnPageChangeListener(RssChannelContentActivity.this);
			}

		});

		viewFlipper.setInAnimation(animation);
		viewFlipper.setOutAnimation(this, R.anim.scale_out_left);
		viewFlipper.showNext();
	}

	private void initViewPager() {
		// Makes sure the current user has a settings row, inserting one with font level 2 when
		// none exists.
		userSettingDao = SqliteUserSettingDao.getInstance(getApplicationContext());
		userSettingInfo = userSettingDao.get(SaveLoginInfo.getUsername(context));
		if (userSettingInfo == null) {
			userSettingInfo = new UserSettingInfo();
			userSettingInfo.setRssFontLevel(2);
			userSettingInfo.setUsername(SaveLoginInfo.getUsername(context));
			userSettingDao.insertOrUpdate(userSettingInfo);
		}

		// Inflated once; onRssItemClick adds it to the flipper right after this call.
		viewPagerLayout = LayoutInflater.from(this).inflate(R.layout.rss_channel_content_viewpager, null);
		viewPager = (ViewPager) viewPagerLayout.findViewById(R.id.vpReadContent);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(pageAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 100, whether OK or cancelled, refreshes the rows; request code
		// 200 only clears isImageActivityStarted.
		if (requestCode == 100
				&& (resultCode == RESULT_CANCELED || resultCode == RESULT_OK)) {
			listAdapter.notifyDataSetChanged();
		}
		if (requestCode == 200) {
			isImageActivityStarted = false;
		}
	}

	private void scheduleShowToast() {
		// A new Timer is made for each call, and its task clears isShowToast on the timer's thread
		// after 2000 ms.
		Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				isShowToast = false;
			}
		}, 2000);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row is visible: with total 12, first 7 and visible 5, 7 + 5 = 12. It
		// needs more than two rows, so a list holding only the header and footer does not load. It
		// also needs no load-more and no first-page online load in progress.
		if (totalItemCount == firstVisibleItem + visibleItemCount
				&& totalItemCount > 2 && !loadingMore && !isLoadOnLine) {
			// 滑到底部后自动加载，判断是否已加满一页
			L.i(TAG, "onScroll totalItemCount:" + totalItemCount
					+ ", firstVisibleItem:" + firstVisibleItem
					+ ", visibleItemCount:" + visibleItemCount);
			loadingMore = true;
			loadMore();
		} else if (totalItemCount == firstVisibleItem + visibleItemCount
				&& lastArticle) {
			ToastManager.showTextToast(context, R.string.message_last_article);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Only a drag marks a scroll as user-driven; SETTLING clears the mark.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isSpecial = true;
		} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
			isSpecial = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// At position 0 with no offset, a drag that shows nothing further gives one first-article
		// toast, then a 2000 ms quiet period.
		if (position == 0 && positionOffsetPixels == 0 && isViewPager
				&& isSpecial && !isShowToast) {
			ToastManager.showTextToast(this,
					getString(R.string.message_fisrt_article));
			isShowToast = true;
			scheduleShowToast();
		} else if (position == pageItemList.size() - 1
				&& positionOffsetPixels == 0 && !loadingMore) {
			loadingMore = true;
			loadMore();
		} else if (position == pageItemList.size() - 1
				&& positionOffsetPixels == 0 && loadingMore && lastArticle
				&& isSpecial) {
			ToastManager.showTextToast(context, R.string.message_last_article);
		}

		if (position != 0) {
			isShowToast = false;
		}
	}

	// 翻页时标记已读
	@Override
	public void onPageSelected(int position) {
		// Marks the item read for the current user when its stored read-user text does not already
		// contain the username.
		String username = SaveLoginInfo.getUsername(context);
		RssChannelItemInfo channelItemInfo = pageItemList.get(position);
		String channelItemId = channelItemInfo.getId();
		RssSiteInfo rssSiteInfo = siteDao.getSiteInfo(channelItemId);
		String readUser = null;
		if (rssSiteInfo != null) {
			readUser = rssSiteInfo.getAlreadyReadedUsers();
		}
		if (readUser == null || !readUser.contains(username)) {
			siteDao.updateReadUsers(channelItemId, username);
		}
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		// Keeps the binder for the addSubscription calls in onClick and onAddChannel.
		rssCloudBinder = (RssCloudService.RssCloudBinder) iBinder;
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {

	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
	}

	private void rssOnUpdateProgeress(List<RssChannelItemInfo> tempChannelList,
			Object obj) {
		// Called once for each item the RSS tasks produce. Null items are logged and skipped.
		RssChannelItemInfo channelItemInfo = (RssChannelItemInfo) obj;
		if (channelItemInfo == null) {
			Log.e(TAG, "channelItemInfo is null");
		} else {
			if (tempChannelList == null) {
				Log.e(TAG, "tempChannelList is null");
			} else {
				tempChannelList.add(channelItemInfo);
				String filePath = PathUtil.getLocalCoverPath(channelItemInfo
						.getId());
				File iphCover = new File(filePath);
				final String iphCoverUrl = channelItemInfo.getIphCover();
				// The cover downloads only when its URL starts with "http" and no local file
				// exists yet; the list redraws when the download ends.
				if (iphCoverUrl != null && iphCoverUrl.startsWith("http")
						&& !iphCover.exists()) {
					SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask();
					downloadTask
							.setAsyncTaskListener(new AsyncTaskListenerImpl() {
								@Override
								public void onPostExecute(Object result) {
									listAdapter.notifyDataSetChanged();
								}

							});
					downloadTask.execute(iphCoverUrl, filePath);
				}
			}
		}
	}

	private void npOnUpdateProgress(List<RssChannelItemInfo> tempChannelList,
			Object obj) {
		RssChannelItemInfo channelItemInfo = (RssChannelItemInfo) obj;
		// Newspaper counterpart of rssOnUpdateProgeress, without null checks and without a redraw
		// after the cover download.
		tempChannelList.add(channelItemInfo);
		// Keeps the latest non-empty reVersion for the next online newspaper load-more URL.
		if (!StringUtil.isEmpty(channelItemInfo.getReVersion())) {
			classify = channelItemInfo.getReVersion();
		}
		String url = channelItemInfo.getIphCover();
		String filePath = PathUtil
				.getLocalCoverPath(channelItemInfo.getId());
		File iphCover = new File(filePath);
		if (url != null && filePath != null && url.startsWith("http")
				&& !iphCover.exists()) {
			SimpleFileDownloadTask downloadTask = new SimpleFileDownloadTask();
			downloadTask.execute(url, filePath);
		}
	}

	@Override
	public void onRefresh() {
		L.i(TAG, "onRefresh");
		// Resets paging so the refreshed first page starts over; onLineMode is left as it is.
		loadingMore = false;
		nowPage = 1;
		// First-page tasks are cancelled only while one is running, but load-more tasks are always
		// cancelled and detached so their pages are not appended after the refresh.
		if (isLoadOnLine) {
			isLoadOnLine = false;
			cancelNpOnlineLoadTask(npOnLineTask);
			cancelRssOnlineLoadTask(rssOnLineTask);
		}
		cancelNpOnlineLoadTask(npOnLineMoreTask);
		cancelRssOnlineLoadTask(rssOnLineMoreTask);
		// A refresh always loads page 1 online; its result replaces the list through setOnLineMode
		// when it has items.
		if (nowChannel.getResourceType() == 2) {
			L.i(TAG, "now channel is newspaper");
			loadNPChannelContentOnLine();
		} else {
			L.i(TAG, "now channel is rss");
			loadRssChannelContentOnLine();
		}
	}

	/**
	 * Cancels the task unless it is already cancelled, and always detaches its listener so the
	 * activity's callbacks are no longer attached to it.
	 */
	private void cancelNpOnlineLoadTask(NPChannelContentLoadOnLineTask npOnlineTask) {
		if (npOnlineTask != null) {
			if (!npOnlineTask.isCancelled()) {
				npOnlineTask.cancel(true);
			}
			npOnlineTask.setAsyncTaskListener(null);
		}
	}
	
	private void cancelRssOnlineLoadTask(ChannelContentLoadOnLineTask rssOnlineTask) {
		if (rssOnlineTask != null) {
			L.i(TAG, "cancelRssOnlineLoadTask");
			if (!rssOnlineTask.isCancelled())  {
				rssOnlineTask.cancel(true);
			}
			rssOnlineTask.setAsyncTaskListener(null);
		}
	}

	@Override
	public void onAddChannel(RssChannelInfo channelInfo, String cataId,
			final int poistion) {
		RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
		isAdded = true;
		if (rssCloudBinder != null) {
			rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(), 
					channelInfo.getChannel(), channelInfo.getResourceType());
		}
		// The header changes only when the added channel is this one; View.post queues them to run
		// on the UI thread.
		if (channelInfo.getUuid().equals(nowChannel.getUuid())) {
			nowChannel.setAddState(2);
			llDate.post(new Runnable() {
				
				@Override
				public void run() {
					btnAdd.setVisibility(View.GONE);
					if (pubDate != null && !pubDate.equals("")) {
						setCurrentDate(pubDate);
						llDate.setVisibility(View.VISIBLE);
						tvDay.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	public int getOnItemClickPosition() {
		return rssDetailPosition;
	}

	// 列表阅读项点击
	@Override
	public void onRssItemClick(RssChannelItemInfo itemInfo, final int position) {
		// Ignores null items and positions outside listItemList.
		if (itemInfo == null || position < 0
				|| position >= listItemList.size()) {
			return;
		}
		
		// Remembers the click for getOnItemClickPosition, then marks the item read the same way
		// onPageSelected does.
		rssDetailPosition = position;
		String username = SaveLoginInfo.getUsername(context);
		String channelItemId = itemInfo.getId();
		if (siteDao != null) {
			RssSiteInfo rssSiteInfo = siteDao.getSiteInfo(channelItemId);
			String readUser = null;
			if (rssSiteInfo != null) {
				readUser = rssSiteInfo.getAlreadyReadedUsers();
			}
			if (readUser == null || !readUser.contains(username)) {
				siteDao.updateReadUsers(channelItemId, username);
			}
			
		}
		isViewPager = true;
		// The pager is built and added to the flipper only on the first click, then reused.
		if (viewPager == null) {
			initViewPager();
			viewFlipper.addView(viewPagerLayout);
		}
		// Drops the list's gesture detector field so onBackPressed builds a fresh one when the
		// list returns.
		gestureDetector = null;
		// Sets the pager to the clicked item before the slide-in starts; showViewPager has removed
		// the page listener for the slide.
		viewPager.setCurrentItem(position);
		showViewPager();
	}

}
