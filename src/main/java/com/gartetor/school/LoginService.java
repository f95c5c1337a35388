/*
 * A bound service that tries to keep a saved account logged in as the network comes and goes, and
 * lets activities ask whether a login is needed. A connectivity receiver, registered in onCreate
 * and removed in onDestroy, retries a background login when the saved mode is offline and the
 * network returns, and moves between online and offline-with-cookie modes. loginBackground finds
 * the saved school and its area through local SQLite DAOs and passes the credentials to
 * LoginHelper, waiting for a school update to finish if that data is not there yet. The isTryLogin
 * and isLoginError flags, shared by the receiver, the binder and the listener manager, block
 * parallel attempts and cause a retry after a failure.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.webkit.CookieManager;

import com.gartetor.ApplicationConfig;
import com.gartetor.R;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.LoginActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;

public class LoginService extends Service
{
    public static final String ACTION = LoginService.class.getName();
    private LoginServiceBinder binder;
    private LoginHelper lgHelper;
    /**
     * True while a background login is running. loginBackground sets it; finish, error, a
     * dismissed info dialog, or an attempt that cannot start clears it.
     */
    private boolean isTryLogin;
    private Context mContext;
    /**
     * Set when a login attempt failed, so that the next checkNeedLogin in offline mode retries and
     * clears it.
     */
    protected boolean isLoginError;
    private ConnectionChangeReceiver mNetwrokReceiver;
    private SqliteSchoolsDao schoolsDao;
    private SqliteAreaDao areaDao;
    
    /**
     * Each override updates the service's flags first and then passes the event to registered
     * listeners through the superclass; the dismiss callback only updates the flags and is not
     * passed on.
     */
    private LoginStateListenerManager loginStateListenerManager = new LoginStateListenerManager(){

        @Override
        public void loginStart(int accountId)
        {
            super.loginStart(accountId);
        }

        @Override
        public void loginFinish(int accountId)
        {
            isTryLogin = false;
            super.loginFinish(accountId);
        }

        @Override
        public void loginError(int accountId, String msg)
        {
            ToastManager.showTextToast(mContext,
                    "登录失败:" + msg);
            isTryLogin = false;
            isLoginError = true;
            super.loginError(accountId,
                    msg);
        }

        @Override
        public void onCompeleteInfoDialogDismiss(int accountId)
        {
            // Dismissing the info dialog during an attempt ends the attempt and marks it failed,
            // so checkNeedLogin will retry.
            if (isTryLogin)
            {
                isTryLogin = false;
                isLoginError = true;
            }
        }
    };
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Every client gets the same binder, created in onCreate.
        return binder;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        mContext = this;
        
        // areaDao is not set here; loginBackground gets it on first use.
        schoolsDao = SqliteSchoolsDao.getInstance(mContext.getApplicationContext());               
        binder = new LoginServiceBinder();        
        registerNetworkReceiver();        
    }
    
    @Override
    public void onDestroy()
    {        
        // Matches the registration in onCreate.
        unRegisterNetworkReceiver();
        super.onDestroy();
    }
    
    /**
     * Does nothing unless the network is up, no attempt is running and the saved mode is offline.
     * The helper is fetched and the listener manager added to it once, on the first attempt. If
     * the saved school or its area is missing locally and a school update is loading, the login
     * waits for that update to finish; otherwise the attempt is dropped and isTryLogin cleared so
     * a later call can try again.
     */
    private void loginBackground(final Context context)
    {
        if (!NetUtil.checkNetwork(context))
        {
            ToastManager.showNoNetWorkMessage(context);
            return;
        }
        else
        {
            if (!isTryLogin && SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE)
            {
                // Set before any lookup, so calls from the receiver or the binder that arrive
                // meanwhile are skipped.
                isTryLogin = true;
                if (lgHelper == null)
                {
                    lgHelper = LoginHelper.getInstance();
                    lgHelper.addLoginStateListener(loginStateListenerManager);
                }
                if (areaDao == null)
                {
                    areaDao = SqliteAreaDao.getInstance(context.getApplicationContext());
                }
                SchoolInfo schoolInfo = schoolsDao.get(SaveLoginInfo.getSchoolId(context));

                if (schoolInfo != null)
                {
                    AreaInfo areaInfo = areaDao.get(schoolInfo.getAreaId());
                    if (areaInfo != null)
                    {
                        lgHelper.startLogin(SaveLoginInfo.getUsername(context),
                                SaveLoginInfo.getPassword(context),
                                schoolInfo,
                                areaInfo,
                                context);
                        // isTryLogin stays true here; the listener manager clears it on finish or
                        // error.
                        return;
                    }
                }

                final UpdateSchoolManager updateSchoolManager = UpdateSchoolManager.getInstance(context);
                if (updateSchoolManager.isLoadingOnline())
                {
                    // The school and area are looked up again when the update finishes; if either
                    // is still missing, the attempt ends.
                    updateSchoolManager.setListener(new UpdateSchoolManager.UpdateSchoolListener()
                    {

                        @Override
                        public void onUpdateComplete()
                        {
                            SchoolInfo schoolInfo = schoolsDao.get(SaveLoginInfo.getSchoolId(context));
                            if (schoolInfo != null)
                            {
                                AreaInfo areaInfo = areaDao.get(schoolInfo.getAreaId());
                                if (areaInfo != null)
                                {
                                    lgHelper.startLogin(SaveLoginInfo.getUsername(context),
                                            SaveLoginInfo.getPassword(context),
                                            schoolInfo,
                                            areaInfo,
                                            context);
                                    return;
                                }
                            }
                            isTryLogin = false;
                        }

                    });
                }
                else
                {
                    // No update is loading, so there is nothing to wait for.
                    isTryLogin = false;
                }
            }
        }
    }
    
    private void registerNetworkReceiver()
    {
        // Listens for the platform's connectivity change broadcast.
        IntentFilter filter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        mNetwrokReceiver = new ConnectionChangeReceiver();
        mContext.registerReceiver(mNetwrokReceiver, filter);
    }
    
    private void unRegisterNetworkReceiver()
    {
        mContext.unregisterReceiver(mNetwrokReceiver);
    }
    
    private class ConnectionChangeReceiver extends BroadcastReceiver
    {
        private final String TAG = ConnectionChangeReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetworkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // network is availiable
            if ((mobNetworkInfo != null && mobNetworkInfo.isConnected())
                    || (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()))
            {
                
                // When connected, an offline account starts a background login, while an account
                // that is offline with a cookie is just marked online again.
                if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE)
                {
                    Log.i(TAG, "net work is connected, relogin");
                    loginBackground(context);
                }
                else if(SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE_HASCOOKIE)
                {
                    SaveLoginInfo.saveMode(context, SaveLoginInfo.LOGIN_ONLINE);
                }
            }
            else if((mobNetworkInfo != null && !mobNetworkInfo.isConnected()) && (wifiNetworkInfo != null && !wifiNetworkInfo.isConnected()))
            {
                // This branch runs only when both network infos exist and neither is connected; if
                // either is null, neither branch runs. An online session that has cookies moves to
                // offline-with-cookie mode, which the connect branch turns back into online.
                if(SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_ONLINE && isLocalHasCookie())
                {
                    Log.i(TAG, "net work is disconnected, set mode as off line");
                    ToastManager.showTextToast(context, R.string.message_no_network);
                    SaveLoginInfo.saveMode(context, SaveLoginInfo.LOGIN_OFFLINE_HASCOOKIE);
                }
            }
        }
        
        private boolean isLocalHasCookie()
        {
            // Any cookie held by the WebView CookieManager counts, whatever site it belongs to.
            return CookieManager.getInstance().hasCookies();
        }
    }
    
    /**
     * Entry point for bound clients. The shorter checkNeedLogin overloads fill in showMsg true and
     * a request code of Integer.MIN_VALUE, which means the login screen is started without asking
     * for a result.
     */
    public class LoginServiceBinder extends Binder
    {

        public boolean checkNeedLogin(Context context)
        {
            return this.checkNeedLogin(context,
                    true);
        }
        
        public boolean checkNeedLogin(final Context context, int requestCode)
        {
            return this.checkNeedLogin(context,
                    true,
                    requestCode);
        }
        
        public boolean checkNeedLogin(Context context, boolean showMsg)
        {
            return checkNeedLogin(context,
                    showMsg,
                    Integer.MIN_VALUE);
        }
        
        /**
         * Returns true in the never-logged-in and offline modes and false otherwise. Never logged
         * in: a dialog asks the user to log in, and "yes" opens school selection when no saved
         * school is found locally (school id -1 or not in the DAO), or else the login screen, each
         * through the configured action if one is set. Offline: shows a toast if showMsg is set,
         * and starts a background login unless one is already running. The context must be an
         * Activity for the casts below.
         */
        public boolean checkNeedLogin(final Context context, boolean showMsg, final int requestCode)
        {
            boolean needLogin = true;
            if (SaveLoginInfo.getMode(context) == SaveLoginInfo.UNLOGIN)
            {
                    new CustomerDialog(context).setMessage(R.string.please_login_msg)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                            {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    Intent intent = new Intent();
                                    int schoolId = SaveLoginInfo.getSchoolId(context);
                                    SchoolInfo schoolInfo = null;
                                    if (schoolId != -1)
                                    {
                                        SqliteSchoolsDao schoolsDao = SqliteSchoolsDao.getInstance(context);
                                        schoolInfo = schoolsDao.get(schoolId);
                                    }

                                    if (schoolInfo == null)
                                    {
                                        if (ApplicationConfig.SelectSchoolAction != null)
                                        {
                                            intent.setAction(ApplicationConfig.SelectSchoolAction);
                                        }
                                        else
                                        {
                                            intent.setClass(context,
                                                    SchoolDistrictActivity.class);
                                        }
                                    }
                                    else
                                    {
                                        if (ApplicationConfig.LoginAction != null)
                                        {
                                            intent.setAction(ApplicationConfig.LoginAction);
                                        }
                                        else
                                        {
                                            intent.setClass(context,
                                                    LoginActivity.class);
                                        }
                                    }
                                    // Integer.MIN_VALUE is the "no result" marker, so any real
                                    // request code uses startActivityForResult.
                                    if (requestCode > Integer.MIN_VALUE)
                                    {
                                        ((Activity) context).startActivityForResult(intent,
                                                requestCode);
                                    }
                                    else
                                    {
                                        context.startActivity(intent);
                                    }
                                    ((Activity) context).overridePendingTransition(R.anim.slide_in_bottom,
                                            R.anim.hold);
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
            }
            else if (SaveLoginInfo.getMode(context) == SaveLoginInfo.LOGIN_OFFLINE)
            {
                if (isTryLogin)
                {
                    if (showMsg)
                    {
                        ToastManager.showTextToast(context,
                                R.string.message_logging);
                    }
                }
                else if (isLoginError)
                {
                    if (showMsg)
                    {
                        ToastManager.showTextToast(context,
                                R.string.message_relogging);
                    }
                    // Cleared before the retry, so a second failure sets it again.
                    isLoginError = false;
                    loginBackground(context);
                }
                else
                {
                    loginBackground(context);
                }

            }
            else
            {
                needLogin = false;
            }
            return needLogin;
        }
        
        public void addLogoinStateListener(LoginStateListener loginStateListener)
        {
            loginStateListenerManager.addListener(loginStateListener);
        }
        
        public void removeLoginStateListener(LoginStateListener loginStateListener)
        {
            loginStateListenerManager.removeListener(loginStateListener);
        }
        
        public void setLoginAction(String action)
        {
            // Writes a static config value, so every later login prompt in the process uses it,
            // not only this binder's prompts.
            ApplicationConfig.LoginAction = action;
        }
    }
    
    
}
