/*
 * Runs as the launch screen: it records grid cover sizes, compares the saved app version name with
 * the installed one, sets the login mode from the stored account and starts a school-list update.
 * After a background task waits about a second, taskPostExecute sends statistics on a version
 * change and builds an ordered list of screens to open: the main screen, then an optional guide, a
 * push message view and a deep-link login. The version fields set in onCreate are read later by
 * taskPostExecute, so checkVersion must run before delayStart.
 */
package com.gartetor.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.core.DefaultActivity;
import com.elnoren.reader.Constant;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.MyStyle;
import com.gartetor.message.push.LoadingMessageBodyDlg;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.push.PushNotificationActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.school.UpdateSchoolManager;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DeviceUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 启动界面
 * 
 */
@SuppressLint("NewApi")
public class Logo extends DefaultActivity {
    
    private final String TAG = Logo.class.getName();
    public static final int REQUESTCODE = 1;

    private String oldVersion;//保存着的上次使用的版本号
    private String curVersion;//当前APP的版本号
    private boolean isVersionChanged = false;//当前APP的版本号是否有变化
    /**
     * True when the part before the first dot differs, e.g. "6.1" after "5.9"; used to show the
     * guide screen.
     */
    private boolean isFirstVersionNameChanged = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Stores the cover size in static fields of Constant so other screens can read it.
        Constant.COVER_WIDTH = getResources().getDimensionPixelSize(R.dimen.grid_item_width);
        Constant.COVER_HEIGHT = getResources().getDimensionPixelSize(R.dimen.grid_item_height);
        // Must run before getSchoolInfo, which starts the delayed task that reads the version
        // flags.
        checkVersion();
        
        getSchoolInfo();
        StatWrapper.onStartApplication(getApplicationContext());
    }

    /**
     * 检查APP版本
     */
    private void checkVersion() {
        curVersion = getCurVersion();
        oldVersion = getOldVersion();
        isVersionChanged = isVersionChanged(curVersion, oldVersion);
        isFirstVersionNameChanged = isFirstVersionNameChanged(curVersion, oldVersion);
        // Saving the new name now means the next launch sees no change and skips the statistics
        // and guide.
        if(isVersionChanged){
            updateVersion(curVersion);//更新为最新的版本号
        }
    }

    /**
     * 获得旧版本号
     */
    private String getOldVersion() {
        // Mode 0 is MODE_PRIVATE; the "" default on first run makes the version count as changed.
        SharedPreferences stateSaver = getSharedPreferences("stateSaver", 0);
        String oldVersion = stateSaver.getString("version", "");
        return oldVersion;
    }
    /**
     * 获得当前版本号
     */
    private String getCurVersion() {
        // Stays "" if the package lookup fails.
        String curVersion = "";
        try {
            PackageManager pm = getPackageManager();
            String packagens = getPackageName();
            PackageInfo packageInfo = pm.getPackageInfo(packagens, 0);
            curVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return curVersion;
    }
    /**
     * 判断版本号是否变化
     * @return true 两次版本号不一样   false 两次版本号一样
     */
    private boolean isVersionChanged(String curVersion, String oldVersion) {
        return !oldVersion.equals(curVersion);
    }
    
    private boolean isFirstVersionNameChanged(String curVersion, String oldVersion) {
        boolean isChanged = false;
        // "6.1" vs "6.0" compares "6" with "6" and gives false; a first run compares "6" with ""
        // and gives true.
        String[] curVersionNames = curVersion.split("\\.");
        String[] oldVersionNames = oldVersion.split("\\.");
        if(curVersionNames.length > 0 && oldVersionNames.length > 0){
            if(!curVersionNames[0].equals(oldVersionNames[0])){
                isChanged = true;
            }
        }else{
            // Reached only when a split yields no parts, e.g. a name made only of dots.
            isChanged = true;
        }
        return isChanged;
    }
    
    /**
     * 更新保存着的版本号为当前版本号
     */
    private void updateVersion(String curVersion) {
      //保存当前的版本号(用版本名表示)
        SharedPreferences stateSaver = getSharedPreferences("stateSaver", 0);
        // commit() writes synchronously before the method returns.
        stateSaver.edit().putString("version", curVersion).commit();
    }
    
    /**
     * No saved school or an empty password resets to guest; otherwise the user is marked
     * offline-logged-in and the web interfaces are reset for the saved area when it exists
     * locally.
     */
    private void getSchoolInfo() {
        if(SaveLoginInfo.getSchoolId(getApplicationContext()) == -1 || SaveLoginInfo.getPassword(getApplicationContext()).equals("")) {
            SaveLoginInfo.saveMode(getApplicationContext(), SaveLoginInfo.UNLOGIN);
            SaveLoginInfo.saveUserInfo(getApplicationContext(), "guest", "", -1L, "");
        } else {
            SaveLoginInfo.saveMode(getApplicationContext(), SaveLoginInfo.LOGIN_OFFLINE);
            SqliteAreaDao areaDao = SqliteAreaDao.getInstance(getApplicationContext());
            AreaInfo areaInfo = areaDao.get(SaveLoginInfo.getAreaId(getApplicationContext()));
            if(areaInfo != null) {
                WebInterfaces.resetInterfaces(areaInfo);
            }
        }
        // The school update is started before the delay task, which is what ends this screen.
        updateSchools();
        delayStart();
    }

    protected void updateSchools() {
        UpdateSchoolManager updateSchool = UpdateSchoolManager.getInstance(getApplicationContext());
        updateSchool.update();
    }
    
    protected void delayStart() {
        RunInBackgroundTask task = new RunInBackgroundTask();
        task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
            
            @Override
            public void run() {
                // Both times are read back to back, so useTime is near 0 and the task sleeps close
                // to 1000 ms.
                long start = System.currentTimeMillis();
                long end = System.currentTimeMillis();
                long useTime = end - start;
                if (useTime < 1000)
                    SystemClock.sleep(1000 - useTime);
            }
            
        });
        // The next screens are opened only after the wait finishes.
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
            @Override
            public void onPostExecute(Object obj) {
                taskPostExecute();
            }
        });
        task.execute();
    }
        
    protected void taskPostExecute(){
        //TODO: 通过APP版本来触发页面功能变化时，可以在这里实现.
        if(isVersionChanged){
            statisticDeviceInfo(curVersion);
            statisticAppInstall();
            
            //当版本号变为6.0版本时，设置背景样式为默认样式
            if (curVersion.equals("6.0")) {
                RssSharedData.saveMyStyle(Logo.this, MyStyle.DEFAULT_STYLE);
            }
        }

        // Intents are started in list order, so the main screen is launched first and the others
        // after it.
        List<Intent> intentList = new ArrayList<Intent>();
        Intent mainIntent = getMainIntent();
        intentList.add(mainIntent);
        
        if(ApplicationConfig.isShowNewsNavigationActivity && isFirstVersionNameChanged){
            Intent newsNavactivityIntent = new Intent(this, NewhandNavigationActivity.class);
            intentList.add(newsNavactivityIntent);
        }
        
        Intent pushIntent = getPushNotificationIntent();
        
        if (pushIntent != null) {
            intentList.add(pushIntent);
        }
        
        // A bundle with "login" adds LoginActivity only when checkNeedLogin agrees; any other
        // parsed bundle is passed to the main screen as extras.
        Bundle bundle = parseProtocal();
        if (bundle != null) {
            if (bundle.containsKey("login")) {
                if (checkNeedLogin(bundle.getString("username"))) {
                    Intent login = new Intent(this, LoginActivity.class);
                    login.putExtras(bundle);
                    intentList.add(login);
                }
            } else {
                mainIntent.putExtras(bundle);
            }
        }
        
        startActivities(intentList);
        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
        // Finishing keeps the launch screen out of the back stack.
        finish();
    }

    
    /**
     * Sends the version plus display, OS, hardware and network parameters as one encoded string.
     */
    private void statisticDeviceInfo(String versionName){
        List<NameValuePair> deviceInfoList = new ArrayList<NameValuePair>();
        NameValuePair version = new BasicNameValuePair("version", versionName);
        deviceInfoList.add(version);
        deviceInfoList.addAll(DeviceUtil.getDisplayParams(getApplicationContext()));
        deviceInfoList.addAll(DeviceUtil.getOSParams(getApplicationContext()));
        deviceInfoList.addAll(DeviceUtil.getHardwareParams(getApplicationContext()));
        deviceInfoList.addAll(DeviceUtil.getNetworkParams(getApplicationContext()));
        StatWrapper.onGetDeviceInfo(getApplicationContext(), NetUtil.encodeParams(deviceInfoList));
    }
    
    private void statisticAppInstall(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // "true" when a previous version name was saved, i.e. an update rather than a fresh
        // install.
        NameValuePair isUpdate = new BasicNameValuePair("isUpdate", (TextUtils.isEmpty(oldVersion) ? "false" : "true"));
        params.add(isUpdate);
        StatWrapper.onAppInstall(getApplicationContext(), NetUtil.encodeParams(params));
    }
    
    /**
     * Only ACTION_VIEW intents with a URI and non-empty scheme are parsed; "goethe" and
     * "mobilelib" are handled, other schemes return null.
     */
    private Bundle parseProtocal() {
        Bundle bundle = null;
        String action = getIntent().getAction();
        if (action != null && action.equals(Intent.ACTION_VIEW)) {
            Uri uri = getIntent().getData();
            if (uri == null)
                return bundle;
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme))
                return bundle;
            
            if ("goethe".equals(scheme)) {
                bundle = parseGeotheProtocal(uri);
            } else if (!StringUtil.isEmpty(scheme) && "mobilelib".equals(scheme)) {
                bundle = parseMobilelibProtocal(uri);
            }
        }
        return bundle;
    }
    
    private Bundle parseGeotheProtocal(Uri uri) {
        Bundle bundle = new Bundle();
        String url = uri.toString();
        int ind = url.indexOf("goethe://");
        if (ind > -1 && url.length() > ind + 9) {
            String isbn = url.substring(ind + 9);
            bundle.putString("CaptureIsbn", isbn);
        }
        return bundle;
    }

    /**
     * For each "login" path segment, every query parameter is copied as a string extra and the
     * "login" flag is set; without that segment the bundle stays empty.
     */
    private Bundle parseMobilelibProtocal(Uri uri) {
        Bundle bundle = new Bundle();
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments == null)
            return bundle;
        
        for (String path : pathSegments) {
            if (path.equals("login")) {
                List<NameValuePair> params = NetUtil.parseParams(uri.getQuery());
                for (NameValuePair param : params) {
                    bundle.putString(param.getName(), param.getValue());
                }
                bundle.putBoolean("login", true);
            }
        }
        return bundle;
    }
    
    /**
     * Login is needed when the link has no username, the app is in guest mode, or the link names a
     * different user than the saved one.
     */
    private boolean checkNeedLogin(String username) {
        return TextUtils.isEmpty(username)
               || SaveLoginInfo.getMode(getApplicationContext()) == SaveLoginInfo.UNLOGIN
               || !username.equals(SaveLoginInfo.getUsername(getApplicationContext()));
    }
            
    /**
     * Only intents marked "isFromPush" produce a screen: custom messages go to the message loader,
     * others to a notification view with the title and message.
     */
    protected Intent getPushNotificationIntent() {
        Intent intentMsg = null;
        if (getIntent().getBooleanExtra("isFromPush", false)){
            if(getIntent().getBooleanExtra("isCustomMessage", false)){
                intentMsg = getPushMessageIntent();
            }else {
                String title = getIntent().getStringExtra("title");
                String message = getIntent().getStringExtra("message");
                intentMsg = new Intent(this, PushNotificationActivity.class);
                intentMsg.putExtra("title", title);
                intentMsg.putExtra("message", message);
            }
        }
        return intentMsg;
    }
    
    protected Intent getPushMessageIntent(){
        MessageProfile msg = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
        Intent intentMsg = new Intent(this, LoadingMessageBodyDlg.class);
        // Starts the message loader in a new task.
        intentMsg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMsg.putExtra("pushMessage", msg);
        return intentMsg;
    }

    protected Intent getMainIntent() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        return mainIntent;
    }

    /**
     * Starts each intent one by one in list order; a null list starts nothing.
     */
    public void startActivities(List<Intent> intents){
        if(intents != null){
            for(Intent intent : intents){
                startActivity(intent);
            }
        }
    }
}
