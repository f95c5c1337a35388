/*
 * Shows the user's subscribed channels as a paged grid, loads them from the local collections
 * store through a background task, and routes taps, drags, barcode scans and typed ISBNs to other
 * screens. onActivityCreated wires the pager, adapter and indicators, starts the first local load,
 * and binds the cloud-sync and login services. Their callbacks, a login-state listener and
 * onResume call loadLocalSubscription again when the synced data, the school, the user or the
 * style changes. The load task streams collections into channelList, which the adapter displays,
 * and then appends a null entry whose tap opens the content center. A launch that needs a login is
 * parked in tempIntent and started once the login result or the login service allows it, and
 * onDestroy writes the current order back to the store before unbinding both services.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.gartetor.util.StringUtil;
import com.elnoren.other.document.Global;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.video.player.MediaPlayerService;
import com.gartetor.ApplicationConfig;
import com.gartetor.BaseRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.MyStyle;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ChannelNewCoverLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.gdzhongshan.abs.OnBackPressedInterface;
import com.gartetor.push.PushProxy;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.school.LoginStateListener;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.contentcenter.ContentCenterResourceActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.SaveOpdsLoginInfo;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.widget.PagerIndicators;
import com.gartetor.widget.ScrollPager;
import com.google.zxing.client.android.CaptureActivity2;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SubscriptionFragment extends Fragment implements View.OnClickListener,
		SubscriptionScrollPagerAdapter.OnItemDeleteListener, ScrollPager.OnPageChangedListener,
		ScrollPager.OnDragListener, ScrollPager.OnAddPageListener, ServiceConnection,
		PagerIndicators.PagerIndicatorsListener, AsyncTaskListener,
		ScrollPager.OnMyItemClickListener, OnBackPressedInterface {

	/**
	 * Set in onAttach, so it is available before onActivityCreated; nearly every context-dependent
	 * call in this fragment goes through it.
	 */
	protected Activity mActivity;
	private String TAG = SubscriptionFragment.class.getSimpleName();
	/** 常量 */
	public static final int UPDATE_VERSION = 0;
	public static final int LOGIN = 1;
	public static final int CHECK_VERSION = 2;// 检查版本更新
	/**
	 * 1 * 24 * 3600 * 1000 = 86,400,000 ms. This fits in an int, so the constant expression does
	 * not overflow; cover files at least this old are fetched again.
	 */
	private static final long DAY_MILL = 1 * 24 * 3600 * 1000;

	/** 填充 */
	private ScrollPager vpSubscriptions;
	/**
	 * Built by newSubscriptionAdapter from channelList. This fragment changes channelList and then
	 * calls notifyDataSetChanged so the adapter shows the change.
	 */
	protected SubscriptionScrollPagerAdapter pagerAdapter;
	private PagerIndicators pagerIndicators;

	/** UI控件 */
	private View vBottomToolBar;
	private Animation animBottomIn, animBottomOut;
	protected Button ibtnAdd;
	protected Button ibtnScanner;
	protected ImageView ibtnSetting;
	private ImageButton ibtnDownload;
	private View btnEditDone;
	protected TextView tvAppTitle;

	/**
	 * Taken from the top of the window's visible display frame in onActivityCreated and handed to
	 * the pager.
	 */
	private int statusBarHeightInPx;

	/** 订阅数据集 */
	protected ArrayList<RssChannelInfo> channelList;

	/**
	 * The single local load in flight; loadLocalSubscription cancels and replaces it, and
	 * onDestroy cancels it.
	 */
	private SubscribedChannelsLoadTask task;

	private SqliteCollectionsDao collectionsDao;
	/**
	 * Overwritten by every getInstance call, so it refers to the most recently created fragment.
	 */
	protected static SubscriptionFragment sSubscriptionFragment;
	/**
	 * Last page reported by onPageChange; onResume selects it again after a style change recolors
	 * the indicators.
	 */
	private int curPage;
	private BaseRoboApplication app;
	/**
	 * oldSchoolId, oldUsername, oldStyle and oldSubscriptionVersion are snapshots taken in
	 * onActivityCreated; onResume compares them with the stored values to decide whether to
	 * reload, resync or redraw.
	 */
	private int oldSchoolId;
	private String oldUsername;
	private int oldStyle;
	private long oldSubscriptionVersion = 0;

	/** 手动输入ISBN */
	private View viewManualInputISBN;
	private EditText etIsbn;
	private Button btnCancel;
	private Button btnSearch;
	private TextView tvTop;
	private TextView tvBottom;
	private Animation visible = null;
	private Animation gone = null;
	/**
	 * True between onPause and onResume. While it is set, onClick ignores taps and updateVersion
	 * shows no dialog.
	 */
	private boolean isPaused;

	/**
	 * 订阅更新
	 */
	private RssCloudService.RssCloudBinder rssCloudBinder;
	/**
	 * Created in onServiceConnected and removed by removeRSSCloudServiceListener, which also
	 * clears rssCloudBinder.
	 */
	private RssCloudService.RssCloudListener rssCloudListener;

	private SlidingMenu slidingMenu;

	protected LoginServiceConnection loginServiceConn;

	/**
	 * Stays null until LoginServiceConnection connects, so every login check is guarded by a null
	 * test.
	 */
	protected LoginService.LoginServiceBinder loginServiceBinder;
	/**
	 * Chooses between starting the content center activity and broadcasting to a fragment host in
	 * startSubscriptionContentCenterActivity.
	 */
	private boolean contentCenterIsFragment;

	/**
	 * A launch that waits for login. The startActivity(ActivityIntent) overload clears it once the
	 * launch happens.
	 */
	protected ActivityIntent tempIntent = null;

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	public boolean isContentCenterIsFragment() {
		return contentCenterIsFragment;
	}

	public void setContentCenterIsFragment(boolean contentCenterIsFragment) {
		this.contentCenterIsFragment = contentCenterIsFragment;
	}

	/**
	 * Makes a new fragment on every call rather than reusing the static one.
	 */
	public static SubscriptionFragment getInstance() {
		sSubscriptionFragment = new SubscriptionFragment();
		return sSubscriptionFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be injected here because onActivityCreated uses vpSubscriptions,
		// pagerIndicators and tvAppTitle straight away.
		View view = inflater.inflate(R.layout.subsription, container, false);
		injectViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// schoolsDao has to be assigned before setTitleForActivity runs a few lines below, because
		// that method reads it.
		schoolsDao = SqliteSchoolsDao.getInstance(getActivity()
				.getApplicationContext());

		oldUsername = SaveLoginInfo.getUsername(mActivity);
		// Copies the saved style into the global MyStyle.MY_STYLE; oldStyle keeps this value so
		// onResume can detect a style change made elsewhere.
		MyStyle.MY_STYLE = RssSharedData.getMyStyle(mActivity);
		oldStyle = MyStyle.MY_STYLE;

		app = (BaseRoboApplication) getActivity().getApplication();

		setTitleForActivity();

		channelList = new ArrayList<RssChannelInfo>();

		pagerAdapter = newSubscriptionAdapter(mActivity, channelList);
		pagerAdapter.setBackgroundRandom(subscriptionBackgroundIsRandom());

		// frame.top, the top of the visible display frame, is used as the status bar height in
		// pixels.
		Rect frame = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		statusBarHeightInPx = frame.top;
		vpSubscriptions.setStateBarHeightInpx(statusBarHeightInPx);

		collectionsDao = SqliteCollectionsDao.getInstance(mActivity
				.getApplicationContext());
		animBottomIn = AnimationUtils
				.loadAnimation(mActivity, R.anim.slide_in_bottom);
		animBottomOut = AnimationUtils.loadAnimation(mActivity,
				R.anim.slide_out_bottom);

		pagerAdapter.setCollectionsDao(collectionsDao);
		pagerAdapter.setOnItemDeleteListener(this);
		vpSubscriptions.setOnItemClickListener(this);
		vpSubscriptions.setOnPageChangedListener(this);
		vpSubscriptions.setOnDragListener(this);
		vpSubscriptions.setOnAddPageListener(this);
		pagerIndicators.setPagerIndicatorsListener(this);
		// The adapter and all listeners are attached before loadLocalSubscription, so the load
		// task's callbacks find the pager ready.
		vpSubscriptions.setAdapter(pagerAdapter);
		loadLocalSubscription();

		// These snapshots are taken after the first load is requested; onResume reloads only when
		// the stored values later differ from them.
		oldSchoolId = SaveLoginInfo.getSchoolId(mActivity);

		oldSubscriptionVersion = RssSharedData
				.getSubscriptionVersionCode(mActivity);

		ScholarshipManager scholarshipManager = ScholarshipManager
				.getInstance();
		ScholarshipActionCallbackImpl scholarshipActionCallback = new ScholarshipActionCallbackImpl(
				getActivity());
		scholarshipManager
				.setScholarshipActionCallback(scholarshipActionCallback);

		// 绑定更新服务
		mActivity.startService(new Intent(mActivity, RssCloudService.class));
		// startService keeps the sync service running beyond this binding. onServiceConnected on
		// this fragment receives the binder later and may trigger a sync.
		app.addService(RssCloudService.ACTION);
		mActivity.bindService(new Intent(mActivity, RssCloudService.class),
				this, Activity.BIND_AUTO_CREATE);

		// The connection object must exist before bindLoginService, which passes it to
		// bindService; onDestroy unbinds the same object.
		loginServiceConn = new LoginServiceConnection();
		bindLoginService();
		app.addService(LoginService.ACTION);

		// 检查版本更新
		if (ApplicationConfig.isUpdateVersion
				&& ApplicationConfig.isUpdateVersionInGartetor) {
			checkVersion();
		}

		// Registers the login-state listener on the first call, then asks the login helper for the
		// web app data of the current area, school and user.
		getBundWebApps();
		pagerIndicators.setSelectedColor(getResources().getColor(
				MyStyle.getColorResId()));

		// 处理扫一扫
		startISBNLoading(getActivity().getIntent());

	}

	/**
	 * Protected so a subclass can bind differently; it must use loginServiceConn, which onDestroy
	 * unbinds.
	 */
	protected void bindLoginService() {
		mActivity.bindService(new Intent(mActivity, LoginService.class),
				loginServiceConn, Activity.BIND_AUTO_CREATE);
	}

	/**
	 * Factory hook that lets subclasses supply their own adapter over the same list.
	 */
	protected SubscriptionScrollPagerAdapter newSubscriptionAdapter(
			Context context, ArrayList<RssChannelInfo> channelList) {
		return new SubscriptionScrollPagerAdapter(context, channelList);
	}

	@Override
	public void onDelete(RssChannelInfo channelInfo, int posi) {
		if (posi < 0 || channelInfo == null) {
			return;
		}
		channelList.remove(channelInfo);

		vpSubscriptions.locationMove(posi);
		pagerAdapter.notifyDataSetChanged();

		if (collectionsDao != null) {
			int schoolId = SaveLoginInfo.getSchoolId(mActivity);
			String username = SaveLoginInfo.getUsername(mActivity);

			collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
		}

		if (rssCloudBinder != null && channelInfo != null) {
			rssCloudBinder.deleteSubscription(channelInfo.getUuid(),
					channelInfo.getResourceType());
		}

		// The cover path is derived from the channel uuid, so the file is removed together with
		// the subscription.
		String coverPath = PathUtil.getLocalCoverPath(channelInfo.getUuid());
		File f = new File(coverPath);
		if (f.exists()) {
			f.delete();
		}

		onDeleteSuccess();
	}

	/**
	 * Empty hook that runs after every successful delete.
	 */
	protected void onDeleteSuccess() {

	}

	@Override
	public void onPageChange(int page) {
		if (slidingMenu != null) {
			if (page == 0) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
		}

		curPage = page;
		pagerIndicators.setSelectedIndicator(page);
		int pos = vpSubscriptions.getPageFirstPosition(page);
		int len = Math.min(channelList.size(),
				pos + vpSubscriptions.getChildrenPerPage());
		for (int i = pos; i < len; i++) {
			RssChannelInfo channelInfo = getChannelInfo(i);
			downloadCollectionCover(null, channelInfo);
		}
	}

	@Override
	public void onDragStop() {
		if (slidingMenu != null) {
			if (vpSubscriptions.getCurScreen() == 0) {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}

		}
	}

	@Override
	public void onDragStart() {
		if (slidingMenu != null) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
		setEditMode(true);
		StatWrapper.onEditSubscribe(mActivity);
	}

	@Override
	public void onDragMove(float x, float y) {

	}

	@Override
	public void onAddPage(int page) {
		pagerIndicators.addPage(page);
	}

	@Override
	public void onClearPages() {
		pagerIndicators.clear();
	}

	/**
	 * Shows the school name when a positive school id is stored and found in schoolsDao; any other
	 * case falls back to the app title.
	 */
	protected void setTitleForActivity() {
		if (SaveLoginInfo.getSchoolId(mActivity) > 0) {
			SchoolInfo schoolInfo = schoolsDao.get(SaveLoginInfo
					.getSchoolId(mActivity));
			if (schoolInfo != null) {
				tvAppTitle.setText(schoolInfo.getName());
				return;
			}
		}
		tvAppTitle.setText(R.string.app_title);
	}

	/**
	 * Cancelling first keeps results from an older read out of the list. After cancel the task
	 * reports cancelled, so the next condition is true and a fresh task starts. Each task gets
	 * this fragment as its listener and the string "5" as its argument.
	 */
	protected void loadLocalSubscription() {
		if (task != null && !task.isFinished()) {
			task.cancel(false); // a load under way may have read the subscriptions before they changed
		}
		if (task == null || task.isFinished() || task.isCancelled()) {
			task = new SubscribedChannelsLoadTask(mActivity);
			task.setAsyncTaskListener(this);
			task.setCollectionsDao(collectionsDao);
			task.execute(String.valueOf(5));
		}
	}

	/**
	 * Only looks up views and attaches listeners; data setup happens in onActivityCreated.
	 */
	protected void injectViews(View view) {
		vpSubscriptions = (ScrollPager) view.findViewById(R.id.vpSubscriptions);
		pagerIndicators = (PagerIndicators) view.findViewById(R.id.llIndicators);

		vBottomToolBar = view.findViewById(R.id.rlBottomToolBar);
		ibtnAdd = (Button) view.findViewById(R.id.ibtnAdd);
		ibtnScanner = (Button) view.findViewById(R.id.ibtnScanner);
		ibtnSetting = (ImageView) view.findViewById(R.id.ibtnSetting);
		ibtnDownload = (ImageButton) view.findViewById(R.id.ibtnDownload);
		// The download button is always hidden here, although it still gets a click listener
		// below.
		ibtnDownload.setVisibility(View.GONE);
		btnEditDone = view.findViewById(R.id.vDone);
		tvAppTitle = (TextView) view.findViewById(R.id.tvAppTitle);

		ibtnSetting.setOnClickListener(this);
		ibtnAdd.setOnClickListener(this);
		ibtnScanner.setOnClickListener(this);
		ibtnDownload.setOnClickListener(this);
		btnEditDone.setOnClickListener(this);

		viewManualInputISBN = view.findViewById(R.id.manualInputIsbn);
		etIsbn = (EditText) viewManualInputISBN.findViewById(R.id.etISBN);
		btnCancel = (Button) viewManualInputISBN.findViewById(R.id.btnCancel);
		btnSearch = (Button) viewManualInputISBN.findViewById(R.id.btnSearch);
		tvTop = (TextView) viewManualInputISBN.findViewById(R.id.tvTop);
		tvBottom = (TextView) viewManualInputISBN.findViewById(R.id.tvBottom);
		btnCancel.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		tvTop.setOnClickListener(this);
		tvBottom.setOnClickListener(this);
		// Search, Done, Next, or an Enter key release start the search; Enter's key-down does
		// nothing. Returning true consumes every editor action, so the keyboard does not move
		// focus.
		etIsbn.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
						|| (event != null
						&& event.getAction() == KeyEvent.ACTION_UP
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					searchInputIsbn();
				}

				return true;
			}

		});

		// The home button stays hidden unless the configuration flag is set; its tap finishes the
		// activity in onClick.
		if (ApplicationConfig.isVisibleHomeButton) {
			ImageView ivHome = (ImageView) view.findViewById(R.id.btnHome);
			ivHome.setVisibility(View.VISIBLE);
			ivHome.setOnClickListener(this);
		}
	}

	/**
	 * Created lazily in getBundWebApps; onDestroy removes the listener and clears it.
	 */
	private LoginHelper lgHelper;
	private SqliteSchoolsDao schoolsDao;

	
	/**
	 * The null check keeps loginStateListener from being registered twice if this method runs
	 * again.
	 */
	private void getBundWebApps() {
		if (lgHelper == null) {
			lgHelper = LoginHelper.getInstance();
			lgHelper.addLoginStateListener(loginStateListener);
		}
		int areaId = SaveLoginInfo.getAreaId(mActivity);
		int schoolId = SaveLoginInfo.getSchoolId(mActivity);
		String username = SaveLoginInfo.getUsername(mActivity);
		lgHelper.getWebAppString(areaId, schoolId, username, mActivity);
	}

	/**
	 * Reloads local subscriptions when the UI should update, retitles when a login starts, and on
	 * finish asks the sync service to update, retitles, and registers this activity with the push
	 * proxy.
	 */
	private LoginStateListener loginStateListener = new LoginStateListener() {
		@Override
		public void updateUI(int requestCode) {
			loadLocalSubscription();

		}

		@Override
		public void onCompeleteInfoDialogDismiss(int requestCode) {
		}

		@Override
		public void loginStart(int requestCode) {
			setTitleForActivity();
		}

		@Override
		public void loginError(int requestCode, String message) {

		}

		@Override
		public void loginFinish(int requestCode) {
			if (rssCloudBinder != null) {
				rssCloudBinder.updateSubscription();
			}
			setTitleForActivity();
			PushProxy.getInstance().addClient(mActivity);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;

		long curVersion = RssSharedData.getSubscriptionVersionCode(mActivity);
		String username = SaveLoginInfo.getUsername(mActivity);
		int curSchoolId = SaveLoginInfo.getSchoolId(mActivity);
		ProductConfig.unitId = curSchoolId != -1 ? curSchoolId : 0;
		// If both the version and the account changed, loadLocalSubscription runs twice; the
		// second call cancels the first task.
		if (curVersion != oldSubscriptionVersion) {
			loadLocalSubscription();
			oldSubscriptionVersion = curVersion;
		}
		if (oldSchoolId != curSchoolId || !oldUsername.equals(username)) {
			oldSchoolId = curSchoolId;
			oldUsername = username;

			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE
					&& rssCloudBinder != null) {
				rssCloudBinder.updateSubscription();
			}

			// 把游客账户下的订阅对应到新学校
			SqliteCollectionsDao
					.getInstance(getActivity().getApplicationContext())
					.updateSchoolIdByUsername("guest", curSchoolId);

			loadLocalSubscription();
			setTitleForActivity();
		}

		// The adapter is redrawn with the new style, and curPage is selected again after
		// setSelectedColor.
		if (oldStyle != MyStyle.MY_STYLE) {
			oldStyle = MyStyle.MY_STYLE;
			pagerAdapter.notifyDataSetChanged();
			pagerIndicators.setSelectedColor(getResources().getColor(
					MyStyle.getColorResId()));
			pagerIndicators.setSelectedIndicator(curPage);
		}
	}

	/**
	 * Hook that subclasses can override; the default false is passed to the adapter in
	 * onActivityCreated.
	 */
	protected boolean subscriptionBackgroundIsRandom() {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onItemClick(int position) {
		RssChannelInfo channelInfo = getChannelInfo(position);
		if (channelInfo == null) {
			startSubscriptionContentCenterActivity();
		} else {
			int resourceType = channelInfo.getResourceType();
			if (!pagerAdapter.isEditMode()) {
				if (channelInfo.getResourceType() != 5) {
					String msg = channelInfo.getMsg();
					if (channelInfo.getAvailable() == 0) {
						if (!TextUtils.isEmpty(msg)) {
							ToastManager.showTextToast(getActivity()
									.getApplicationContext(), channelInfo
									.getMsg());
						}
						return;
					} else {
						if (!TextUtils.isEmpty(msg)) {
							ToastManager.showTextToast(getActivity()
									.getApplicationContext(), channelInfo
									.getMsg());
						}
					}
				}

				// Resource types other than 10, 15 and 0 open the channel content screen. Those
				// three types are matched by uuid against built-in screens, and anything unmatched
				// opens a web viewer.
				if (resourceType != 10 && resourceType != 15
						&& resourceType != 0) {
					channelInfo.setAddState(2);
					Intent intent = new Intent(mActivity, RssChannelContentActivity.class);
					intent.putExtra("channelInfo", channelInfo);
					startActivity(intent);
					// 页面向右侧滑入
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.scale_out_left);
					StatWrapper.onUseSubscribe(mActivity);
				} else if (channelInfo.getUuid().equals(
						mActivity.getString(R.string.site_id_best_library))) {
					Intent intent = new Intent(mActivity,
							BestBeatifulLibActivity.class);
					mActivity.startActivity(intent);
					// 页面向右侧滑入
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.scale_out_left);
					StatWrapper.onOpenApp(getActivity(),
							channelInfo.getUuid());
				} else  {
					ActivityIntent activityIntent = null;
					if (channelInfo.getUuid().equals(
							mActivity.getString(R.string.site_id_local_library_search))) {
						activityIntent = getLibrarySearchIntent(channelInfo);
					} else if (channelInfo.getUuid().equals(
							mActivity.getString(R.string.site_id_scholarship))) {
						Intent intent = new Intent(mActivity,
								ResourceChannelActivity.class);
						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					} else if (channelInfo.getUuid()
							.equals(mActivity
									.getString(R.string.site_id_my_bookshelf))) {
						Intent intent = new Intent(mActivity,
								BookShelf.class);
						intent.putExtra("title", channelInfo.getChannel());
						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					} else if (channelInfo.getUuid().equals(
							mActivity.getString(R.string.site_id_my_newspaper))) {
						Intent intent = new Intent(mActivity,
								MyNewspapers.class);
						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					} else if (channelInfo.getUuid()
							.equals(mActivity
									.getString(R.string.site_id_my_video))) {
						Intent intent = new Intent(mActivity,
								MyVideos.class);
						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					} else if (channelInfo.getUuid()
							.equals(mActivity
									.getString(R.string.site_id_my_audio))) {
						Intent intent = new Intent(mActivity,
								MyAudios.class);
						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					} else if (channelInfo.getUuid().equals(
							mActivity.getString(R.string.site_id_open_course))) {
						Intent intent = new Intent(mActivity,
								OpenCourseActivity.class);
						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					} else if (channelInfo.getUuid().equals(
							mActivity.getString(R.string.site_id_tittle_video))) {
						Intent intent = new Intent(mActivity,
								TittleVideoActivity.class);
						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					} else {
						Intent intent;
						int useClientTool = channelInfo.getUseClientTool();
						// useClientTool 2 selects the common web viewer; any other value selects
						// WebAppViewerActivity. The value is also passed on in the params.
						if (useClientTool == 2) {
							intent = new Intent(getActivity(),
									WebAppCommonViewer.class);
						} else {
							intent = new Intent(getActivity(),
									WebAppViewerActivity.class);
						}
						WebViewerParams webViewerParams = new WebViewerParams();

						webViewerParams.setUseClientTool(useClientTool);
						webViewerParams.setUrl(channelInfo.getUrl());
						webViewerParams.setTitle(channelInfo.getChannel());
						intent.putExtra("webViewerParams", webViewerParams);

						activityIntent = new ActivityIntent(intent,
								R.anim.slide_in_right, R.anim.scale_out_left);
					}

					// checkNeedLogin is only called when the channel needs a login and the login
					// binder is connected. If it reports that a login is needed, the launch is
					// parked in tempIntent for onActivityResult; in every other case, including an
					// unconnected binder, the screen opens immediately.
					if (channelInfo.getNeedLogin() == 1
							&& loginServiceBinder != null
							&& loginServiceBinder.checkNeedLogin(
									getActivity(), MainHandler.LOGIN_REQUEST_CODE)) {
						tempIntent = activityIntent;
					} else {
						startActivity(activityIntent);
						StatWrapper.onOpenApp(getActivity(),
								channelInfo.getUuid());
					}
				}
			}
		}
	}

	/**
	 * Empty hook; nothing in this class calls it.
	 */
	protected void launchWebApp(WebViewerParams webViewerParams) {
	}

	/**
	 * Clears tempIntent after launching, so a parked launch is not repeated by onActivityResult or
	 * LoginServiceConnection.
	 */
	protected void startActivity(ActivityIntent activityIntent) {
		startActivity(activityIntent.getIntent());
		getActivity().overridePendingTransition(activityIntent.getEnterAnim(),
				activityIntent.getExitAnim());
		tempIntent = null;
	}

	/**
	 * Started through the activity with CAPTURE_REQUEST_CODE, so the result arrives at the
	 * activity; onActivityResult here handles that request code.
	 */
	protected void scan() {
		Intent intent = new Intent(mActivity, CaptureActivity2.class);
		intent.putExtra("use_defualt_isbn_activity", true);
		getActivity().startActivityForResult(intent, MainHandler.CAPTURE_REQUEST_CODE);
		getActivity().overridePendingTransition(R.anim.slide_in_bottom,
				R.anim.alpha_out);
	}

	/**
	 * Can return the trailing null placeholder. ArrayList.get throws for a position outside the
	 * list.
	 */
	protected RssChannelInfo getChannelInfo(int position) {
		return channelList.get(position);
	}

	@Override
	public void onInvalidPlaceClick() {

	}

	/**
	 * Always uses WebAppViewerActivity with client tool 1 and the web home button. An empty URL
	 * only shows a toast; the intent is still returned and launched by the caller.
	 */
	public ActivityIntent getLibrarySearchIntent(RssChannelInfo channelInfo) {
		int useClientTool = 1;

		Intent intent;
		intent = new Intent(getActivity(), WebAppViewerActivity.class);
		WebViewerParams webViewerParams = new WebViewerParams();

		webViewerParams.setUseClientTool(useClientTool);
		webViewerParams.setUrl(channelInfo.getUrl());
		webViewerParams.setTitle(channelInfo.getChannel());
		webViewerParams.setShowWebHomeBtn(1);
		intent.putExtra("webViewerParams", webViewerParams);
		if (StringUtil.isEmpty(channelInfo.getUrl())) {

			ToastManager.showTextToast(mActivity, "馆藏查询链接获取失败，请重新登录或联系客服人员");
		}
		return new ActivityIntent(intent, R.anim.slide_in_right,
				R.anim.scale_out_left);
	}

	@Override
	public void onPreExecute() {
		channelList.clear();
	}

	@Override
	public void onUpdateProgress(Object obj) {
		RssCollectionsInfo collection = (RssCollectionsInfo) obj;
		addCollection2ChannelList(collection);
	}

	/**
	 * The page is computed from the size before the add, which is the index the new item will
	 * take. With 9 items per page and screen 0 showing, items at indexes 0 to 8 fetch covers now,
	 * while index 9 waits for onPageChange.
	 */
	protected void addCollection2ChannelList(RssCollectionsInfo collection) {
		RssChannelInfo channelInfo = ClassBridge
				.RssCollectionsInfo2RssChannelInfo(collection);
		int page = vpSubscriptions.positionToPage(channelList.size());
		if (page == vpSubscriptions.getCurScreen()) {
			downloadCollectionCover(collection, channelInfo);
		}
		channelList.add(channelInfo);
	}

	@Override
	public void onPostExecute(Object obj) {
		channelList.add(null);
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

		if (isPaused) {
			return;
		}

		int id = v.getId();
		if (id == R.id.ibtnAdd) {
			startSubscriptionContentCenterActivity();
		} else if (id == R.id.vDone) {
			setEditMode(false);
		} else if (id == R.id.ibtnScanner) {
			scan();
		} else if (id == R.id.btnCancel) {
			setInputViewState(false);
		} else if (id == R.id.btnSearch) {
			searchInputIsbn();
		} else if (id == R.id.tvTop) {
			setInputViewState(false);
		} else if (id == R.id.tvBottom) {
			setInputViewState(false);
		} else if (id == R.id.ibtnSetting) {
			((MainActivity) getActivity()).toggle();
		} else if (id == R.id.btnHome) {// 退出当前页面，返回上一个页面
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.hold,
					R.anim.slide_out_right);
		}
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MainHandler.CAPTURE_REQUEST_CODE && data != null) {
			boolean inputIsbn = data.getBooleanExtra("inputIsbn", false);
			
			startISBNLoading(data);
			if (inputIsbn) {
				setInputViewState(true);
				etIsbn.setText("");
				etIsbn.requestFocus();
				openKeyboard();
				StatWrapper.onScanBarcodeManual(mActivity);
			}
		} else if (requestCode == MainHandler.LOGIN_REQUEST_CODE) {
			if (tempIntent != null && resultCode == Activity.RESULT_OK) {
				startActivity(tempIntent);
				tempIntent = null;
			} else {
				tempIntent = null;
			}
		} else if (requestCode == 993
				&& resultCode == 1) {
			showDialog();
		}
	}

	/**
	 * Offers two ways forward after a scan adds a book: open the bookshelf, or scan again.
	 */
	private void showDialog() {
		new CustomerDialog(getActivity())
				.setMessage(R.string.already_add_to_bookshelf)
				.setNegativeButton(R.string.goto_bookshelf,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotoBookShelf();
							}
						})
				.setPositiveButton(R.string.continue_to_scan,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								scan();
							}
						}).show();
	}

	/**
	 * Uses the configured bookshelf action when one is set, otherwise the BookShelf class;
	 * FLAG_ACTIVITY_CLEAR_TOP clears screens above an existing bookshelf.
	 */
	protected void gotoBookShelf() {
		Intent intent;
		if (ConstantModule.BookShelfAction != null)
			intent = new Intent(ConstantModule.BookShelfAction);
		else
			intent = new Intent(getActivity().getApplicationContext(),
					BookShelf.class);
		// 清空之前的界面
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// 页面向右侧滑入
		getActivity().overridePendingTransition(R.anim.slide_in_right,
				R.anim.scale_out_left);
	}

	/**
	 * Without a "CaptureIsbn" extra nothing happens. The checks run in order: the two prefixes
	 * open the loading screen for result 993; a string RegexUtils accepts as a URL opens in a
	 * viewer; text with no ISBN shows a toast; an ISBN is parked in tempIntent and launched now
	 * only if the login binder is connected and no login is needed.
	 */
	protected void startISBNLoading(Intent data) {
		final String isbn = data.getStringExtra("CaptureIsbn");
		if (isbn != null) {
			L.i("CaptureIsbn : " + isbn);
			StatWrapper.onScanBarcode(mActivity);
			Intent intent = new Intent(mActivity, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);

			if (isbn.contains("BORROWMACHINE:")
					|| isbn.contains("GEDE:")) {
				getActivity().startActivityForResult(intent, 993);
			} else if (RegexUtils.checkUrl(isbn)) {
				intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(isbn);
				intent.setData(uri);
				startActivity(intent);
			} else if (RegexUtils.getISBN(isbn) == null) {
				ToastManager.showTextToast(getActivity(),
						R.string.scan_result_cannot_process);
			}
			else if (RegexUtils.getISBN(isbn) != null) {
				// If the binder is still null, the parked intent is launched later by
				// LoginServiceConnection.onServiceConnected.
				ActivityIntent activityIntent = new ActivityIntent(intent, 0, 0);
				tempIntent = activityIntent;
				if (loginServiceBinder != null
						&& !loginServiceBinder.checkNeedLogin(getActivity(),
								MainHandler.LOGIN_REQUEST_CODE)) {
					startActivity(activityIntent);
				}
			}
		}
	}

	private void openKeyboard() {
		// showSoftInput is delayed by 300 ms on the Timer's own thread, not on the main thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager m = (InputMethodManager) SubscriptionFragment.this
						.getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				m.showSoftInput(etIsbn, 0);
			}
		}, 300); // 300毫秒弹出
	}

	/**
	 * Animations are loaded once and reused. Hiding the panel also closes the soft keyboard if the
	 * input method is active.
	 */
	private void setInputViewState(boolean b) {
		if (b) {
			if (visible == null) {
				visible = AnimationUtils.loadAnimation(mActivity,
						R.anim.alpha_in);
			}
			viewManualInputISBN.setVisibility(View.VISIBLE);
			viewManualInputISBN.startAnimation(visible);
		} else {
			if (gone == null) {
				gone = AnimationUtils
						.loadAnimation(mActivity, R.anim.alpha_out);
			}
			viewManualInputISBN.setVisibility(View.GONE);
			viewManualInputISBN.startAnimation(gone);
			InputMethodManager mInputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (mInputMethodManager.isActive()) {
				mInputMethodManager.hideSoftInputFromWindow(
						etIsbn.getWindowToken(), 0);

			}
		}

	}

	/**
	 * Empty input shows a prompt. Otherwise the panel closes and the loading screen opens
	 * directly, without the login check used for scanned ISBNs.
	 */
	private void searchInputIsbn() {
		String isbn = etIsbn.getText().toString();
		if (StringUtil.isEmpty(isbn)) {
			ToastManager.showTextToast(mActivity,
					R.string.scan_please_input_isbn);
		} else {
			setInputViewState(false);

			Intent intent = new Intent(mActivity, CaptureISBNLoading.class);
			intent.putExtra("CaptureIsbn", isbn);
			startActivity(intent);
		}
	}

	/**
	 * In activity mode the network is checked first and a toast replaces the launch when offline.
	 * In fragment mode a broadcast asks the host to show the content center, with no network
	 * check.
	 */
	public void startSubscriptionContentCenterActivity() {
		if (!contentCenterIsFragment) {
			if (!NetUtil.checkNetwork(mActivity)) {// 首先检查网络
				ToastManager.showNoNetWorkMessage(mActivity);
				return;
			} else {
				Intent intent = new Intent(mActivity,
						ContentCenterResourceActivity.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.slide_in_bottom,
						R.anim.hold);
			}
		} else {
			Intent intent = new Intent(
					"action_br_forward_ContentCenterResourceFragment");
			mActivity.sendBroadcast(intent);
		}
	}

	/**
	 * Edit mode swaps the tool bar for the Done bar and toggles the pager's blur layer.
	 */
	private void setEditMode(boolean editMode) {
		pagerAdapter.setEditMode(editMode);
		pagerAdapter.notifyDataSetChanged();
		showBottomDoneBar(editMode);
		showBottomToolBar(!editMode);
		vpSubscriptions.showBlurLayer(editMode);
	}

	/**
	 * The visibility checks make repeated calls no-ops, so animations do not replay. The view is
	 * set to GONE only when the slide-out ends. animBottomOut is shared with showBottomToolBar,
	 * but each setEditMode call hides only one of the two bars, so the listener set here is the
	 * one that runs.
	 */
	private void showBottomDoneBar(boolean show) {
		if (show && btnEditDone.getVisibility() != View.VISIBLE) {
			btnEditDone.setVisibility(View.VISIBLE);
			btnEditDone.startAnimation(animBottomIn);
		} else if (!show && btnEditDone.getVisibility() != View.GONE) {
			animBottomOut.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					btnEditDone.setVisibility(View.GONE);
				}
			});
			btnEditDone.startAnimation(animBottomOut);
		}
	}

	/**
	 * Mirrors showBottomDoneBar for the tool bar and shares the same two animations.
	 */
	private void showBottomToolBar(boolean show) {
		if (show && vBottomToolBar.getVisibility() != View.VISIBLE) {
			vBottomToolBar.setVisibility(View.VISIBLE);
			vBottomToolBar.startAnimation(animBottomIn);
		} else if (!show && vBottomToolBar.getVisibility() != View.GONE) {
			animBottomOut.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					vBottomToolBar.setVisibility(View.GONE);
				}
			});
			vBottomToolBar.startAnimation(animBottomOut);
		}
	}

	/**
	 * 下载频道封面, 本地封面超过一天才重新下载
	 */
	public void downloadCollectionCover(RssCollectionsInfo collection,
			RssChannelInfo channelInfo) {
		// Null items, such as the placeholder, are ignored.
		if (channelInfo != null) {
			String siteId = channelInfo.getUuid();
			String coverUrl = null;
			// Only resource types 3, 2, 0 and 10 use the channel's image URL; type 4 never fetches
			// a cover.
			if (channelInfo.getResourceType() == 3
					|| channelInfo.getResourceType() == 2
					|| channelInfo.getResourceType() == 0
					|| channelInfo.getResourceType() == 10) {
				if (!StringUtil.isEmpty(channelInfo.getImgUrl())) {
					coverUrl = channelInfo.getImgUrl();
				}
			} else if (channelInfo.getResourceType() == 4) {
				return;
			}
			// Site ids that start with the fixed prefix string resource never fetch a cover.
			if (siteId.startsWith(mActivity
					.getString(R.string.fixed_site_id_header))) {
				return;
			}
			// When a collection is passed and covers have not yet been moved to the new folder,
			// the old cover is backed up first.
			if (collection != null
					&& !RssSharedData.isSiteCoversMoveToNewFolder(mActivity)) {
				SubscribedChannelsLoadTask.backUpSiteCover(collection);
			}
			String siteCoverPath = PathUtil.getLocalSiteCoverPath(siteId);
			File coverFile = new File(siteCoverPath);
			// A cover is fetched when the file is missing or at least DAY_MILL old. A file
			// modified 25 hours ago gives 90,000,000 ms, which is at least 86,400,000, so it is
			// fetched again.
			if (!coverFile.exists()
					|| (System.currentTimeMillis() - coverFile.lastModified()) >= DAY_MILL) {
				ChannelNewCoverLoadTask task = new ChannelNewCoverLoadTask();
				task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
					@Override
					public void onPostExecute(Object obj) {
						pagerAdapter.notifyDataSetChanged();
					}
				});
				// A missing or empty image URL is passed as "", so the task always receives three
				// arguments.
				if (coverUrl == null || coverUrl.equals("")) {
					task.execute(siteId, siteCoverPath, "");
				} else {
					task.execute(siteId, siteCoverPath, coverUrl);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (task != null) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
			task = null;
		}
		updateChannelOrder();
		removeRSSCloudServiceListener();
		getActivity().unbindService(this);
		if (loginServiceBinder != null) {
			loginServiceBinder.removeLoginStateListener(loginStateListener);
		}
		if (lgHelper != null) {
			lgHelper.removeLoginStateListener(loginStateListener);
			lgHelper = null;
		}
		getActivity().unbindService(loginServiceConn);
		SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(mActivity, "", "");
	}

	/**
	 * 更新订阅频道顺序
	 */
	private void updateChannelOrder() {
		List<String> siteIdList = new ArrayList<String>();
		for (RssChannelInfo channelInfo : channelList) {
			if (channelInfo != null) {
				siteIdList.add(channelInfo.getUuid());
			}
		}
		int schoolId = SaveLoginInfo.getSchoolId(mActivity);
		String username = SaveLoginInfo.getUsername(mActivity);

		if (collectionsDao != null) {
			collectionsDao.updateOrder(siteIdList, schoolId, username);
		}
	}

	@Override
	public boolean onBackPressed() {
		boolean ret = false;
		if (pagerAdapter.isEditMode()) {// 退出编辑模式
			setEditMode(false);
			ret = true;
		} else if (viewManualInputISBN.getVisibility() == View.VISIBLE) {// 关闭手输ISBN
			setInputViewState(false);
			ret = true;
		}

		return ret;
	}

	/**
	 * Confirming exits the app through the application object and stops the media player service.
	 */
	public void sureToExit() {
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.notice)
				.setMessage(R.string.sure_to_exit)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								app.exit();
								mActivity.stopService(new Intent(mActivity,
										MediaPlayerService.class));
								getActivity()
										.overridePendingTransition(
												R.anim.hold,
												R.anim.alpha_out);
							}
						}).setNegativeButton(R.string.no, null).create().show();
	}

	/**
	 * When the login service connects, the binder is stored and the listener added. In offline
	 * mode a login check runs without a request code. A parked launch then starts if no login is
	 * needed.
	 */
	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
			loginServiceBinder.addLogoinStateListener(loginStateListener);
			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_OFFLINE) {
				loginServiceBinder.checkNeedLogin(getActivity(), false);
			}
			if (tempIntent != null
					&& !loginServiceBinder.checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE)) {
				startActivity(tempIntent);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
		if (rssCloudBinder != null) {
			rssCloudListener = new RssCloudService.RssCloudListener() {
				@Override
				public void onUpdateSubscriptonConflict() {
					rssCloudBinder.updateSubscriptionConfict(false);
				}

				@Override
				public void onUpdateDone() {
					loadLocalSubscription();
				}
			};
			rssCloudBinder.addRssCloudListener(rssCloudListener);
			if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE) {
				rssCloudBinder.updateSubscription();
			}
		}
	}

	/**
	 * The worker thread clears the global version fields before the fetch, so isUpdate sees an
	 * empty name if no value is set. The result is posted to applicationHandler, so the dialog is
	 * built in handleMessage rather than on the worker thread.
	 */
	private void checkVersion() {
		new Thread() {
			public void run() {
				Global.updateInfo = "";
				Global.verName = "";
				JsonParser
						.getUpdateVersion(String.format(
								WebInterfaces.UPDATE_VERSION_URL,
								ConstantModule.packageName));
				applicationHandler.obtainMessage(UPDATE_VERSION).sendToTarget();
			};
		}.start();
	}

	private boolean isUpdate() {
		boolean result = false;
		PackageInfo info = null;
		try {
			info = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			String tmp = info.versionName;
			String localVersion = tmp.split(" ")[0];

			L.i(TAG, "Global.verName:" + Global.verName + ", local version:"
					+ localVersion + ", ignore version:"
					+ RssSharedData.getIgnoreVersionName(mActivity));

			if (!StringUtil.isEmpty(Global.verName)
					&& !Global.verName.equals(localVersion)
					&& !Global.verName.equals(RssSharedData
							.getIgnoreVersionName(mActivity))) {
				int pos = -1;

				String[] tmp1 = localVersion.split("\\.");
				String[] tmp2 = Global.verName.split("\\.");

				int minlen = tmp2.length > tmp1.length ? tmp1.length
						: tmp2.length;
				for (int i = 0; i < minlen; i++) {
					if (Integer.parseInt(tmp2[i]) > Integer.parseInt(tmp1[i])) {
						pos = i;
						result = true;
						break;
					} else if (Integer.parseInt(tmp2[i]) < Integer
							.parseInt(tmp1[i])) {
						pos = i;
						result = false;
						break;
					}
				}
				if (pos == -1) {
					result = tmp2.length > tmp1.length;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 提示更新版本
	 */
	private void updateVersion() {
		if (isUpdate()) {
			if (isPaused) {
				return;
			}
			StringBuilder str = new StringBuilder();
			str.append(getString(R.string.update_tip1)).append(Global.verName)
					.append("\n\n");
			str.append(getString(R.string.update_tip2)).append("\n")
					.append(Global.updateInfo);
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			alert.setTitle(getString(R.string.update_title))
					.setMessage(str.toString())
					.setPositiveButton(getString(R.string.update_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent updateIntent = new Intent();
									updateIntent
											.setAction(Intent.ACTION_VIEW);
									updateIntent.setData(Uri
											.parse(Global.downloadUrl));
									startActivity(updateIntent); // 启动Activity
									StatWrapper.onAppUpdate(mActivity);
								}
							})
					.setNegativeButton(getString(R.string.update_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNeutralButton(getString(R.string.update_ignore),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									RssSharedData.saveIgnoreVersionName(
											mActivity, Global.verName);
									dialog.dismiss();
								}
							});

			alert.create().show();
		}
	}

	/**
	 * UPDATE_VERSION shows the update prompt; CHECK_VERSION starts another check.
	 */
	private Handler applicationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VERSION:
				updateVersion();
				break;
			case CHECK_VERSION:
				checkVersion();
				break;
			}
		}
	};

	@Override
	public void onServiceDisconnected(ComponentName name) {
		removeRSSCloudServiceListener();
	}

	/**
	 * Runs from both onServiceDisconnected and onDestroy; because it clears both fields, the
	 * second call does nothing.
	 */
	private void removeRSSCloudServiceListener() {
		L.i(TAG, "onServiceDisconnected");
		if (rssCloudBinder != null && rssCloudListener != null) {
			rssCloudBinder.removeRssClouListener(rssCloudListener);
			rssCloudBinder = null;
			rssCloudListener = null;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onIndicatorSelected(int page) {
		vpSubscriptions.setToScreen(page);
	}

	@Override
	public void onIndicatorSelectEnd(int page) {

	}

	@Override
	public int getTotalPage() {
		return vpSubscriptions.getTotalPage();
	}

}
