/*
 * Shows the user's subscribed channels in a draggable grid and sends each tap to a dedicated
 * screen, a web viewer or an RSS channel reader. It also handles scanned or typed ISBN codes and a
 * prompt for a newer app version. Data moves in one direction: loadLocalSubscription runs
 * SubscribedChannelsLoadTask, whose callbacks fill mSubscriptionList and then copy it into
 * channelList, the list the adapter shows. RssCloudService and LoginService are bound in
 * onActivityCreated and released in onDestroy, and a finished cloud sync triggers another local
 * load. tempIntent holds a launch that waits on login; it is started from onActivityResult or when
 * LoginService connects.
 */
package com.gartetor.gdzhongshan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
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
import android.widget.AdapterView;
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
import com.gartetor.gdzhongshan.widget.DragGridView;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.gdzhongshan.abs.OnBackPressedInterface;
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
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.SaveOpdsLoginInfo;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.ui.MainHandler;
import com.google.zxing.client.android.CaptureActivity2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的订阅
 */
public class SubscriptionFragment extends Fragment implements View.OnClickListener, AsyncTaskListener,
        ServiceConnection, SubscriptionAdapter.OnItemEditorListener, AdapterView.OnItemClickListener,
        OnBackPressedInterface {

    private static final String TAG = SubscriptionFragment.class.getSimpleName();

    /**
     * Message codes for applicationHandler. checkVersion's worker thread posts UPDATE_VERSION when
     * its fetch returns.
     */
    public static final int UPDATE_VERSION = 0;
    public static final int CHECK_VERSION = 2;

    private BaseRoboApplication app;
    /**
     * Version code read in onActivityCreated. onResume compares it with the stored value and
     * reloads the grid when they differ.
     */
    private long oldSubscriptionVersion = 0;
    private Activity mActivity;
    private Handler mHandler;
    /**
     * oldSchoolId and oldUsername hold the account seen last. onResume compares them with
     * SaveLoginInfo to detect an account or school switch.
     */
    private int oldSchoolId;
    private String oldUsername;
    protected TextView tvAppTitle;

    private SqliteCollectionsDao collectionsDao;
    private SqliteSchoolsDao schoolsDao;

    private DragGridView mDgvSubscription;
    /**
     * Staging list that the load task fills one item at a time. The grid only sees it after
     * onPostExecute copies it into channelList.
     */
    private List<RssChannelInfo> mSubscriptionList;
    private SubscriptionAdapter mSubscriptionAdapter;
    private SubscribedChannelsLoadTask task;
    /**
     * The list instance handed to the adapter. onPostExecute refills it in place and onDelete
     * removes from it, and updateChannelOrder persists its order.
     */
    private List<RssChannelInfo> channelList;
    private RelativeLayout mRlStatusBar;
    /**
     * True between onPause and onResume. onClick ignores taps and updateVersion shows no dialog
     * while it is set.
     */
    private boolean isPaused;
    /**
     * A launch held back until login completes. The ActivityIntent overload of startActivity
     * clears it, so a pending launch runs at most once through that path.
     */
    protected ActivityIntent tempIntent = null;
    /**
     * visible and gone are loaded on first use in setInputViewState and then reused.
     */
    private Animation visible = null;
    private Animation gone = null;
    private View viewManualInputISBN;
    private EditText etIsbn;
    private Button btnCancel;
    private Button btnSearch;
    private TextView tvTop;
    private TextView tvBottom;

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created the fragment. That lets updateVersion build its dialog there instead of on
     * checkVersion's worker thread.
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
                default:
                    break;
            }
        }
    };

    private LoginHelper lgHelper;

    /**
     * Registered with both the LoginHelper singleton (getBundWebApps) and the LoginService binder,
     * and removed from both in onDestroy. A finished login asks the cloud service to sync, and
     * updateUI reloads the local list.
     */
    private LoginStateListener loginStateListener = new LoginStateListener() {

        @Override
        public void loginStart(int accountId) {

        }

        @Override
        public void loginFinish(int accountId) {
            if (rssCloudBinder != null) {
                rssCloudBinder.updateSubscription();
            }
        }

        @Override
        public void updateUI(int accountId) {
            loadLocalSubscription();
        }

        @Override
        public void loginError(int accountId, String msg) {

        }

        @Override
        public void onCompeleteInfoDialogDismiss(int accountId) {

        }
    };

    /**
     * Puts a "tag" argument of "home" into the fragment's arguments. This class never reads it
     * back.
     */
    public static SubscriptionFragment newInstance() {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle args = new Bundle();
        args.putString("tag", "home");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is the context that most methods below use for preferences, DAOs and intents.
        mActivity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order of these steps matters. collectionsDao must exist before
        // loadLocalSubscription, because the task receives it. Both lists must exist before the
        // task's callbacks touch them.
        mHandler = new Handler();

        schoolsDao = SqliteSchoolsDao.getInstance(getActivity().getApplicationContext());
        oldUsername = SaveLoginInfo.getUsername(mActivity);
        app = (BaseRoboApplication) getActivity().getApplication();
        mSubscriptionList = new ArrayList<>();
        channelList = new ArrayList<>();
        collectionsDao = SqliteCollectionsDao.getInstance(mActivity.getApplicationContext());

        loadLocalSubscription();

        oldSchoolId = SaveLoginInfo.getSchoolId(mActivity);
        oldSubscriptionVersion = RssSharedData.getSubscriptionVersionCode(mActivity); // 获取订阅版本

        ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
        ScholarshipActionCallbackImpl scholarshipActionCallback =
                new ScholarshipActionCallbackImpl(getActivity());
        scholarshipManager.setScholarshipActionCallback(scholarshipActionCallback);

        // 云平台绑定
        mActivity.startService(new Intent(mActivity, RssCloudService.class));
        app.addService(RssCloudService.ACTION);
        mActivity.bindService(new Intent(mActivity, RssCloudService.class), this, Context.BIND_AUTO_CREATE);

        // Stored in a field because onDestroy has to unbind the same connection object.
        loginServiceConn = new LoginServiceConnection();
        mActivity.bindService(new Intent(mActivity, LoginService.class), loginServiceConn,
                Context.BIND_AUTO_CREATE);
        app.addService(LoginService.ACTION);

        if (ApplicationConfig.isUpdateVersion) {
            // 检查版本更新
            checkVersion();

        }

        // 获取绑定的应用
        getBundWebApps();

        // Handles a CaptureIsbn extra on the launching intent. Service connections are delivered
        // later on the main thread, so loginServiceBinder is still null here. An ISBN launch
        // therefore stays in tempIntent until LoginServiceConnection connects.
        startISBNLoading(getActivity().getIntent());

        // The adapter needs the grid's measured height, so it is built on the first global layout.
        // The listener removes itself so initAdapter runs once. A load that finishes earlier fills
        // channelList, which the adapter then receives as it is.
        ViewTreeObserver vto = mDgvSubscription.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDgvSubscription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initAdapter();
            }
        });

    }

    /**
     * Gives the adapter the shared channelList and the grid height. This fragment receives item
     * edits (onEditingStarted, onDelete) and taps (onItemClick).
     */
    private void initAdapter() {
        int parentHeight = mDgvSubscription.getHeight();
        mSubscriptionAdapter = new SubscriptionAdapter(mActivity, channelList, parentHeight);
        mSubscriptionAdapter.setOnItemEditorListener(this);
        mDgvSubscription.setAdapter(mSubscriptionAdapter);
        mDgvSubscription.setOnItemClickListener(this);
    }

    /**
     * Binds the grid, the edit-mode status bar and the manual ISBN overlay. Cancel, tvTop and
     * tvBottom all close the overlay through onClick.
     */
    private void initView(View view) {

        mDgvSubscription = (DragGridView) view.findViewById(R.id.dgvSubscription);
        mRlStatusBar = (RelativeLayout) view.findViewById(R.id.rlStatusBar);
        mRlStatusBar.setOnClickListener(this);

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

        etIsbn.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done, Next or an Enter key-up all submit the typed ISBN. The listener
                // returns true for every action, so the editor never applies its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || ((event != null) && (event.getAction() == KeyEvent.ACTION_UP)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {

                    searchInputIsbn();
                }
                return true;
            }
        });
    }

    /**
     * Fallback routing, reached from onItemClick for items it does not claim. It does nothing in
     * edit mode. A null item, the empty cell, goes to the content center.
     */
    public void onItemClickGarteTor(AdapterView<?> parent, View view, int position, long id) {
        RssChannelInfo channelInfo = (RssChannelInfo) parent.getItemAtPosition(position);

        if (channelInfo == null) {
            // 无内容的gridView显示一个按钮
            // 跳转到 内容中心>>资源分页面
            startSubscriptionContentCenterActivity();
        } else {
            int resourceType = channelInfo.getResourceType();

            if (!mSubscriptionAdapter.isEditMode()) {
                ActivityIntent activityIntent = null;
                // Items with resource type 10, 15 or 0 are app entries, dispatched by comparing
                // the uuid with site id string resources. Every other type opens as an RSS
                // channel.
                if (resourceType == 10
                        || resourceType == 15
                        || resourceType == 0) {
                    // This entry launches at once, records the open and returns. It skips the
                    // login check below.
                    if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_best_library))) {
                        Intent intent = new Intent(mActivity, BestBeatifulLibActivity.class);
                        mActivity.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
                        StatWrapper.onOpenApp(getActivity(), channelInfo.getUuid());
                        return;
                    }

                    if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_local_library_search))) {
                        // The library search entry always opens, even with an empty URL.
                        // getLibrarySearchIntent only adds a toast in that case.
                        activityIntent = getLibrarySearchIntent(channelInfo);
                    } else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_scholarship))) {
                        Intent intent = new Intent(mActivity, ResourceChannelActivity.class);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_bookshelf))) {
                        Intent intent = new Intent(mActivity, BookShelf.class);
                        intent.putExtra("title", channelInfo.getChannel());
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_newspaper))) {
                        Intent intent = new Intent(mActivity, MyNewspapers.class);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_video))) {
                        Intent intent = new Intent(mActivity, MyVideos.class);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_my_audio))) {
                        Intent intent = new Intent(mActivity, MyAudios.class);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_open_course))) {
                        Intent intent = new Intent(mActivity, OpenCourseActivity.class);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else if (channelInfo.getUuid().equals(mActivity.getString(R.string.site_id_tittle_video))) {
                        Intent intent = new Intent(mActivity, TittleVideoActivity.class);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    } else {
                        // Any other app entry opens in the web viewer, using the channel's own
                        // URL, title and client-tool flag.
                        int useClientTool = channelInfo.getUseClientTool();
                        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                        WebViewerParams webViewerParams = new WebViewerParams();
                        webViewerParams.setUseClientTool(useClientTool);
                        webViewerParams.setUrl(channelInfo.getUrl());
                        webViewerParams.setTitle(channelInfo.getChannel());
                        intent.putExtra("webViewerParams", webViewerParams);
                        activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                    }
                    // Because of short-circuiting, checkNeedLogin is only called for entries that
                    // need login while the binder is connected. If the binder is not connected
                    // yet, the entry launches directly. When checkNeedLogin returns true, the
                    // launch is parked in tempIntent for the LOGIN_REQUEST_CODE result.
                    if (channelInfo.getNeedLogin() == 1 && loginServiceBinder != null
                            && loginServiceBinder.checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE)) {
                        tempIntent = activityIntent;
                    } else {
                        startActivity(activityIntent);
                        StatWrapper.onOpenApp(getActivity(), channelInfo.getUuid());
                    }
                } else {
                    // 订阅频道
                    channelInfo.setAddState(2);
                    Intent intent = new Intent(mActivity, RssChannelContentActivity.class);
                    intent.putExtra("channelInfo", channelInfo);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);

                    StatWrapper.onUseSubscribe(mActivity);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps in edit mode are ignored entirely. Shake, scan, the notice board and the floor
        // guide are handled here, and every other item falls through to onItemClickGarteTor.
        if (!mSubscriptionAdapter.isEditMode()) {
            RssChannelInfo channelInfo = (RssChannelInfo) parent.getItemAtPosition(position);
            if (channelInfo != null) {
                ActivityIntent activityIntent = null;
                if (channelInfo.getUuid().equals(getString(R.string.site_id_shake))) {
                    Intent intent = new Intent(getActivity(), ShakeActivity.class);
                    activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                } else if (channelInfo.getUuid().equals(getString(R.string.site_id_scan))) {
                    // Scanning returns before the login check. Its outcome comes back through
                    // onActivityResult.
                    scan();
                    return;
                } else if (getString(R.string.site_id_huodonggonggao).equals(channelInfo.getUuid())) {
                    int useClientTool = channelInfo.getUseClientTool();
                    Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                    WebViewerParams webViewerParams = new WebViewerParams();
                    webViewerParams.setScalability(true);
                    webViewerParams.setUseClientTool(useClientTool);
                    webViewerParams.setUrl(channelInfo.getUrl());
                    webViewerParams.setTitle(channelInfo.getChannel());
                    // The notice board opens in the web viewer with scaling on, an explicit action
                    // string and favorites type 101.
                    webViewerParams.setAction("com.gartetor.gdzhongshan.ui.WebAppViewerWithBarActivity");
                    webViewerParams.setFavoritesType(101);
                    intent.putExtra("webViewerParams", webViewerParams);
                    activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                } else if (channelInfo.getUuid().equals(getString(R.string.site_id_floor_guide))) {
                    Intent intent = new Intent(getActivity(), FloorGuideActivity.class);
                    WebViewerParams webViewerParams = new WebViewerParams();
                    webViewerParams.setScalability(true);
                    // The floor guide always forces client tool 0, ignoring the channel's own
                    // value.
                    webViewerParams.setUseClientTool(0);
                    webViewerParams.setUrl(channelInfo.getUrl());
                    webViewerParams.setTitle(channelInfo.getChannel());
                    intent.putExtra("webViewerParams", webViewerParams);
                    activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
                }
                // Same login gating as onItemClickGarteTor. The return stops the claimed item from
                // also being routed by onItemClickGarteTor.
                if (activityIntent != null) {
                    if (channelInfo.getNeedLogin() == 1 && loginServiceBinder != null) {
                        boolean need = loginServiceBinder.checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE);
                        if (need) {
                            tempIntent = activityIntent;
                        } else {
                            startActivity(activityIntent);
                        }
                    } else {
                        startActivity(activityIntent);
                    }
                    return;
                }
            }
            onItemClickGarteTor(parent, view, position, id);
        }
    }

    public void startSubscriptionContentCenterActivity() {
        // Broadcasts to the host, which switches to the content center resources page. The empty
        // grid cell and the add button both use this.
        Intent intent = new Intent("action_br_forward_ContentCenterResourceFragment");
        mActivity.sendBroadcast(intent);
    }

    /**
     * Always uses client tool 1 and shows the web home button. An empty URL only raises a toast;
     * the intent is still returned and launched.
     */
    public ActivityIntent getLibrarySearchIntent(RssChannelInfo channelInfo) {
        int useClientTool = 1;
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(useClientTool);
        webViewerParams.setUrl(channelInfo.getUrl());
        webViewerParams.setTitle(channelInfo.getChannel());
        webViewerParams.setShowWebHomeBtn(1);
        intent.putExtra("webViewerParams", webViewerParams);
        if (StringUtil.isEmpty(channelInfo.getUrl())) {
            ToastManager.showTextToast(mActivity, "馆藏查询链接获取失败，请重新登录或联系客服人员");
        }
        return new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Starts the wrapped intent with its own transition animations. It then clears tempIntent so a
     * deferred launch is not replayed.
     */
    protected void startActivity(ActivityIntent activityIntent) {
        startActivity(activityIntent.getIntent());
        getActivity().overridePendingTransition(activityIntent.getEnterAnim(),
                activityIntent.getExitAnim());
        tempIntent = null;
    }

    protected void scan() {
        Intent intent = new Intent(mActivity, CaptureActivity2.class);
        intent.putExtra("use_defualt_isbn_activity", true); // 使用默认的ISBN处理界面
        // Started through the host activity, so the result is delivered to the activity under
        // CAPTURE_REQUEST_CODE.
        getActivity().startActivityForResult(intent, MainHandler.CAPTURE_REQUEST_CODE);
        getActivity().overridePendingTransition(R.anim.slide_in_bottom, R.anim.alpha_out);
    }

    /**
     * 加载本地订阅列表
     */
    protected void loadLocalSubscription() {
        // A new task starts only when none is running. A call made while a load is in progress is
        // dropped, not queued.
        if (task == null || task.isFinished() || task.isCancelled()) {
            task = new SubscribedChannelsLoadTask(mActivity);
            task.setAsyncTaskListener(this);
            task.setCollectionsDao(collectionsDao);
            task.execute(String.valueOf(5));
        }
    }

    @Override
    public void onPreExecute() {
        // Only the staging list is cleared, so the grid keeps showing the old items until
        // onPostExecute.
        mSubscriptionList.clear();
    }

    @Override
    public void onUpdateProgress(Object obj) {
        // Each progress object is one stored collection, converted through ClassBridge into a grid
        // item.
        RssCollectionsInfo collection = (RssCollectionsInfo) obj;
        addCollection2ChannelList(collection);
    }

    protected void addCollection2ChannelList(RssCollectionsInfo collection) {
        RssChannelInfo channelInfo = ClassBridge.RssCollectionsInfo2RssChannelInfo(collection);
        mSubscriptionList.add(channelInfo);
    }

    @Override
    public void onPostExecute(Object obj) {
        // The list is refilled in place because the adapter holds this same instance. If the
        // adapter does not exist yet, initAdapter picks up the filled list later.
        channelList.clear();
        channelList.addAll(mSubscriptionList);
        if (mSubscriptionAdapter != null) {
            mSubscriptionAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A capture result first goes through startISBNLoading for any CaptureIsbn extra. When
        // inputIsbn is set, the manual overlay opens with an empty, focused field and a keyboard.
        if (requestCode == MainHandler.CAPTURE_REQUEST_CODE && data != null) {
            boolean inputIsbn = data.getBooleanExtra("inputIsbn", false);
            startISBNLoading(data);
            // 处理输入isbn
            if (inputIsbn) {
                setInputViewState(true);
                etIsbn.setText("");
                etIsbn.requestFocus();

                openKeyboard();
                StatWrapper.onScanBarcodeManual(mActivity);
            }
        } else if (requestCode == MainHandler.LOGIN_REQUEST_CODE) {
            // Only RESULT_OK runs the parked launch. Any other result discards it, so a cancelled
            // login never opens the screen later.
            if (tempIntent != null && resultCode == Activity.RESULT_OK) {
                startActivity(tempIntent);
                tempIntent = null;
            } else {
                tempIntent = null;
            }
        } else if (requestCode == 993) {
            if (resultCode == 1) {
                showDialog();
            }
        }
    }

    /**
     * The positive button opens the bookshelf. The negative button has no listener and only closes
     * the dialog.
     */
    private void showDialog() {
        new AlertDialog.Builder(getActivity()).setMessage(R.string.already_add_to_bookshelf)
                .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 前往书架
                        gotoBookShelf();
                    }
                }).setNegativeButton(R.string.i_know, null).create().show();
    }

    private void gotoBookShelf() {
        Intent intent = new Intent(getActivity().getApplicationContext(), BookShelf.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a bookshelf already running in the task is brought forward
        // and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Shows or hides the manual ISBN overlay with a fade. Hiding also dismisses the soft keyboard
     * when the input method is active.
     */
    private void setInputViewState(boolean show) {
        if (show) {
            if (visible == null) {
                visible = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_in);
            }
            viewManualInputISBN.setVisibility(View.VISIBLE);
            viewManualInputISBN.startAnimation(visible);
        } else {
            if (gone == null) {
                gone = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_out);
            }
            viewManualInputISBN.setVisibility(View.GONE);
            viewManualInputISBN.startAnimation(gone);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(etIsbn.getWindowToken(), 0);
            }
        }
    }

    private void openKeyboard() {
        // The Timer fires once on its own background thread after 300 ms, by which time etIsbn has
        // been given focus in onActivityResult.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etIsbn, 0);
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // 比较之前保存的版本，不同的话重新加载
        long curVersion = RssSharedData.getSubscriptionVersionCode(mActivity);
        // 获取用户信息
        String username = SaveLoginInfo.getUsername(mActivity);
        int curSchoolId = SaveLoginInfo.getSchoolId(mActivity);
        // A school id of -1 is stored as unit 0 and any other id is kept. For example, -1 becomes
        // 0 and 42 stays 42.
        ProductConfig.unitId = curSchoolId != -1 ? curSchoolId : 0;
        // 如果版本号发生了变化或者学校信息发生了变化
        if (curVersion != oldSubscriptionVersion) {
            loadLocalSubscription();
            oldSubscriptionVersion = curVersion;
        }

        // On an account or school switch, the snapshot is updated first. Then a cloud sync runs if
        // the mode is online and the service is bound, rows saved under "guest" move to the new
        // school, and the list reloads. If a version change already started a load, this second
        // call is dropped.
        if (oldSchoolId != curSchoolId || !oldUsername.equals(username)) {
            oldSchoolId = curSchoolId;
            oldUsername = username;
            if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE && rssCloudBinder != null) {
                rssCloudBinder.updateSubscription();
            }

            SqliteCollectionsDao.getInstance(getActivity().getApplicationContext())
                    .updateSchoolIdByUsername("guest", curSchoolId);
            loadLocalSubscription();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load is cancelled before the order is saved, so its onPostExecute cannot replace
        // channelList afterwards.
        if (task != null) {
            if (!task.isCancelled()) {
                task.cancel(true);
            }
            task = null;
        }

        // Runs before the services are released, while channelList still reflects any drag
        // reordering.
        updateChannelOrder();

        // 云平台绑定
        removeRSSCloudServiceListener();
        // The cloud listener is removed before unbinding, because removeRSSCloudServiceListener
        // needs the binder reference.
        getActivity().unbindService(this);

        if (loginServiceBinder != null) {
            loginServiceBinder.removeLoginStateListener(loginStateListener);
        }
        if (lgHelper != null) {
            lgHelper.removeLoginStateListener(loginStateListener);
            lgHelper = null;
        }
        getActivity().unbindService(loginServiceConn);

        // Stops the upload service and clears the saved OPDS login with empty strings when the
        // fragment is destroyed.
        getActivity().stopService(new Intent(getActivity(), UploadService.class));

        SaveOpdsLoginInfo.saveOpdsShucangLoginInfo(mActivity, "", "");
    }

    /**
     * Collects the grid's uuids in display order, skipping null cells, and saves that order for
     * the current school and user.
     */
    private void updateChannelOrder() {
        List<String> siteIdList = new ArrayList<>();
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

    private void getBundWebApps() {
        // The listener is attached to the LoginHelper singleton only once. Each call still
        // requests the web apps bound to the current area, school and user.
        if (lgHelper == null) {
            lgHelper = LoginHelper.getInstance();
            lgHelper.addLoginStateListener(loginStateListener);
        }
        int areaId = SaveLoginInfo.getAreaId(mActivity);
        int schoolId = SaveLoginInfo.getSchoolId(mActivity);
        String username = SaveLoginInfo.getUsername(mActivity);
        lgHelper.getWebAppString(areaId, schoolId, username, mActivity);
    }

    private void startISBNLoading(Intent data) {
        // Does nothing when the intent has no CaptureIsbn extra. Otherwise the scanned text picks
        // one of four outcomes.
        String isbn = data.getStringExtra("CaptureIsbn");
        if (isbn != null) {
            L.i("CaptureIsbn : " + isbn);
            StatWrapper.onScanBarcode(mActivity);
            Intent intent = new Intent(mActivity, CaptureISBNLoading.class);
            intent.putExtra("CaptureIsbn", isbn);
            // Text containing BORROWMACHINE: or GEDE: anywhere goes to the loader with request
            // code 993, whose result onActivityResult handles.
            if (isbn.contains("BORROWMACHINE:") || isbn.contains("GEDE:")) {
                getActivity().startActivityForResult(intent, 993);
            } else if (RegexUtils.checkUrl(isbn)) {
                intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(isbn);
                intent.setData(uri);
                startActivity(intent);
            } else {
                // The full scanned string is passed on, not the ISBN extracted from it. tempIntent
                // is set first, so with no binder connected yet, LoginServiceConnection launches
                // it once login is not needed.
                if (RegexUtils.getISBN(isbn) != null) {
                    ActivityIntent activityIntent = new ActivityIntent(intent, 0, 0);
                    tempIntent = activityIntent;
                    if (loginServiceBinder != null) {
                        boolean need = loginServiceBinder.checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE);
                        if (!need) {
                            startActivity(activityIntent);
                        }
                    }
                } else {
                    ToastManager.showTextToast(getActivity(), R.string.scan_result_cannot_process);
                }
            }
        }
    }

    /**
     * Empty input shows a toast. Any other text closes the overlay and opens the loader directly,
     * with no format check and no login gate.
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

    private void checkVersion() {
        new Thread() {
            @Override
            public void run() {
                // The update fields are reset before the fetch, so a fetch that leaves verName
                // empty produces no prompt in isUpdate. The result is posted back to
                // applicationHandler.
                Global.updateInfo = "";
                Global.verName = "";
                JsonParser.getUpdateVersion(String.format(WebInterfaces.UPDATE_VERSION_URL,
                        ConstantModule.packageName));
                applicationHandler.obtainMessage(UPDATE_VERSION).sendToTarget();
            }
        }.start();
    }

    /**
     * 比较服务器版本与本地版本，判断是否需要提示更新
     *
     * @return 服务器版本较新且未被忽略时返回true
     */
    private boolean isUpdate() {
        boolean isUpdate = false;
        String localVersion = null;
        try {
            localVersion = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), 0).versionName;
            // Only the text before the first space is compared. For example, "2.3.1 beta" becomes
            // "2.3.1".
            localVersion = localVersion.split(" ")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        L.i(TAG, "Global.verName:" + Global.verName + ", local version:"
                + localVersion + ", ignore version:" + RssSharedData.getIgnoreVersionName(mActivity));
        // An empty or identical server version means no update. So does a server version the user
        // chose to ignore.
        if (StringUtil.isEmpty(Global.verName) || Global.verName.equals(localVersion)) {
            isUpdate = false;
        } else {
            // 判断用户是否忽略了这个版本的更新
            String ignoreVersion = RssSharedData.getIgnoreVersionName(mActivity);
            if (!Global.verName.equals(ignoreVersion)) {
                int index = -1;
                int length = 0;
                String[] localString = localVersion.split("\\.");
                String[] webServiceVersionString = Global.verName.split("\\.");

                if (webServiceVersionString.length > localString.length) {
                    length = localString.length;
                } else {
                    length = webServiceVersionString.length;
                }

                // Compares numeric parts up to the shorter length, and the first differing part
                // decides. For example, server "2.4" against local "2.3.1" compares 2 = 2, then 4
                // > 3, which gives true.
                for (int i = 0; i < length; i++) {
                    if (Integer.parseInt(webServiceVersionString[i]) > Integer.parseInt(localString[i])) {
                        index = i;
                        isUpdate = true;
                        break;
                    } else if (Integer.parseInt(webServiceVersionString[i]) < Integer.parseInt(localString[i])) {
                        index = i;
                        isUpdate = false;
                        break;
                    }
                }

                if (index == -1) {
                    if (webServiceVersionString.length > localString.length) {
                        isUpdate = true;
                    } else {//不需要进行升级
                        isUpdate = false;
                    }
                }
            }
        }

        return isUpdate;
    }

    private void updateVersion() {
        // Shows the prompt only when isUpdate is true and the fragment is not paused. Ignore saves
        // verName, so isUpdate returns false for that version from then on.
        if (isUpdate() && !isPaused) {
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.update_tip1))
                    .append(Global.verName).append("\n\n").append(getString(R.string.update_tip2))
                    .append("\n").append(Global.updateInfo);
            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
            alert.setTitle(getString(R.string.update_title))
                    .setMessage(sb.toString())
                    .setPositiveButton(getString(R.string.update_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent it = new Intent();
                                    it.setAction(Intent.ACTION_VIEW);
                                    it.setData(Uri.parse(Global.downloadUrl));
                                    startActivity(it);
                                    StatWrapper.onAppUpdate(mActivity);
                                }
                            })
                    .setNegativeButton(getString(R.string.update_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .setNeutralButton(getString(R.string.update_ignore),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RssSharedData.saveIgnoreVersionName(mActivity, Global.verName);
                                    dialog.dismiss();
                                }
                            });

            alert.create().show();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The listener is created only after the binder arrives. A conflict is answered with
        // updateSubscriptionConfict(false), and a finished update reloads the grid from the local
        // database.
        rssCloudBinder = (RssCloudService.RssCloudBinder) service;
        if (rssCloudBinder != null) {
            rssCloudListener = new RssCloudService.RssCloudListener() {

                @Override
                public void onUpdateSubscriptonConflict() {
                    rssCloudBinder.updateSubscriptionConfict(false);
                }

                @Override
                public void onUpdateDone() {
                    loadLocalSubscription();// 重新载入一下订阅List, 更新UI
                }
            };
            rssCloudBinder.addRssCloudListener(rssCloudListener);

            // In online mode, connecting the service immediately asks it to sync subscriptions
            // from the server.
            if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_ONLINE) {
                // 状态为登录， 订阅数据从服务器上取
                rssCloudBinder.updateSubscription();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        removeRSSCloudServiceListener();
    }

    /**
     * Shared by onServiceDisconnected and onDestroy. The binder and listener are cleared only when
     * both are set.
     */
    private void removeRSSCloudServiceListener() {
        L.i(TAG, "onServiceDisconnected");
        if (rssCloudBinder != null && rssCloudListener != null) {
            rssCloudBinder.removeRssClouListener(rssCloudListener);
            rssCloudBinder = null;
            rssCloudListener = null;
        }
    }

    /**
     * Both stay null until onServiceConnected. Callers check rssCloudBinder before using it.
     */
    private RssCloudService.RssCloudBinder rssCloudBinder;
    private RssCloudService.RssCloudListener rssCloudListener;

    private LoginServiceConnection loginServiceConn;
    protected LoginService.LoginServiceBinder loginServiceBinder;

    /**
     * On connect, it registers loginStateListener and, in offline mode, calls the boolean overload
     * of checkNeedLogin. It then replays tempIntent when login is not needed. This is how launches
     * parked before the binder existed get started.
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
    public void onEditingStarted() {
        // Shows the status bar that leaves edit mode when tapped (the rlStatusBar branch of
        // onClick).
        mRlStatusBar.setVisibility(View.VISIBLE);
        mRlStatusBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_alpha_in_bottom));
        mSubscriptionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDelete(int position, RssChannelInfo subscription) {
        // A negative position, a position equal to the list size, or a null subscription is
        // ignored.
        if (position < 0 || position == channelList.size() || subscription == null) {
            return;
        }
        // The item is removed in four places: the grid list, the local database for the current
        // school and user, the cloud service, and the host through a broadcast. Its cached cover
        // file is deleted last.
        channelList.remove(position);
        mSubscriptionAdapter.notifyDataSetChanged();
        if (collectionsDao != null) {
            int schoolId = SaveLoginInfo.getSchoolId(mActivity);
            String username = SaveLoginInfo.getUsername(mActivity);
            collectionsDao.delete(subscription.getUuid(), schoolId, username);
        }
        if (rssCloudBinder != null) {
            rssCloudBinder.deleteSubscription(subscription.getUuid(), subscription.getResourceType());
        }
        mActivity.sendBroadcast(new Intent("action_br_remove_static_fragment").putExtra("tag", "subscription"));
        String imagePath = PathUtil.getLocalCoverPath(subscription.getUuid());
        File file = new File(imagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Returns true when the press was consumed. Edit mode is left first, then an open ISBN overlay
     * is closed. Otherwise the host handles the press.
     */
    @Override
    public boolean onBackPressed() {
        boolean backPressed = true;
        if (mSubscriptionAdapter.isEditMode()) {
            mSubscriptionAdapter.setEditMode(false);
            mSubscriptionAdapter.notifyDataSetChanged();
        } else if (viewManualInputISBN.getVisibility() == View.VISIBLE) {
            setInputViewState(false);
        } else {
            backPressed = false;
        }
        return backPressed;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored while paused. The status bar tap leaves edit mode, and the home button
        // finishes the host activity with a slide-out.
        if (!isPaused) {
            int i = v.getId();
            if (i == R.id.ibtnAdd) {
                startSubscriptionContentCenterActivity();

            } else if (i == R.id.rlStatusBar) {
                mRlStatusBar.setVisibility(View.GONE);
                mRlStatusBar.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.slide_alpha_out_bottom));
                mSubscriptionAdapter.setEditMode(false);
                mSubscriptionAdapter.notifyDataSetChanged();
            } else if (i == R.id.ibtnScanner) {
                scan();
            } else if (i == R.id.btnCancel) {
                setInputViewState(false);
            } else if (i == R.id.btnSearch) {
                searchInputIsbn();
            } else if (i == R.id.tvTop) {
                setInputViewState(false);
            } else if (i == R.id.tvBottom) {
                setInputViewState(false);
            } else if (i == R.id.ibtnSetting) {
                // 设置按钮不做处理
            } else if (i == R.id.btnHome) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
            }
        }

    }
}
