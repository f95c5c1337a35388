/*
 * Shows the user's subscribed channels as a three-column staggered grid and turns taps on them
 * into screen launches, with a trailing empty tile for adding more. A background load task fills
 * mSubscriptionList one collection at a time, and onPostExecute reorders it into fixed slots and
 * copies it into channelList, the list the adapter shows. Two bound services feed the screen: the
 * cloud service syncs subscriptions and asks for a reload when done, and the login service gates
 * launches that need a login by parking the intent in tempIntent until the login result arrives.
 * The fragment also receives scan results and manual ISBN input, runs a version check against the
 * server, and handles deletion in edit mode. Lifecycle order matters: the lists and DAO are built
 * before the first load, the adapter only after the grid's first layout, and onDestroy writes the
 * tile order back before unbinding.
 */
package com.gartetor.gdzhongshan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.gartetor.util.StringUtil;
import com.elnoren.other.document.Global;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.upload.service.UploadService;
import com.gartetor.ApplicationConfig;
import com.gartetor.BaseRoboApplication;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.widget.StaggeredGridView;
import com.gartetor.imagecache.util.PathUtil;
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
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.BestBeatifulLibActivity;
import com.gartetor.ui.CaptureISBNLoading;
import com.gartetor.ui.MyAudios;
import com.gartetor.ui.MyNewspapers;
import com.gartetor.ui.MyVideos;
import com.gartetor.ui.OpenCourseActivity;
import com.gartetor.ui.ScholarshipActionCallbackImpl;
import com.gartetor.ui.TittleVideoActivity;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.SaveOpdsLoginInfo;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;
import com.gartetor.ui.MainHandler;
import com.google.zxing.client.android.CaptureActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for clicks, load-task callbacks, the cloud service connection, adapter
 * edit and click events, and back presses, so the state below is shared across all of these
 * callbacks.
 */
public class SubscriptionFragment2 extends Fragment
        implements
            View.OnClickListener,
            AsyncTaskListener,
            ServiceConnection,
            SubscriptionAdapter2.OnItemEditorListener,
            OnBackPressedInterface,
            SubscriptionAdapter2.OnItemClickListener {
    
    /**
     * Log tag used by the version check and service-listener logging.
     */
    private static final String TAG = SubscriptionFragment2.class
            .getSimpleName();

    private BaseRoboApplication          app;
    /**
     * Set in onServiceConnected and cleared by removeRSSCloudServiceListener; every use first
     * checks it for null, because binding is asynchronous and it can be null at any time.
     */
    private RssCloudService.RssCloudBinder   rssCloudBinder;
    /**
     * Kept so the same listener instance can be removed from the binder when the service
     * disconnects or the fragment is destroyed.
     */
    private RssCloudService.RssCloudListener rssCloudListener;
    /**
     * Created lazily in initAdapter after the grid's first layout, so it is null until then;
     * onPostExecute checks it before notifying.
     */
    private SubscriptionAdapter2         mSubscriptionAdapter;
    private List<RssChannelInfo>         channelList;                                          // 显示的频道列表
    private List<RssChannelInfo>         mSubscriptionList;                                  // 加载得到的频道列表，排序后复制到channelList
    /**
     * Grid view set to three columns in initView; its measured height is passed to the adapter.
     */
    private StaggeredGridView            mSgvSubscription;
    private RelativeLayout               mRlStatusBar;
    private Button                       mBtnFinish;
    private SqliteCollectionsDao         collectionsDao;
    private Activity                     mActivity;
    private Handler                      mHandler;
    /**
     * Current load task; loadLocalSubscription replaces it only once it has finished or been
     * cancelled.
     */
    private SubscribedChannelsLoadTask   task;
    protected TextView                   tvAppTitle;

    private boolean                      isPaused;                                             // Fragment是否处于暂停状态

    private SqliteSchoolsDao             schoolsDao;
    /**
     * Username, school id and version snapshots taken in onActivityCreated; onResume compares the
     * current values with them to decide whether to reload or resync.
     */
    private String                       oldUsername;
    private int                          oldSchoolId;
    private long                         oldSubscriptionVersion = 0;                           // 本地保存的订阅列表版本号
    /**
     * Obtained once in getBundWebApps, then used again in onDestroy to remove the login listener.
     */
    private LoginHelper                  lgHelper;
    
    
    public SubscriptionFragment2() {
    }
    
    /**
     * Factory that stores the argument "tag" = "home" in the fragment's arguments bundle.
     */
    public static SubscriptionFragment2 newInstance() {
        SubscriptionFragment2 f = new SubscriptionFragment2();
        Bundle args = new Bundle();
        args.putString("tag", "home");
        f.setArguments(args);
        return f;
    }
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Activity kept for context calls; the field is assigned here, before onCreateView, so
        // initView can use it for dp conversion.
        mActivity = activity;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_subscriptions2,
                container,
                false);
        initView(view);
        return view;
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler binds to the thread running this callback, the main thread.
        mHandler = new Handler();
        schoolsDao = SqliteSchoolsDao
                .getInstance(getActivity().getApplicationContext());
        oldUsername = SaveLoginInfo.getUsername(mActivity);
        app = (BaseRoboApplication) getActivity().getApplication();
        // Both lists must exist before loadLocalSubscription, since the task's onPreExecute clears
        // mSubscriptionList and onPostExecute fills channelList.
        mSubscriptionList = new ArrayList<RssChannelInfo>();
        channelList = new ArrayList<RssChannelInfo>();
        // The DAO must be set before the load starts, because loadLocalSubscription hands it to
        // the task.
        collectionsDao = SqliteCollectionsDao
                .getInstance(mActivity.getApplicationContext());
        // Starts the first asynchronous load; its results may arrive before or after the adapter
        // exists, and both cases work because the adapter is handed this same channelList object.
        loadLocalSubscription();
        oldSchoolId = SaveLoginInfo.getSchoolId(mActivity);
        // Stored so onResume can spot a changed version code and reload only then.
        oldSubscriptionVersion = RssSharedData
                .getSubscriptionVersionCode(mActivity);
        
        ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
        ScholarshipActionCallbackImpl scholarshipActionCallback = new ScholarshipActionCallbackImpl(
                getActivity());
        // Registers a scholarship action callback on the shared ScholarshipManager singleton, tied
        // to this activity.
        scholarshipManager.setScholarshipActionCallback(scholarshipActionCallback);
        // 启动RSSCloudService
        mActivity.startService(new Intent(mActivity, RssCloudService.class));
        // Records the service action with the application, presumably so the application can track
        // which services it started.
        app.addService(RssCloudService.ACTION);
        // Binding with BIND_AUTO_CREATE delivers the binder later in onServiceConnected; this
        // fragment is the connection, so onDestroy unbinds it with unbindService(this).
        mActivity.bindService(new Intent(mActivity, RssCloudService.class),
                this,
                Context.BIND_AUTO_CREATE);
        // 开启LoginService
        loginServiceConn = new LoginServiceConnection();
        // The login binder is also delivered asynchronously, so loginServiceBinder is still null
        // for the rest of this method, including inside startISBNLoading below.
        mActivity.bindService(new Intent(mActivity, LoginService.class),
                loginServiceConn,
                Context.BIND_AUTO_CREATE);
        app.addService(LoginService.ACTION);
        // The version check runs only when the application config flag enables it.
        if (ApplicationConfig.isUpdateVersion) {
            checkVersion();
        }
        getBundWebApps();
        // Handles a "CaptureIsbn" extra that may have come in with the activity's launching
        // intent.
        startISBNLoading(getActivity().getIntent());
        
        // The adapter needs the grid's real height, which is known only after layout, so its
        // creation is deferred to the first global layout pass.
        ViewTreeObserver vto = mSgvSubscription.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                // The listener removes itself before doing anything else, so initAdapter runs
                // once; without this, every later layout pass would build a new adapter.
                mSgvSubscription.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                initAdapter();
            }
            
        });
    }
    
    private void initAdapter() {
        // The height is non-zero here because this runs after layout; it is passed to the adapter,
        // presumably to size the tiles.
        int parentHeight = mSgvSubscription.getHeight();
        mSubscriptionAdapter = new SubscriptionAdapter2(mActivity,
                channelList,
                parentHeight);
        mSubscriptionAdapter.setOnItemEditorListener(this);
        mSgvSubscription.setAdapter(mSubscriptionAdapter);
        mSubscriptionAdapter.setOnItemClickListener(this);
    }
    
    private void initView(final View view) {
        mSgvSubscription = (StaggeredGridView) view
                .findViewById(R.id.dgvSubscription);
        // Three columns, with a gap converted from 6 dp to pixels for the screen density.
        mSgvSubscription.setColumnCount(3);
        mSgvSubscription.setItemMargin(DisplayUtil.dp2px(mActivity, 6));
        mRlStatusBar = (RelativeLayout) view.findViewById(R.id.rlStatusBar);
        mBtnFinish = (Button) view.findViewById(R.id.btnFinish);
        mBtnFinish.setOnClickListener(this);
        // The manual ISBN panel is a child view; all its controls are looked up inside it rather
        // than in the root view.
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
        // Search, Done and Next IME actions, plus a hardware Enter key release, all submit the
        // ISBN.
        etIsbn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v,
                    int actionId,
                    KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null
                                && event.getAction() == KeyEvent.ACTION_UP
                                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchInputIsbn();
                }
                // Returns true for every action, including ones that did not submit, so the editor
                // never applies its default action handling.
                return true;
            }
        });
    }
    
    /**
     * Fallback launcher for tiles that onItemClick does not match by uuid. A null item opens the
     * content center. In normal mode, resource types 10, 15 and 0 are matched by uuid against
     * string resources to pick a screen, and anything unmatched opens in WebAppViewerActivity.
     * Every other resource type opens RssChannelContentActivity. In edit mode a non-null tile does
     * nothing.
     */
    public void onItemClickGarteTor(final RssChannelInfo item) {
        RssChannelInfo channelInfo = item;
        // The trailing null tile appended in onPostExecute is the add tile.
        if (channelInfo == null) {
            // 添加
            startSubscriptionContentCenterActivity();
        } else {
            int resourceType = channelInfo.getResourceType();
            // Taps on real tiles are ignored while the grid is in edit mode.
            if (!mSubscriptionAdapter.isEditMode()) {
                // Type 10, 15 or 0 takes the uuid dispatch below; any other type is treated as an
                // RSS channel in the final else branch.
                if (resourceType == 10
                        || resourceType == 15
                        || resourceType == 0) {
                    // This branch launches directly with its own transition and skips the login
                    // check applied to the other uuids.
                    if (channelInfo.getUuid().equals(
                            mActivity.getString(R.string.site_id_best_library))) {
                        Intent intent = new Intent(mActivity,
                                BestBeatifulLibActivity.class);
                        mActivity.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,
                                R.anim.scale_out_left);
                        StatWrapper.onOpenApp(getActivity(),
                                channelInfo.getUuid());
                    } else {
                        ActivityIntent activityIntent;
                        if (channelInfo.getUuid().equals(
                                mActivity
                                        .getString(R.string.site_id_local_library_search))) {
                            // The library-search intent is built even when the channel URL is
                            // empty; getLibrarySearchIntent only shows a toast in that case.
                            activityIntent = getLibrarySearchIntent(channelInfo);
                        } else if (channelInfo.getUuid().equals(
                                mActivity.getString(R.string.site_id_scholarship))) {
                            Intent intent = new Intent(mActivity,
                                    ResourceChannelActivity.class);
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        } else if (channelInfo.getUuid()
                                .equals(
                                        mActivity
                                                .getString(R.string.site_id_my_bookshelf))) {
                            Intent intent = new Intent(mActivity,
                                    BookShelf.class);
                            intent.putExtra("title", channelInfo.getChannel());
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        } else if (channelInfo.getUuid().equals(
                                mActivity.getString(R.string.site_id_my_newspaper))) {
                            Intent intent = new Intent(mActivity,
                                    MyNewspapers.class);
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        } else if (channelInfo.getUuid().equals(
                                mActivity.getString(R.string.site_id_my_video))) {
                            Intent intent = new Intent(mActivity,
                                    MyVideos.class);
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        } else if (channelInfo.getUuid().equals(
                                mActivity.getString(R.string.site_id_my_audio))) {
                            Intent intent = new Intent(mActivity,
                                    MyAudios.class);
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        } else if (channelInfo.getUuid().equals(
                                mActivity
                                        .getString(R.string.site_id_open_course))) {
                            Intent intent = new Intent(mActivity,
                                    OpenCourseActivity.class);
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        } else if (channelInfo.getUuid().equals(
                                mActivity
                                        .getString(R.string.site_id_tittle_video))) {
                            Intent intent = new Intent(mActivity,
                                    TittleVideoActivity.class);
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        } else {
                            // Default for type 10, 15 or 0 tiles with no known uuid: the channel
                            // URL, title and client-tool flag go to the generic web viewer.
                            int useClientTool = channelInfo.getUseClientTool();
                            Intent intent = new Intent(getActivity(),
                                    WebAppViewerActivity.class);
                            WebViewerParams webViewerParams = new WebViewerParams();
                            webViewerParams.setUseClientTool(useClientTool);
                            webViewerParams.setUrl(channelInfo.getUrl());
                            webViewerParams.setTitle(channelInfo.getChannel());
                            intent.putExtra("webViewerParams", webViewerParams);
                            activityIntent = new ActivityIntent(intent,
                                    R.anim.slide_in_right,
                                    R.anim.scale_out_left);
                        }
                        // Launches are gated only when the channel requires login, the login
                        // binder is connected, and checkNeedLogin returns true; if the binder is
                        // not connected yet, the screen opens without the check.
                        if (channelInfo.getNeedLogin() == 1
                                && loginServiceBinder != null
                                && loginServiceBinder.checkNeedLogin(getActivity(),
                                        MainHandler.LOGIN_REQUEST_CODE)) {
                            // Parked until onActivityResult receives LOGIN_REQUEST_CODE with
                            // RESULT_OK; any other result drops it.
                            tempIntent = activityIntent;
                        } else {
                            startActivity(activityIntent);
                            StatWrapper.onOpenApp(getActivity(),
                                    channelInfo.getUuid());
                        }
                    }
                } else {
                    // Sets the add state to 2 on the passed object before it is placed in the
                    // intent extra.
                    channelInfo.setAddState(2);
                    Intent intent = new Intent(mActivity,
                            RssChannelContentActivity.class);
                    intent.putExtra("channelInfo", channelInfo);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.scale_out_left);
                    StatWrapper.onUseSubscribe(mActivity);
                }
            }
        }
    }
    
    @Override
    public void onItemClick(final RssChannelInfo item) {
        if (!mSubscriptionAdapter.isEditMode()) {
            // The add tile is null, so it and any tile without a uuid both open the content
            // center.
            if (item == null || item.getUuid() == null) {
                startSubscriptionContentCenterActivity();
            } else {
                ActivityIntent activityIntent = null;
                RssChannelInfo channelInfo = item;
                if (channelInfo != null) {
                    // Compares getUuid().equals(...), so a null uuid would throw; the null case
                    // was already routed away above.
                    if (channelInfo.getUuid().equals(getString(R.string.site_id_shake))) {
                        Intent intent = new Intent(getActivity(),
                                ShakeActivity.class);
                        activityIntent = new ActivityIntent(intent,
                                R.anim.slide_in_right,
                                R.anim.scale_out_left);
                    } else if (channelInfo
                            .getUuid()
                            .equals(getString(R.string.site_id_scan))) {
                        // Scan starts its own activity for a result and returns early, skipping
                        // the login gate.
                        scan();
                        return;
                    } else if (getString(R.string.site_id_huodonggonggao)
                            .equals(channelInfo.getUuid())) {
                        Intent intent = new Intent(getActivity(),
                                WebAppViewerActivity.class);
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setScalability(true);
                        webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
                        webViewerParams.setUrl(channelInfo.getUrl());
                        webViewerParams.setTitle(channelInfo.getChannel());
                        // The page opens through the WebAppViewerWithBarActivity action, with a
                        // home button wired to the product's home action and broadcast.
                        webViewerParams.setAction("com.gartetor.gdzhongshan.WebAppViewerWithBarActivity");
                        webViewerParams.setShowWebHomeBtn(1);
                        webViewerParams.setHomeAction(ProductConfig.homeAction);
                        webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
                        // The favorites type (101 here, 102 in the next branch) and the "from"
                        // label are set only for these two pages; the two branches after them
                        // leave both unset.
                        webViewerParams.setFavoritesType(101);
                        webViewerParams.setFrom("活动公告");
                        intent.putExtra("webViewerParams", webViewerParams);
                        activityIntent = new ActivityIntent(intent,
                                R.anim.slide_in_right,
                                R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(getString(R.string.site_id_xiliejiangzuo))) {//系列讲座
                        Intent intent = new Intent(getActivity(),
                                WebAppViewerActivity.class);
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setScalability(true);
                        webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
                        webViewerParams.setUrl(channelInfo.getUrl());
                        webViewerParams.setTitle(channelInfo.getChannel());
                        webViewerParams.setAction("com.gartetor.gdzhongshan.WebAppViewerWithBarActivity");
                        webViewerParams.setShowWebHomeBtn(1);
                        webViewerParams.setHomeAction(ProductConfig.homeAction);
                        webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
                        webViewerParams.setFavoritesType(102);
                        webViewerParams.setFrom("系列讲座");
                        intent.putExtra("webViewerParams", webViewerParams);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(getString(R.string.site_id_yijianxujie))) {//一键续借
                        Intent intent = new Intent(getActivity(),
                                WebAppViewerActivity.class);
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setScalability(true);
                        webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
                        webViewerParams.setUrl(channelInfo.getUrl());
                        webViewerParams.setTitle(channelInfo.getChannel());
                        webViewerParams.setAction("com.gartetor.gdzhongshan.WebAppViewerWithBarActivity");
                        webViewerParams.setShowWebHomeBtn(1);
                        webViewerParams.setHomeAction(ProductConfig.homeAction);
                        webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
                        intent.putExtra("webViewerParams", webViewerParams);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    }else if (channelInfo.getUuid().equals(getString(R.string.site_id_zaixianzhanlan))) {//在线展览
                        Intent intent = new Intent(getActivity(),
                                WebAppViewerActivity.class);
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setScalability(true);
                        webViewerParams.setUseClientTool(channelInfo.getUseClientTool());
                        webViewerParams.setUrl(channelInfo.getUrl());
                        webViewerParams.setTitle(channelInfo.getChannel());
                        webViewerParams.setAction("com.gartetor.gdzhongshan.WebAppViewerWithBarActivity");
                        webViewerParams.setShowWebHomeBtn(1);
                        webViewerParams.setHomeAction(ProductConfig.homeAction);
                        webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
                        intent.putExtra("webViewerParams", webViewerParams);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(getString(R.string.site_id_floor_guide))) {
                        // The floor guide uses its own activity, and client-tool use is forced to
                        // 0 whatever the channel says.
                        Intent intent = new Intent(getActivity(),
                                FloorGuideActivity.class);
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setScalability(true);
                        webViewerParams.setUseClientTool(0);
                        webViewerParams.setUrl(channelInfo.getUrl());
                        webViewerParams.setTitle(channelInfo.getChannel());
                        intent.putExtra("webViewerParams", webViewerParams);
                        activityIntent = new ActivityIntent(intent,
                                R.anim.slide_in_right,
                                R.anim.scale_out_left);
                    }
                }
                // A null activityIntent means no uuid above matched, which is the signal to fall
                // through to the second dispatcher.
                if (activityIntent != null) {
                    if (channelInfo.getNeedLogin() == 1
                            && loginServiceBinder != null
                            && loginServiceBinder.checkNeedLogin(getActivity(),
                                    MainHandler.LOGIN_REQUEST_CODE)) {
                        tempIntent = activityIntent;
                    } else {
                        startActivity(activityIntent);
                    }
                } else {
                    // Receives the original item, so the fallback repeats its own null and
                    // edit-mode checks.
                    onItemClickGarteTor(item);
                }
            }
        }
    }
    
    public void startSubscriptionContentCenterActivity() {
        // Does not start an activity; it sends a broadcast with this action, leaving the receiver
        // to switch to the content-center screen.
        Intent intent = new Intent("action_br_forward_ContentCenterResourceFragment");
        mActivity.sendBroadcast(intent);
    }

    /**
     * Always opens WebAppViewerZSActivity with client-tool use fixed at 1 and a home button, using
     * the channel's URL and title.
     */
    public ActivityIntent getLibrarySearchIntent(final RssChannelInfo channelInfo) {
        int useClientTool = 1;
        Intent intent = new Intent(getActivity(), WebAppViewerZSActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(useClientTool);
        webViewerParams.setUrl(channelInfo.getUrl());
        webViewerParams.setTitle(channelInfo.getChannel());
        webViewerParams.setShowWebHomeBtn(1);
        webViewerParams.setHomeAction(ProductConfig.homeAction);
        webViewerParams.setHomeBroadcastAction(ProductConfig.homeBroadcastAction);
        intent.putExtra("webViewerParams", webViewerParams);
        // An empty URL produces a toast, but the intent is still returned and launched by the
        // caller.
        if (StringUtil.isEmpty(channelInfo.getUrl())) {
            ToastManager.showTextToast(mActivity,
                    "馆藏查询链接获取失败，请重新登录或联系客服人员");
        }
        return new ActivityIntent(intent,
                R.anim.slide_in_right,
                R.anim.scale_out_left);
    }
    
    /**
     * Launches the wrapped intent with its stored enter and exit animations. It also clears any
     * parked login intent, so a completed launch is never replayed after a later login.
     */
    protected void startActivity(final ActivityIntent activityIntent) {
        startActivity(activityIntent.getIntent());
        getActivity().overridePendingTransition(activityIntent.getEnterAnim(),
                activityIntent.getExitAnim());
        tempIntent = null;
    }
    
    /**
     * Opens the barcode capture screen for a result under CAPTURE_REQUEST_CODE; onActivityResult
     * then reads "CaptureIsbn" and "inputIsbn" from the returned data.
     */
    protected void scan() {
        Intent intent = new Intent(mActivity, CaptureActivity2.class);
        intent.putExtra("use_defualt_isbn_activity", true);
        // Started through the activity rather than the fragment, so the request code reaches the
        // activity's result callback unchanged.
        getActivity().startActivityForResult(intent, MainHandler.CAPTURE_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom,
                R.anim.alpha_out);
    }
    
    protected void loadLocalSubscription() {
        // Starts a new load only when there is no task or the previous one finished or was
        // cancelled; a call made while a load is still running starts nothing.
        if (task == null
                || (task != null
                && (task.isFinished() || task.isCancelled()))) {
            task = new SubscribedChannelsLoadTask(mActivity);
            task.setAsyncTaskListener(this);
            task.setCollectionsDao(collectionsDao);
            // The task receives a single string argument built from the number 5.
            task.execute(String.valueOf(5));
        }
    }
    
    @Override
    public void onPreExecute() {
        // Clears the loaded list before the task reports anything; channelList, the list on
        // screen, stays untouched until onPostExecute.
        mSubscriptionList.clear();
    }
    
    @Override
    public void onUpdateProgress(final Object obj) {
        // Each progress update carries one collection record, which is converted and added to
        // mSubscriptionList.
        RssCollectionsInfo collection = (RssCollectionsInfo) obj;
        addCollection2ChannelList(collection);
    }
    
    /**
     * Converts a stored collection into the channel model the adapter shows and adds it to the
     * loaded list in arrival order.
     */
    protected void addCollection2ChannelList(final RssCollectionsInfo collection) {
        RssChannelInfo channelInfo = ClassBridge
                .RssCollectionsInfo2RssChannelInfo(collection);
        mSubscriptionList.add(channelInfo);
    }
    
    /**
     * Runs when loading ends. It moves known uuids into fixed leading slots, copies the result
     * into channelList, appends the null add tile and refreshes the adapter if it exists yet.
     */
    @Override
    public void onPostExecute(final Object obj) {
        // channelList is the adapter's backing list, so it is rebuilt in place rather than
        // replaced; the adapter keeps its reference to it.
        channelList.clear();
        // Walks the list once, swapping each recognised uuid into its slot. For example, with [a,
        // yijianxujie, b, huodonggonggao] (size 4): at i=1, yijianxujie swaps 1 with 1 (no
        // change); at i=3, huodonggonggao swaps with slot 2 because 4 > 3, giving [a, yijianxujie,
        // huodonggonggao, b].
        for (int i = 0; i < mSubscriptionList.size(); i++) {
            RssChannelInfo item = mSubscriptionList.get(i);
            if (mActivity.getString(R.string.site_id_local_library_search)
                    .equals(item.getUuid())) {
                // Library search goes to slot 0 with no size condition.
                Collections.swap(mSubscriptionList, i, 0);
            } else if ("yijianxujie".equals(item.getUuid())) {
                // From here on, slot k is used only when the list holds more than k+1 entries, so
                // yijianxujie needs at least 3 entries to move into slot 1.
                if (mSubscriptionList.size() > 2) {
                    Collections.swap(mSubscriptionList, i, 1);
                }
            } else if ("huodonggonggao".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 3) {
                    Collections.swap(mSubscriptionList, i, 2);
                }
            } else if ("xiliejiangzuo".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 4) {
                    Collections.swap(mSubscriptionList, i, 3);
                }
            } else if ("zaixianzhanlan".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 5) {
                    Collections.swap(mSubscriptionList, i, 4);
                }
            } else if ("tushu".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 6) {
                    Collections.swap(mSubscriptionList, i, 5);
                }
            } else if ("xueshuziyuan".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 7) {
                    Collections.swap(mSubscriptionList, i, 6);
                }
            } else if ("baozhi".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 8) {
                    Collections.swap(mSubscriptionList, i, 7);
                }
            } else if ("shake".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 9) {
                    Collections.swap(mSubscriptionList, i, 8);
                }
            } else if ("scan".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 10) {
                    Collections.swap(mSubscriptionList, i, 9);
                }
            } else if ("louceng".equals(item.getUuid())) {
                if (mSubscriptionList.size() > 11) {
                    Collections.swap(mSubscriptionList, i, 10);
                }
            }
        }
        // The reordered list becomes the displayed list, and it is also the order
        // updateChannelOrder saves on destroy.
        channelList.addAll(mSubscriptionList);
        // The trailing null is the add tile: click handlers open the content center for it, and
        // updateChannelOrder and onDelete both skip it.
        channelList.add(null);
        // The adapter may not exist yet if loading finished before the first layout; initAdapter
        // will then pick up the already filled channelList.
        if (mSubscriptionAdapter != null) {
            mSubscriptionAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Launch parked behind a login check; set by the click handlers and startISBNLoading, and
     * consumed or cleared in onActivityResult and startActivity(ActivityIntent).
     */
    protected ActivityIntent tempIntent = null;
    /**
     * Set in LoginServiceConnection.onServiceConnected; null until the login service connects.
     */
    protected LoginService.LoginServiceBinder loginServiceBinder;
    protected LoginServiceConnection loginServiceConn;
    
    
    /**
     * Handles three results: a scan from CaptureActivity2, a login that may release a parked
     * launch, and code 993 with result 1, which is the request CaptureISBNLoading is started with
     * for the special scan prefixes and leads to the bookshelf dialog.
     */
    @Override
    public void onActivityResult(final int requestCode,
            final int resultCode,
            final Intent data) {
        // A capture result without data is ignored.
        if (requestCode == MainHandler.CAPTURE_REQUEST_CODE && data != null) {
            // Reads the manual-input flag first, then passes the same data through
            // startISBNLoading, which acts only if a "CaptureIsbn" extra is present.
            boolean inputIsbn = data.getBooleanExtra("inputIsbn", false);
            startISBNLoading(data);
            if (inputIsbn) {
                // When manual input was requested, the panel is shown empty and focused, and the
                // keyboard is opened after a short delay.
                setInputViewState(true);
                etIsbn.setText("");
                etIsbn.requestFocus();
                openKeyboard();
                StatWrapper.onScanBarcodeManual(mActivity);
            }
        } else if (requestCode == MainHandler.LOGIN_REQUEST_CODE) {
            // Only a RESULT_OK login releases the parked launch; any other result discards it, so
            // a cancelled login never opens the gated screen later.
            if (tempIntent != null && resultCode == Activity.RESULT_OK) {
                startActivity(tempIntent);
                tempIntent = null;
            } else {
                tempIntent = null;
            }
        } else if (requestCode == 993 && resultCode == 1) {
            // Request 993 is the one startISBNLoading uses for the special prefixes; a result code
            // of 1 from it shows the bookshelf dialog.
            showDialog();
        }
    }
    
    /**
     * Dialog with two choices: go to the bookshelf, or scan again, which opens the capture screen
     * once more.
     */
    public void showDialog() {
        new CustomerDialog(getActivity())
                .setMessage(R.string.already_add_to_bookshelf)
                .setNegativeButton(R.string.goto_bookshelf,
                        new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoBookShelf();
                    }
                })
                .setPositiveButton(R.string.continue_to_scan,
                        new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scan();
                    }
                })
                .show();
    }

    protected void gotoBookShelf() {
        Intent intent;
        // A configured bookshelf action takes priority; otherwise the BookShelf class is targeted
        // explicitly.
        if (ConstantModule.BookShelfAction != null) {
            intent = new Intent(ConstantModule.BookShelfAction);
        } else {
            intent = new Intent(getActivity().getApplicationContext(),
                    BookShelf.class);
        }
        // CLEAR_TOP brings an existing bookshelf to the front and finishes the activities above
        // it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right,
                R.anim.scale_out_left);
    }
    
    /**
     * Fade animations for the manual ISBN panel, loaded on first use and reused afterwards.
     */
    private Animation visible = null;
    private Animation gone = null;
    
    /**
     * Shows (true) or hides (false) the manual ISBN panel with a fade. Hiding also closes the soft
     * keyboard tied to the ISBN field.
     */
    private void setInputViewState(final boolean b) {
        if (b) {
            if (visible == null) {
                visible = AnimationUtils.loadAnimation(mActivity,
                        R.anim.alpha_in);
            }
            viewManualInputISBN.setVisibility(View.VISIBLE);
            viewManualInputISBN.startAnimation(visible);
        } else {
            if (gone == null) {
                gone = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
            }
            viewManualInputISBN.setVisibility(View.GONE);
            viewManualInputISBN.startAnimation(gone);
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the input method reports itself active.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
            }
        }
    }
    
    /**
     * 弹出软键盘
     */
    private void openKeyboard() {
        // Waits 300 ms before asking for the keyboard, giving the panel's fade-in and the focus
        // request time to take effect first.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etIsbn, 0);
            }
        }, 300);
    }
    
    /**
     * Compares the saved subscription version, school id and username with their snapshots,
     * reloading the list or resyncing from the cloud when they differ.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        long curVersion = RssSharedData.getSubscriptionVersionCode(mActivity);
        String username = SaveLoginInfo.getUsername(mActivity);
        int curSchoolId = SaveLoginInfo.getSchoolId(mActivity);
        // A school id of -1 is stored as unit id 0; any other id is copied as is.
        ProductConfig.unitId = curSchoolId != -1 ? curSchoolId : 0;
        // 订阅列表版本变化时重新加载
        if (curVersion != oldSubscriptionVersion) {
            // Reloads and then updates the snapshot, so the same version does not cause another
            // reload on the next resume.
            loadLocalSubscription();
            oldSubscriptionVersion = curVersion;
        }
		// 当用户改变时，首先尝试从云同步
        if (oldSchoolId != curSchoolId || !oldUsername.equals(username)) {
            // Snapshots are updated before syncing so this block runs once per change of user or
            // school.
            oldSchoolId = curSchoolId;
            oldUsername = username;
            // The cloud sync runs only in online login mode with the cloud service already
            // connected; its onUpdateDone callback triggers another local reload.
            if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE && rssCloudBinder != null) {
                rssCloudBinder.updateSubscription();
            }
            // Rows stored under the username "guest" are moved to the current school id before the
            // reload, so they show up for the new school.
            SqliteCollectionsDao.getInstance(getActivity().getApplicationContext()).updateSchoolIdByUsername("guest", curSchoolId);
            loadLocalSubscription();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }
    
    /**
     * Stops the load task, saves the current tile order, detaches listeners from both services,
     * unbinds them, stops the upload service and overwrites the saved OPDS login info.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pending load is cancelled with interrupt allowed and then dropped, so its callbacks
        // do not touch this fragment after teardown.
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
            task = null;
        }
        // Order is saved from channelList while it is still intact, before the services are
        // released.
        updateChannelOrder();
        removeRSSCloudServiceListener();
        // Unbinds the cloud service connection, this fragment itself, bound in onActivityCreated.
        getActivity().unbindService(this);
        if (loginServiceBinder != null) {
            loginServiceBinder.removeLoginStateListener(loginStateListener);
        }
        if (lgHelper != null) {
            lgHelper.removeLoginStateListener(loginStateListener);
            lgHelper = null;
        }
        // Unbinds the login service connection created in onActivityCreated.
        getActivity().unbindService(loginServiceConn);
        getActivity().stopService(new Intent(getActivity(), UploadService.class));
        SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(mActivity, "", "");
    }

    /**
     * Collects the uuids of all non-null tiles in display order and stores that order for the
     * current school and user, so edits and deletions carry over to the next load.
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

    /**
     * Registers the login state listener with the LoginHelper singleton on the first call only,
     * then asks it to fetch the web apps bound to the current area, school and user.
     */
    private void getBundWebApps() {
        if (lgHelper == null) {
            lgHelper = LoginHelper.getInstance();
            lgHelper.addLoginStateListener(loginStateListener);
        }
        int areaId = SaveLoginInfo.getAreaId(mActivity);
        int schoolId = SaveLoginInfo.getSchoolId(mActivity);
        // All three keys are read fresh from saved login info on every call.
        String username = SaveLoginInfo.getUsername(mActivity);
        //获取用户已绑定的web应用
        lgHelper.getWebAppString(areaId, schoolId, username, mActivity);
    }

    private EditText etIsbn;

    private Button btnCancel;

    private Button btnSearch;

    private View viewManualInputISBN;

    private TextView tvTop;

    private TextView tvBottom;
    
    /**
     * Routes a "CaptureIsbn" extra by content. Values containing "BORROWMACHINE:" or "GEDE:" go to
     * CaptureISBNLoading for result 993; URLs open in a viewer via ACTION_VIEW; values from which
     * an ISBN can be extracted go to CaptureISBNLoading behind the login gate; anything else shows
     * a toast. Intents without the extra are ignored.
     */
    private void startISBNLoading(final Intent data) {
        String isbn = data.getStringExtra("CaptureIsbn");
        if (isbn != null) {
            L.i("CaptureIsbn : " + isbn);
            StatWrapper.onScanBarcode(mActivity);
            Intent intent = new Intent(mActivity, CaptureISBNLoading.class);
            intent.putExtra("CaptureIsbn", isbn);
            // contains() matches the prefixes anywhere in the scanned text, not only at the start.
            if (isbn.contains("BORROWMACHINE:") || isbn.contains("GEDE:")) {
                getActivity().startActivityForResult(intent, 993);
            } else if (RegexUtils.checkUrl(isbn)) {
                // For URLs the CaptureISBNLoading intent is replaced by a plain ACTION_VIEW intent
                // on the scanned address.
                intent = new Intent(
                        Intent.ACTION_VIEW);
                Uri uri = Uri.parse(isbn);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // Only text from which RegexUtils extracts an ISBN is loaded; the full scanned
                // string, not the extracted part, is what gets passed along.
                if (RegexUtils.getISBN(isbn) != null) {
                    ActivityIntent activityIntent = new ActivityIntent(intent, 0,
                            0);
                    // Parked first so that, if a login is needed, a successful login result
                    // launches it; starting it directly then clears the park.
                    tempIntent = activityIntent;
                    // Opposite to the click handlers: this launches only when the binder is
                    // connected and reports no login needed. With no binder yet, as during
                    // onActivityCreated, the intent stays parked.
                    if (loginServiceBinder != null
                            && !loginServiceBinder
                                    .checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE)) {
                        startActivity(activityIntent);
                    }
                } else {
                    ToastManager.showTextToast(getActivity(),
                            R.string.scan_result_cannot_process);
                }
            }
        }
    }
    
    /**
     * Submits the typed ISBN: an empty field shows a toast; otherwise the panel is hidden and
     * CaptureISBNLoading opens with the raw text, without the regex check or login gate used for
     * scans.
     */
    private void searchInputIsbn() {
        String isbn = etIsbn.getText().toString();
        if (StringUtil.isEmpty(isbn)) {
            ToastManager.showTextToast(mActivity, "请输入ISBN号");
        } else {
            setInputViewState(false);
            Intent intent = new Intent(mActivity, CaptureISBNLoading.class);
            intent.putExtra("CaptureIsbn", isbn);
            startActivity(intent);
        }
    }
    
    /**
     * Receives messages on the thread that constructed the fragment; UPDATE_VERSION from the
     * checkVersion thread leads to the update prompt, and CHECK_VERSION restarts the check.
     */
    private Handler applicationHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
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
    
    /**
     * Message codes for applicationHandler: 0 shows the update prompt, 2 reruns the check.
     */
    public static final int UPDATE_VERSION = 0;
    
    public static final int CHECK_VERSION  = 2;
    
    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // The network request runs on a new thread so the caller is not blocked; the result comes
        // back through applicationHandler.
        new Thread() {
            @Override
            public void run() {
                // Clears the previous version name and update notes first, so a failed request
                // leaves verName empty and isUpdate returns false.
                Global.updateInfo = "";
                Global.verName = "";
                // Formats the update URL with the package name; JsonParser.getUpdateVersion is the
                // call whose results isUpdate and updateVersion then read from Global.
                JsonParser.getUpdateVersion(String.format(WebInterfaces.UPDATE_VERSION_URL, ConstantModule.packageName));
                // Posting to the handler moves the prompt back to the handler's thread for the
                // dialog.
                applicationHandler.obtainMessage(UPDATE_VERSION).sendToTarget();
            }
        }.start();
    }
    
    /**
     * 比较版本号
     * 
     * @return
     */
    private boolean isUpdate() {
        // Compares the server version name with the installed one, part by part as integers, and
        // returns true only when the server's is newer and not the version the user chose to
        // ignore.
        boolean hasNewVersion = false;
        String localVersion = null;
        try { // 获取程序的版本号
            PackageInfo packageInfo = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0);
            localVersion = packageInfo.versionName;
            // Keeps only the text before the first space, so "2.3.1 beta" compares as "2.3.1".
            localVersion = localVersion.split(" ")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        L.i(TAG, "Global.verName:" + Global.verName
                + ", local version:" + localVersion
                + ", ignore version:"
                + RssSharedData.getIgnoreVersionName(mActivity));
        // An empty server version, or one textually equal to the local one, means no update.
        if (!StringUtil.isEmpty(Global.verName)
                && !Global.verName.equals(localVersion)) {// 如果服务器版本与本地版本不一致
            String ignoreVersion = RssSharedData
                    .getIgnoreVersionName(mActivity);
            // A version the user chose to ignore from the dialog never triggers the prompt.
            if (Global.verName.equals(ignoreVersion)) {
                // 忽略更新版本
                hasNewVersion = false;
            } else {
                // Remains -1 if the compared parts are all equal; otherwise it records the first
                // part that differs.
                int indexOfDifferentVersionPart = -1;
                String[] localVersions = localVersion.split("\\.");
                String[] webVersions = Global.verName.split("\\.");
                int length = 0;
                // Only as many parts as the shorter version has are compared.
                if (webVersions.length > localVersions.length) {
                    length = localVersions.length;
                } else {
                    length = webVersions.length;
                }
                // The first differing part decides. Local "2.3.1" against server "2.4": part 0 is
                // equal, part 1 has 4 > 3, so the result is true.
                for (int i = 0; i < length; i++) {
                    if (Integer.parseInt(webVersions[i]) > Integer
                            .parseInt(localVersions[i])) {
                        indexOfDifferentVersionPart = i;
                        hasNewVersion = true;
                        break;
                    } else if (Integer.parseInt(webVersions[i]) < Integer
                            .parseInt(localVersions[i])) {
                        indexOfDifferentVersionPart = i;
                        hasNewVersion = false;
                        break;
                    }
                }
                if (indexOfDifferentVersionPart == -1) {
                    hasNewVersion = webVersions.length > localVersions.length;
                }
            }
        }
        return hasNewVersion;
    }
    
    /**
     * 提示更新版本
     */
    private void updateVersion() {
        // Shows the update dialog only when a newer, non-ignored version exists and the fragment
        // is not paused; otherwise the result is dropped until the next check.
        if (isUpdate()) {
            if (!isPaused) {
                String content = getString(R.string.update_tip1) + Global.verName
                        + "\n\n" + getString(R.string.update_tip2) + "\n"
                        + Global.updateInfo;
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setTitle(getString(R.string.update_title))
                        .setMessage(content)
                        // 设置内容
                        .setPositiveButton(getString(R.string.update_ok),
                                new DialogInterface.OnClickListener() {
                            
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                            final int which) {
                                        // Opens Global.downloadUrl with a VIEW intent, leaving the
                                        // download to whichever app handles that URL.
                                        Intent updateIntent = new Intent();
                                        updateIntent
                                                .setAction("android.intent.action.VIEW");
                                        updateIntent.setData(Uri
                                                .parse(Global.downloadUrl));
                                        startActivity(updateIntent);
                                        StatWrapper.onAppUpdate(mActivity);
                            }
                        })
                        .setNegativeButton(getString(R.string.update_cancel),
                                new DialogInterface.OnClickListener() {
                            
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                            final int which) {
                                        dialog.dismiss();
                                    }
                        })
                        .setNeutralButton(getString(R.string.update_ignore),
                                new DialogInterface.OnClickListener() {
                            
                                    @Override
                                    public void onClick(final DialogInterface dialog,
                                            final int which) {
                                        // Saves the server version as ignored, so isUpdate returns
                                        // false for that exact version name from then on.
                                        RssSharedData.saveIgnoreVersionName(mActivity,
                                                Global.verName);
                                        dialog.dismiss();
                            }
                        });
                alert.create().show();
            }
        }
    }
    
    @Override
    public void onServiceConnected(final ComponentName name,
            final IBinder service) {
        // Casts the binder, registers a listener that settles sync conflicts and reloads after
        // sync, and starts a cloud sync right away when the user is logged in online.
        rssCloudBinder = (RssCloudService.RssCloudBinder) service;
        if (rssCloudBinder != null) {
            rssCloudListener = new RssCloudService.RssCloudListener() {
                
                @Override
                public void onUpdateSubscriptonConflict() {
                    // Every sync conflict is answered with false, without asking the user.
                    rssCloudBinder.updateSubscriptionConfict(false);
                }
                
                @Override
                public void onUpdateDone() {
                    // A finished cloud sync triggers a reload of the local list; if a load is
                    // already running, this starts nothing.
                    loadLocalSubscription();
                }
            };
            rssCloudBinder.addRssCloudListener(rssCloudListener);
            // Only online login mode syncs on connect; offline mode relies on the local database
            // alone.
            if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE) {
                rssCloudBinder.updateSubscription();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // On an unexpected disconnect the listener and binder are dropped, so cloud calls
        // elsewhere are skipped by their null checks.
        removeRSSCloudServiceListener();
    }

    /**
     * Shared teardown for disconnect and destroy; it acts only when both binder and listener are
     * set, then clears both so a second call does nothing.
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
    public void onEditingStarted() {
        // Enters edit mode only once, shows the status bar with the finish button and slides it
        // in; the status bar is hidden again through btnFinish.
        if (!mSubscriptionAdapter.isEditMode()) {
            mSubscriptionAdapter.setEditMode(true);
            mSubscriptionAdapter.notifyDataSetChanged();
            mRlStatusBar.setVisibility(View.VISIBLE);
            mRlStatusBar.startAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.slide_alpha_in_bottom));
        }
    }
    
    @Override
    public void onDelete(final int position, final RssChannelInfo subscription) {
        // Rejects negative positions, a position equal to the list size, and the null add tile, so
        // only a real subscription is removed.
        if (position >= 0 && position != channelList.size() && subscription != null) {
            channelList.remove(position);
            mSubscriptionAdapter.notifyDataSetChanged();
            if (collectionsDao != null) {
                int schoolId = SaveLoginInfo.getSchoolId(mActivity);
                String username = SaveLoginInfo.getUsername(mActivity);
                // Deletion is keyed by uuid plus the current school and user, the same keys used
                // when saving the order.
                collectionsDao.delete(subscription.getUuid(), schoolId, username);
            }
            if (rssCloudBinder != null) {
                // The cloud copy is deleted too when the service is connected; without it only the
                // local row goes.
                rssCloudBinder.deleteSubscription(subscription.getUuid(),
                        subscription.getResourceType());
            }
            // Broadcasts the removal with tag "subscription" so the receiver of that action can
            // update its own views.
            mActivity.sendBroadcast(new Intent("action_br_remove_static_fragment")
                            .putExtra("tag", "subscription"));
            // Deletes the tile's cached cover image from local storage, if one exists.
            String coverPath = PathUtil.getLocalCoverPath(subscription
                    .getUuid());
            File f = new File(coverPath);
            if (f.exists()) {
                f.delete();
            }
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // Returns true when the back press was consumed: it leaves edit mode first, or else closes
        // the manual ISBN panel; otherwise it returns false so the host handles back.
        boolean done = false;
        if (mSubscriptionAdapter.isEditMode()) {
            done = true;
            mSubscriptionAdapter.setEditMode(false);
            mSubscriptionAdapter.notifyDataSetChanged();
        } else if (viewManualInputISBN.getVisibility() == View.VISIBLE) {
            // Closing the panel also hides the keyboard through setInputViewState.
            done = true;
            setInputViewState(false);
        }
        return done;
    }
    
    @Override
    public void onClick(final View v) {
        // Clicks are ignored while the fragment is paused.
        if (!isPaused) {
            int id = v.getId();
            // Dispatches on view id; the ids covers buttons wired in initView as well as ids from
            // other layouts that may route clicks here.
            if (id == R.id.ibtnAdd) {
                startSubscriptionContentCenterActivity();
            } else if (id == R.id.btnFinish) {
                if (mSubscriptionAdapter.isEditMode()) {
                    mSubscriptionAdapter.setEditMode(false);
                    mSubscriptionAdapter.notifyDataSetChanged();
                    mRlStatusBar.setVisibility(View.GONE);
                    mRlStatusBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_alpha_out_bottom));
                }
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
            } else if (id == R.id.btnHome) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
            }
        }
    }
    
    /**
     * Reacts to login events: a finished login triggers a cloud sync and registers the push
     * client, and updateUI reloads the local list. The other events are ignored.
     */
    private LoginStateListener loginStateListener = new LoginStateListener() {
        
        @Override
        public void loginStart(int accountId) {
        }
        
        @Override
        public void loginFinish(int accountId) {
            //登录成功后更新云端的订阅列表
            if (rssCloudBinder != null) {
                // Syncs only if the cloud service is connected; its onUpdateDone then reloads the
                // list.
                rssCloudBinder.updateSubscription();
            }
            
            // Registers this activity with the PushProxy singleton after every finished login.
            PushProxy.getInstance().addClient(mActivity);
        }
        
        // Reload requested by the login flow; this goes through the same single-task guard as
        // other reloads.
        @Override
        public void updateUI(int accountId) {
            //更新ui,刷新订阅列表
            loadLocalSubscription();
        }
        
        @Override
        public void loginError(int accountId, String errorMessage) {
        }
        
        @Override
        public void onCompeleteInfoDialogDismiss(int accountId) {
        }
    };

    /**
     * Separate connection object for the login service, since the fragment itself is already the
     * cloud service's connection.
     */
    class LoginServiceConnection implements ServiceConnection {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From here on, the login gates in the click handlers and startISBNLoading become
            // active.
            loginServiceBinder = (LoginService.LoginServiceBinder) service;
            // The listener is added here and removed in onDestroy.
            loginServiceBinder.addLogoinStateListener(loginStateListener);
            // In offline login mode, the connection immediately calls checkNeedLogin with false
            // instead of a request code.
            if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_OFFLINE) {
                loginServiceBinder.checkNeedLogin(getActivity(), false);
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        
    }

}
