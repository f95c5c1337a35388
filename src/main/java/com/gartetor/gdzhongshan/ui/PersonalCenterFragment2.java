/*
 * Builds the personal-center screen: a header with the signed-in reader's avatar, name and number,
 * or a sign-in hint, above a grid of settings entries read from a string array. Views are wired
 * once in onCreateView, and the header is rebuilt on every onResume, which also registers a
 * receiver that refreshes the unread-message badge. Two services are bound. The login service
 * checks offline logins and gates the borrowing-record and reservation pages. The cache service
 * reports the cache size into the grid and clears the cache, calling back into this fragment.
 * Brightness seek bar callbacks preview brightness while dragging and store the final percent.
 */
package com.gartetor.gdzhongshan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.FileManager;
import com.elnoren.core.util.AppGlobalConfig;
import com.gartetor.ApplicationConfig;
import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.LoginActivity;
import com.gartetor.gdzhongshan.R;
import com.gartetor.messagecenter.MessageCenterActivity;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.SchoolDistrictActivity;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.settings.AboutSuperlibActivity;
import com.gartetor.ui.settings.ClearCacheService;
import com.gartetor.ui.settings.FeedbackActivity;
import com.gartetor.ui.settings.LoginInfoActivity;
import com.gartetor.ui.settings.RssDownloadActivity;
import com.gartetor.ui.settings.RssDownloadSettingsActivity;
import com.gartetor.ui.settings.RssFavoriteActivity;
import com.elnoren.core.util.ScreenBrightnessTool;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.weibo.WeiboManagerActivity;
import com.gartetor.widget.CircleImageView;
import com.gartetor.ui.MainHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import roboguice.fragment.RoboFragment;

public class PersonalCenterFragment2 extends RoboFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, ServiceConnection,
        ClearCacheService.ClearCacheListener {
    /**
     * The tag is stored in the arguments Bundle rather than a field, so getShownTag still works
     * after the system recreates the fragment.
     */
    public static PersonalCenterFragment2 newInstance() {
        PersonalCenterFragment2 fragment = new PersonalCenterFragment2();
        Bundle arguments = new Bundle();
        arguments.putString("tag", "personal_center");
        fragment.setArguments(arguments);
        return fragment;
    }
    
    /**
     * Reads back the tag set by newInstance; getArguments() is null for an instance not built
     * through newInstance.
     */
    public String getShownTag() {
        return getArguments().getString("tag");
    }

    private final String TAG = PersonalCenterFragment2.class.getSimpleName();

    private View mContainer;
    private Activity mActivity;
    private Handler mHandler;
    private ImageLoader mImageLoader;

    private CircleImageView mIvAvatar;
    private TextView mTvName;
    private TextView mTvLabNo;
    private TextView mTvNo;
    private TextView mTvHint;
    private ImageView mIvMessageCenter;
    private TextView mTvMessageCenterHint;
    private ImageView mIvUserInfo;
    private View mViewTop;
    private GridView mGvSettings;

    private List<String> mSettingsList;
    private SettingsAdapter mSettingsAdapter;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so onProgressChanged
     * previews brightness only while the user drags.
     */
    private boolean touchingBrightness = false;

    /**
     * Null until the cache service connects; the clean-cache item checks for null before use.
     */
    private ClearCacheService.ClearCacheBinder clearCacheBinder;

    private Bitmap mAvatarBitmap;

    /**
     * Holds the page that was requested while a login was still needed, instead of opening it at
     * once.
     */
    private ActivityIntent tempIntent;

    /**
     * Assigned only in LoginServiceConnection.onServiceConnected, so it is null until the
     * asynchronous bind completes.
     */
    protected LoginService.LoginServiceBinder loginServiceBinder;
    protected LoginServiceConnection loginServiceConn;

    /**
     * Reacts only to the unread-message action and refreshes the badge and grid through showHint.
     */
    private BroadcastReceiver mRefershUnreadMsgHintBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_br_refersh_unread_msg_hint"))
                showHint();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null container means the fragment has no parent view to show in, so no view is
        // inflated.
        if (container == null) {
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContainer = inflater.inflate(R.layout.fragment_personal_center2, container, false);
        mActivity = getActivity();
        mHandler = new Handler();
        mImageLoader = ImageLoader.getInstance();
        injectViews();

        return mContainer;
    }

    /**
     * Finds the header and grid views, makes this fragment their click listener, loads the grid
     * labels, defers adapter creation until layout, and binds both services.
     */
    private void injectViews() {
        mViewTop = (RelativeLayout)mContainer.findViewById(R.id.top);
        mIvAvatar = (CircleImageView)mContainer.findViewById(R.id.civAvatar);
        mIvAvatar.setOnClickListener(this);
        mTvName = (TextView)mContainer.findViewById(R.id.tvName);
        mTvLabNo = (TextView)mContainer.findViewById(R.id.tvLabNo);
        mTvNo = (TextView)mContainer.findViewById(R.id.tvNo);
        mTvHint = (TextView)mContainer.findViewById(R.id.tvHint);
        mTvHint.setOnClickListener(this);
        mIvMessageCenter = (ImageView)mContainer.findViewById(R.id.ivMessageCenter);
        mIvMessageCenter.setOnClickListener(this);
        mIvUserInfo = (ImageView)mContainer.findViewById(R.id.ivUserInfo);
        mIvUserInfo.setOnClickListener(this);
        mGvSettings = (GridView)mContainer.findViewById(R.id.gvSettings);
        mGvSettings.setOnItemClickListener(this);
        mTvMessageCenterHint = (TextView)mContainer.findViewById(R.id.tvMessageCenterHint);
       
        mSettingsList = new ArrayList<String>();
        // onItemClick matches these labels against individual string resources, so each array
        // entry must equal one of those strings to do anything.
        String[] settingsArr = mActivity.getResources().getStringArray(R.array.settings_list);
        Collections.addAll(mSettingsList, settingsArr);

        // 等待GridView布局完成后按其高度创建适配器
        ViewTreeObserver vto = mGvSettings.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the adapter is built once; otherwise every
                // later layout pass would replace it.
                mGvSettings.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The grid height is only known after layout; before it getHeight() returns 0,
                // which is why creation waits for this callback.
                mSettingsAdapter = new SettingsAdapter(mActivity, mSettingsList, mGvSettings.getHeight());
                mGvSettings.setAdapter(mSettingsAdapter);
            }
        });
        
        loginServiceConn = new LoginServiceConnection();
        // BIND_AUTO_CREATE starts the service if needed. The connection callbacks run later on the
        // main thread, so both binders are null right after these calls.
        mActivity.bindService(new Intent(mActivity, LoginService.class), loginServiceConn, Context.BIND_AUTO_CREATE);
        // This fragment is the connection for the cache service; its own onServiceConnected below
        // handles that binder.
        mActivity.bindService(new Intent(mActivity, ClearCacheService.class), this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps the login binder. When the saved mode is offline, it asks the binder at once to check
     * whether a login is needed.
     */
    class LoginServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            loginServiceBinder = (LoginService.LoginServiceBinder)service;
            if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.LOGIN_OFFLINE) {
                loginServiceBinder.checkNeedLogin(getActivity(), false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Any mode other than UNLOGIN opens the login details screen. Otherwise the login action is
     * started for a result on the host activity, so the result goes to the activity, not this
     * fragment.
     */
    private void headerViewOnClicked() {
        if (SaveLoginInfo.getMode(mActivity) != SaveLoginInfo.UNLOGIN) {
            mActivity.startActivity(new Intent(mActivity, LoginInfoActivity.class));
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        } else {
            Intent intent = new Intent();
            intent.setAction(ApplicationConfig.LoginAction);
            mActivity.startActivityForResult(intent, 65281);
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        }
    }

    /**
     * Runs on every resume, so the header follows login changes made on other screens. INVISIBLE
     * rather than GONE keeps the header's layout from shifting between the two states.
     */
    private void initHeaderInfo() {
        registerRefershUnreadMsgHintBoradcastReceiver();

        setAvatar();
        loadUnreadMsgHint();

        if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
            mTvName.setVisibility(View.INVISIBLE);
            mTvName.setText("");
            mTvLabNo.setVisibility(View.INVISIBLE);
            mTvNo.setVisibility(View.INVISIBLE);
            mTvNo.setText("");
            mTvHint.setVisibility(View.VISIBLE);
        } else {
            mTvHint.setVisibility(View.INVISIBLE);
            // Appending "" converts the stored value to a String for setText.
            mTvName.setText(SaveLoginInfo.getName(mActivity) + "");
            mTvName.setVisibility(View.VISIBLE);
            mTvLabNo.setVisibility(View.VISIBLE);
            mTvNo.setText(SaveLoginInfo.getUsername(mActivity) + "");
            mTvNo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tries sources in order: local thumbnail file, local full avatar file, online thumbnail URL,
     * then online full URL. Example: both files missing and a blank thumbnail URL leave the full
     * URL, which starts with "http" and is downloaded. With nothing usable, the default drawable
     * is shown.
     */
    private void setAvatar() {
        if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
            mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            String avatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity);
            File avatarFile = new File(avatarPath);
            if (!avatarFile.exists()) {
             // 未找到缩略图,寻找大头像
                avatarPath = SaveLoginInfo.getAvatarPathUTF8Encode(mActivity);
                File fullAvatarFile = new File(avatarPath);
                if (!fullAvatarFile.exists()) {
                    // 未找到头像,选择在线地址
                    avatarPath = SaveLoginInfo.getMiniAvatarUrl(mActivity); // 在线缩略图地址
                    if (avatarPath == null || avatarPath.trim().equals("")) {
                        avatarPath = SaveLoginInfo.getAvatarUrl(mActivity); // 在线大头像地址
                    }
                }
            }

            if (avatarPath != null && !avatarPath.trim().equals("")) {
                // Any value not starting with "http" is taken as a local file path; this prefix
                // also covers https URLs.
                if (!avatarPath.startsWith("http")) {
                    // decodeFile returns null for a missing or undecodable file, which falls back
                    // to the default drawable.
                    mAvatarBitmap = BitmapFactory.decodeFile(avatarPath);
                    if (mAvatarBitmap != null)
                        mIvAvatar.setImageBitmap(mAvatarBitmap);
                    else
                        mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
                } else {
                    // 下载在线头像,成功后保存为本地缩略图
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(false).build();
                    // Caching is off, so the image is fetched on each resume until it is saved
                    // below. After that, the local thumbnail is found first and no download
                    // happens.
                    mImageLoader.loadImage(avatarPath, options, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // A null bitmap leaves whatever image is already shown. The thumbnail
                            // is written only if that file does not exist yet, so an existing
                            // local copy is never overwritten.
                            if (bitmap != null) {
                                mIvAvatar.setImageBitmap(bitmap);
                                File miniAvatarFile = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(mActivity));
                                if (miniAvatarFile == null || !miniAvatarFile.exists()) {
                                    savePNGToSD(bitmap, miniAvatarFile);
                                    //本地图库数据更新
                                    refreshGallery(miniAvatarFile);
                                }
                            }
                        }
                    });
                }
            } else {
                mIvAvatar.setImageResource(R.drawable.icon_user_head_portrait);
            }
        }
    }
    
    /**
     * Requires the host activity to be MainActivity; the cast fails with any other host.
     */
    public void loadUnreadMsgHint() {
        ((MainActivity) getActivity()).loadUnreadMsgHint();
    }

    public void registerRefershUnreadMsgHintBoradcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_br_refersh_unread_msg_hint");
        // A new registration is made on each call, that is, on each resume through initHeaderInfo.
        getActivity().registerReceiver(mRefershUnreadMsgHintBR, intentFilter);
    }

    /**
     * mActivity is null before onCreateView, so a broadcast arriving earlier does nothing. The
     * grid is redrawn so items can pick up new state. The badge is shown for a count above 0 and
     * set GONE otherwise, e.g. a count of 0 collapses it.
     */
    private void showHint() {
        if (mActivity != null) {
            if (mSettingsAdapter != null)
                mSettingsAdapter.notifyDataSetChanged();

            int unReadMsgCount = SaveLoginInfo.getMessageCenterUnReadCount(mActivity);
            if (unReadMsgCount > 0) {
                mTvMessageCenterHint.setVisibility(View.VISIBLE);
            } else {
                mTvMessageCenterHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The avatar, the sign-in hint and the user-info icon all lead to headerViewOnClicked; only
     * the message icon opens the message center.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.civAvatar) {
            headerViewOnClicked();
        } else if (v.getId() == R.id.ivMessageCenter) { //进入消息中心
            mActivity.startActivity(new Intent(mActivity, MessageCenterActivity.class));
            mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
        } else if (v.getId() == R.id.tvHint) { 
            headerViewOnClicked();
        } else if (v.getId() == R.id.ivUserInfo) { 
            headerViewOnClicked();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are matched by label text rather than position, so the grid order from the array
        // does not matter, and an unknown label does nothing.
        final String item = (String)parent.getItemAtPosition(position);
        if (item != null) {
            if (mActivity.getString(R.string.setting_my_favorites).equals(item)) {
                //我的收藏
                Intent intent = new Intent(mActivity, RssFavoriteActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                StatWrapper.onOpenRssFavorite(mActivity);
            } else if (mActivity.getString(R.string.settings_borrowed_record).equals(item)) {
                Intent intent = new Intent(getActivity(), WebAppViewerZSActivity.class);
                WebViewerParams mvp = new WebViewerParams();
                mvp.setTitle(getString(R.string.settings_borrowed_record));
                mvp.setUseClientTool(1);
                mvp.setUrl("http://203.0.113.39:8080/sms/opac/user/lendHistory.action");
                intent.putExtra("webViewerParams", mvp);

                ActivityIntent activityIntent = new ActivityIntent(intent, R.anim.slide_in_bottom, R.anim.hold);
                // Depends on the login service having connected. When checkNeedLogin returns true,
                // the page is not opened now and its intent with animations is kept in tempIntent.
                if (loginServiceBinder.checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE)) {
                    tempIntent = activityIntent;
                } else {
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                }
            } else if (mActivity.getString(R.string.settings_account_bind).equals(item)) {
                Intent intent = new Intent(mActivity, WeiboManagerActivity.class);
                intent.putExtra("from", "MainActivity");
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                StatWrapper.onOpenBindAccount(mActivity);
            } else if (mActivity.getString(R.string.settings_my_reservation).equals(item)) {
                Intent intent = new Intent(getActivity(), WebAppViewerZSActivity.class);
                WebViewerParams mvp = new WebViewerParams();
                mvp.setTitle(getString(R.string.settings_my_reservation));
                mvp.setUseClientTool(1);
                mvp.setUrl("http://203.0.113.39:8080/sms/opac/user/holdStatus.action");
                intent.putExtra("webViewerParams", mvp);

                ActivityIntent activityIntent = new ActivityIntent(intent, R.anim.slide_in_bottom, R.anim.hold);
                // Same login gate as the borrowing record above, with the reservation page kept in
                // tempIntent when a login is needed.
                if (loginServiceBinder.checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE)) {
                    tempIntent = activityIntent;
                } else {
                    startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                }
            } else if (mActivity.getString(R.string.setting_feedback).equals(item)) {
                // 反馈
                mActivity.startActivity(new Intent(mActivity, FeedbackActivity.class));
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            } else if (mActivity.getString(R.string.settings_offline_download).equals(item)) {
                Intent downLoad = new Intent(mActivity, RssDownloadActivity.class);
                mActivity.startActivity(downLoad);
                mActivity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
            } else if (mActivity.getString(R.string.settings_offline_download_setup).equals(item)) {
                //下载设置
                showRssDownloadSettings();
            } else if (mActivity.getString(R.string.settings_clean_cache).equals(item)) {
                // Clearing happens only once the cache service is bound, but the statistics event
                // is recorded either way.
                if (clearCacheBinder != null) {
                    clearCacheBinder.clearCache();
                }
                StatWrapper.onClearCache(mActivity);
            } else if (mActivity.getString(R.string.settings_about).equals(item)) {
                // 关于Superlib
                mActivity.startActivity(new Intent(mActivity, AboutSuperlibActivity.class));
                mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
            }
        }
    }

    /**
     * 检查登录状态,未登录时弹出提示
     */
    public boolean pleaseLoginFirst() {
        // Returns false and shows a prompt when no one is signed in, and true otherwise without
        // any UI.
        boolean loggedIn;
        if (SaveLoginInfo.getMode(mActivity) == SaveLoginInfo.UNLOGIN) {
            new AlertDialog.Builder(mActivity).setTitle(R.string.please_login).setMessage(R.string.please_login_msg)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // The positive button prefers the configured select-school-or-login
                            // action. Without it, a school id of -1 leads to the school picker,
                            // and any other id leads straight to the login screen.
                            if (ApplicationConfig.SelectSchoolOrLogin != null)
                                intent.setAction(ApplicationConfig.SelectSchoolOrLogin);
                            else if (SaveLoginInfo.getSchoolId(mActivity) == -1)
                                intent.setClass(mActivity, SchoolDistrictActivity.class);
                            else
                                intent.setClass(mActivity, LoginActivity.class);

                            mActivity.startActivity(intent);
                        }
                    }).setNegativeButton(R.string.no, null).create().show();
            loggedIn = false;
        } else {
            loggedIn = true;
        }

        return loggedIn;
    }

    public void showRssDownloadSettings() {
        Intent intent = new Intent(mActivity, RssDownloadSettingsActivity.class);
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
    }

    /**
     * Broadcasts a media scan for the file so gallery apps see it; a null file is ignored.
     */
    private void refreshGallery(File file) {
        if (file != null) {
            Uri uri = Uri.fromFile(file);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            mActivity.sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * Returns true only when the PNG was fully written. A null bitmap or file returns false, and
     * any exception is printed and also returns false. PNG is lossless, so the quality value 100
     * has no effect.
     */
    public boolean savePNGToSD(Bitmap bitmap, File file) {
        boolean res = false;
        if (bitmap != null && file != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                refreshGallery(file);
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatWrapper.onPause(mActivity);
    }

    @Override
    public void onResume() {
        // Rebuilding the header here, rather than in onCreateView, refreshes name, avatar and
        // badge each time the screen returns to the foreground.
        super.onResume();
        // 刷新用户信息
        initHeaderInfo();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (touchingBrightness) {
            // Maps the position to a 0..1 fraction, e.g. progress 128 of max 255 gives about
            // 0.502, and applies it as a preview only.
            float percent = (float) progress / (float) seekBar.getMax();
            ScreenBrightnessTool.brightnessPreviewFromPercent(mActivity, percent);
            StatWrapper.onChangeLightness(mActivity);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchingBrightness = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the final position is saved; clearing the flag afterwards stops later programmatic
        // progress changes from previewing.
        int progress = seekBar.getProgress();
        float percent = (float) progress / (float) seekBar.getMax();
        AppGlobalConfig.saveScreenBrightness(mActivity, percent);
        touchingBrightness = false;
    }

    @Override
    public void onClearCacheStart() {

    }

    @Override
    public void onClearCacheProgress(int progress) {

    }

    @Override
    public void onCalcCacheNotFinished() {
        // Shown when a clear is requested before the size calculation has finished.
        ToastManager.showTextToast(mActivity, R.string.message_remove_cache_not_finished);
    }

    @Override
    public void onCalcCacheFinished(long size) {
        // If the size arrives before the grid's first layout, the adapter does not exist yet and
        // the value is dropped.
        if (mSettingsAdapter != null) {
            mSettingsAdapter.setCacheSize("(" + FileManager.formatFileSize(size) + ")");
            mSettingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClearCacheFinished() {
        ToastManager.showTextToast(mActivity, R.string.message_remove_cache_complete);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This connection is used only for ClearCacheService, so the cast holds. The listener is
        // set before the size calculation starts so its callbacks reach this fragment.
        clearCacheBinder = (ClearCacheService.ClearCacheBinder) service;
        clearCacheBinder.setClearCacheListener(this);
        clearCacheBinder.calculateCacheSize();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both service bindings and the receiver registered in onResume.
        getActivity().unbindService(loginServiceConn);
        getActivity().unbindService(this);
        getActivity().unregisterReceiver(mRefershUnreadMsgHintBR);
    }

}
