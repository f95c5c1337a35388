/*
 * Drives a school-account login against web services and keeps the local app-collection table and
 * profile data in line with the server. startLogin stores the area, school and credentials in
 * shared fields and starts a LoginThread. That thread fetches a key, sends the RSA-encrypted
 * password, saves the returned profile through SaveLoginInfo, and reports progress as messages to
 * LoginHandler. LoginHandler runs on the Looper the singleton was created on, so it forwards
 * results to the registered listeners and broadcasts on that thread. A result code of 2 opens a
 * dialog to complete phone and email, whose submit path starts a new login. GetWebAppThread
 * separately downloads the bound apps and merges them into the collections table.
 */
package com.gartetor.school;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.R;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.dao.SqliteRssActionHistoryDao;
import com.gartetor.document.ClassBridge;
import com.gartetor.document.LoginResultInfo;
import com.gartetor.document.RssCollectionsInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.scholarship.widget.CompleteEmailDialog;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.task.RunInBackgroundTask;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.RegexUtils;
import com.gartetor.util.SecurityUtils;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.CustomerDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;

public class LoginHelper implements DialogInterface.OnDismissListener{
	private final String TAG = LoginHelper.class.getSimpleName();
	
	/**
	 * Broadcast action sent after each login attempt, with a boolean KEY_LOGIN_STATUS extra that
	 * is true on success and false on error.
	 */
	public static final String ACTION_BR_LOGIN_COMPLETED = "action_br_login_completed";
	public static final String KEY_LOGIN_STATUS = "login_status";
	
	private static LoginHelper instance;
	private LoginStateListenerManager stateListenerManager;
	
	/**
	 * The handler is created with the no-argument Handler constructor, so it binds to the Looper
	 * of whichever thread first calls getInstance; worker threads post to it so that listeners and
	 * dialogs are touched there.
	 */
	private Handler handler;
	private Thread loginThread;
	private GetWebAppThread getWebAppThread;
	private int areaId;
	private int schoolId;
	private String username;
	private String password;
	/**
	 * Holds the most recent info-completion dialog, which the retry button of the completion error
	 * dialog shows again.
	 */
	private Dialog dlg;	
	private Button btnSendCheckCode;
	private TextView tvSendedCheckCode;
	/**
	 * Context from the latest startLogin call; LoginHandler uses it to send the login-completed
	 * broadcasts.
	 */
	private Context mContext;
	
	private LoginHelper() {
		stateListenerManager = new LoginStateListenerManager();
		handler = new LoginHandler();
	}
	
	public synchronized static LoginHelper getInstance() {
		if (instance == null) {
			instance = new LoginHelper();
		}
		return instance;
	}
	
	public void addLoginStateListener(LoginStateListener listener) {
		stateListenerManager.addListener(listener);
	}
	
	public void removeLoginStateListener(LoginStateListener listener) {
		stateListenerManager.removeListener(listener);
	}
	
	/**
	 * On a null area or school, shows a toast saying the backend is updating its data and returns
	 * without touching any state.
	 */
	public void startLogin(String customUserName, String customUserPw, SchoolInfo schoolInfo, AreaInfo areaInfo, Context context) {
		mContext = context;
		if (areaInfo == null || schoolInfo == null) {
			ToastManager.showTextToast(context, "后台正在更新数据，请稍后再试");
			return;
		}
		
		// LoginThread reads these fields when it builds its request, so they are set before the
		// thread starts.
		areaId = areaInfo.getId();		
		schoolId = schoolInfo.getId();		
		username = customUserName;
		password = customUserPw;
		WebInterfaces.resetInterfaces(areaInfo);
		
		// A new LoginThread starts only when none is running, so repeated taps do not send
		// parallel logins.
		if (loginThread == null || !loginThread.isAlive()) {
			L.i(TAG, "try logining");
			loginThread = new LoginThread(context);
			loginThread.start();
		}
	}
	
	/**
	 * Replaces the stored full-size avatar file with the bitmap and records the URL only if the
	 * JPEG write succeeds, so a failed write leaves the old URL in place.
	 */
	public void saveAvatar(Context context, String avatarUrl, Bitmap bitmap) {
		if (avatarUrl != null && bitmap != null) {
			File oldAvatarFile = new File(SaveLoginInfo.getAvatarPathUTF8Encode(context));
			if (oldAvatarFile != null && oldAvatarFile.exists() && oldAvatarFile.isFile()) {
				oldAvatarFile.delete();
			}
			if (saveJPEGToSD(context, bitmap, oldAvatarFile)){
				SaveLoginInfo.saveAvatarUrl(context, avatarUrl);
			}	
		}
	}
	
	public void saveMiniAvatar(Context context, String miniAvatarUrl, Bitmap bitmap) {
		if (miniAvatarUrl != null && bitmap != null) {
			File oldAvatarFile = new File(SaveLoginInfo.getMiniAvatarPathUTF8Encode(context));
			if (oldAvatarFile != null && oldAvatarFile.exists() && oldAvatarFile.isFile()) {
				oldAvatarFile.delete();
			}
			if (saveJPEGToSD(context, bitmap, oldAvatarFile)){
				SaveLoginInfo.saveMiniAvatarUrl(context, miniAvatarUrl);
			}	
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 80 and then asks the media scanner to index the file;
	 * any exception is printed and reported as false.
	 */
	public boolean saveJPEGToSD(Context context, Bitmap bitmap, File avatarFile) {
		boolean isSaveSuccess = false;
		if (bitmap != null && avatarFile != null) {  
			try {  
	            FileOutputStream fos = new FileOutputStream(avatarFile);  
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);  
	            fos.flush();  
	            fos.close();
				refreshGallery(context, avatarFile);
				isSaveSuccess = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSaveSuccess;
	}
	
	/**
	 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for the file URI so that gallery apps pick up the new
	 * image.
	 */
	private void refreshGallery(Context context, File file) {
		Uri uri = Uri.fromFile(file);  
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE , uri);
        context.sendBroadcast(intent);
	}
	
	public void getWebAppString(int areaId, int schoolId, String username, Context context){
		// Starts a new fetch when there is no thread, the last one has finished, or the school or
		// user differs; the superseded thread is marked canceled so that its result is ignored.
		if (getWebAppThread == null || !getWebAppThread.isAlive() 
				|| getWebAppThread.getSchoolId() != schoolId || !getWebAppThread.getUsername().equals(username)) {
			if (getWebAppThread != null) {
				getWebAppThread.setCanceled(true);
			}
			getWebAppThread = new GetWebAppThread(areaId, schoolId, username, context);
			getWebAppThread.start();
		}
	}
	
	/**
	 * Downloads the apps bound to one area, school and user and merges them into the local
	 * collections, posting WEB_APP_OK only when something changed.
	 */
	class GetWebAppThread extends Thread {
		private boolean canceled;
		private int areaId;
		private int schoolId;
		private String username;
		private Context mContext;
		
		public GetWebAppThread(int areaId, int schoolId, String username, Context context) {
			this.areaId = areaId;
			this.schoolId = schoolId;
			this.username = username;
			mContext = context;
		}
		
		public void run() {
			String url;
			String version = "";
			try {
				version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {					
				e.printStackTrace();
			}
			// A non-empty ProductConfig.version overrides the installed versionName; if the
			// package lookup fails and no override exists, an empty version is sent.
			if (!StringUtil.isEmpty(ProductConfig.version)) {
				version = ProductConfig.version;
			}
			
			// If UTF-8 encoding fails, the raw username is put into the URL.
			String userName = username;
			try {
				userName = URLEncoder.encode(username, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Chooses the customization URL template only when a client type is configured; both
			// templates also carry the screen densityDpi.
			if (StringUtil.isEmpty(ProductConfig.clientType)) {
				url = String.format(WebInterfaces.GET_BOUND_APPS, ProductConfig.productId, areaId, schoolId, 
						userName, version, DisplayUtil.getDisplayMetrics(mContext.getApplicationContext()).densityDpi);
			} else {
				url = String.format(WebInterfaces.GET_BOUND_APPS_COUSTOMIZATION, ProductConfig.productId, 
						areaId, schoolId, userName, version, ProductConfig.clientType, 
						DisplayUtil.getDisplayMetrics(mContext.getApplicationContext()).densityDpi);
			}
			String webAppString = NetUtil.getString(url);		
			
			int result;		
			List<WebAppInfo> webApps = new ArrayList<WebAppInfo>();
			List<AccountInfo> accounts = new ArrayList<AccountInfo>();			
			result = JsonParser.getWebAppsAndAccounts(webAppString, webApps, accounts);
			
			
			// Checking canceled before the merge keeps a superseded fetch from writing stale apps
			// into the database.
			if (result == 1 && !canceled && checkWebAppsChanged(schoolId, username, webApps, mContext)) {			
				handler.obtainMessage(LoginHandler.WEB_APP_OK).sendToTarget();
			} 
		}
		
		public boolean isCanceled() {
			return canceled;
		}
		
		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}
		
		public int getSchoolId() {
			return schoolId;
		}
		
		public String getUsername() {
			return username;
		}
	}
	
	/**
	 * Runs one login attempt; any exception thrown by login is turned into a LOGIN_ERROR message
	 * carrying the generic error text.
	 */
	class LoginThread extends Thread {
		private Context mContext;
		
		public LoginThread(Context context) {
			mContext = context;
		}
		
		public void run() {
			try {
				login();
			}catch(Exception e) {
				e.printStackTrace();
				handler.obtainMessage(LoginHandler.LOGIN_ERROR, mContext.getString(R.string.login_error)).sendToTarget();
			}
		}
		
		/**
		 * Returns true on success or when the completion dialog is requested, and false otherwise;
		 * callers see the outcome only through handler messages.
		 */
		private boolean login() throws Exception {
			handler.obtainMessage(LoginHandler.LOGIN_BEGIN).sendToTarget();			
			String logKeyUrl = WebInterfaces.LOGIN_KEY;
			String key = JsonParser.getLoginKey(logKeyUrl);
			
			String url;
			String userName = NetUtil.encodeParamter(username);	
			String pwString;
			// An empty key means the key request failed, so the password is never sent.
			if(TextUtils.isEmpty(key)){
				handler.obtainMessage(LoginHandler.LOGIN_ERROR, mContext.getString(R.string.login_error)).sendToTarget();
				return false;
			}
			else{
				// The password is RSA-encrypted with the fetched public key, Base64-encoded and
				// then parameter-encoded before it goes into the login URL.
				pwString = NetUtil.encodeParamter(SecurityUtils.encryptRSA_Base64(password, SecurityUtils.getPublicKey(key)));
				 
				url = String.format(WebInterfaces.SECURITY_LOGIN_URL, areaId, schoolId, userName, pwString);
			}
			LoginResultInfo lrs = JsonParser.getLoginResultInfo(url);
			L.i(TAG, "login result:" + lrs.getResult() + ", phone" + lrs.getPhoneNumber() + ", email" + lrs.getEmail());
			if(lrs.getResult()==1) {
				
				StatWrapper.onUserLogin(mContext);
				SaveLoginInfo.saveUserInfo(mContext, username, password, areaId,
						schoolId, lrs.getPhoneNumber(), lrs.getEmail());
				String localAvatarUrl = SaveLoginInfo.getAvatarUrl(mContext);
				String miniLocalAvatarUrl = SaveLoginInfo.getMiniAvatarUrl(mContext);
				String avatarUrl = lrs.getHeadpic();
				String miniAvatarUrl = lrs.getMinheadpic();
				// When either remote avatar URL differs from the stored one, both cached image
				// files are deleted and both new URLs saved; the images are written later through
				// saveAvatar and saveMiniAvatar.
				if (!localAvatarUrl.equals(avatarUrl) || !miniLocalAvatarUrl.equals(miniAvatarUrl)) {
					String oldAvatarPath = SaveLoginInfo.getAvatarPathUTF8Encode(mContext);
					String oldMiniAvatarPath = SaveLoginInfo.getMiniAvatarPathUTF8Encode(mContext);
					File oldAvatarFile = new File(oldAvatarPath);
					File oldMiniAvatarFile = new File(oldMiniAvatarPath);
					if (oldAvatarFile != null && oldAvatarFile.exists()) {
						oldAvatarFile.delete();
					}
					if (oldMiniAvatarFile != null && oldMiniAvatarFile.exists()) {
						oldMiniAvatarFile.delete();
					}
					SaveLoginInfo.saveAvatarUrl(mContext, avatarUrl);
					SaveLoginInfo.saveMiniAvatarUrl(mContext, miniAvatarUrl);
				}
				SaveLoginInfo.saveDepartment(mContext, lrs.getDepartment());
				SaveLoginInfo.saveName(mContext, lrs.getName());
				SaveLoginInfo.saveDepartmentEditable(mContext, lrs.isDepartmentEditable());
				SaveLoginInfo.saveEmailEditable(mContext, lrs.isEmailEditable());
				SaveLoginInfo.saveNameEditable(mContext, lrs.isNameEditable());
				SaveLoginInfo.savePhoneEditable(mContext, lrs.isPhoneEditable());
				SaveLoginInfo.saveUid(mContext, lrs.getUid());
				SaveLoginInfo.saveLoginResultStr(mContext, lrs.getStringResult());
				
				MsgWithContext cmsg = new MsgWithContext(url, mContext);
				
				handler.obtainMessage(LoginHandler.LOGIN_OK, cmsg).sendToTarget();
				return true;
			} else if (lrs.getResult() == 2) {			
				if (mContext instanceof Activity) {
					MsgWithContext cmsg = new MsgWithContext(lrs, mContext);
					handler.obtainMessage(LoginHandler.COMPLETE_INFO, cmsg).sendToTarget();
					return true;
				}
				SaveLoginInfo.saveMode(mContext, SaveLoginInfo.UNLOGIN);
				return false;				
			} else {
				// Maps the server error code: "timeout" gives the timeout text, "error" or a null
				// or empty code gives the generic text, and any other code is shown as it is.
				String errorInfo;
				if ("timeout".equals(lrs.getErrorCode())) {
					errorInfo = mContext.getString(R.string.login_timeout);
				} else if ("error".equals(lrs.getErrorCode())) {
					errorInfo = mContext.getString(R.string.login_error);
				} else {
					errorInfo = lrs.getErrorCode();
					if(errorInfo == null || errorInfo.equals("")) {
						errorInfo =mContext.getString(R.string.login_error);
					}
				}
				handler.obtainMessage(LoginHandler.LOGIN_ERROR, errorInfo).sendToTarget();
				return false;
				} 
			}
	}
	
	/**
	 * Submits phone, email and check code on a plain thread and passes the result to
	 * handleCompleteResultInfo on that same thread.
	 */
	public class StartInfoComplete implements Runnable {
		private String phoneNum;
		private String email;
		private String checkCode;
		private int accountId;
		private Context mContext;
		
		public StartInfoComplete(int accountId, String  phoneNum, String email, String checkCode, Context context) {
			this.phoneNum = phoneNum;
			this.email = email;
			this.checkCode = checkCode;
			this.accountId = accountId;
			mContext = context;
		}
		
		public void run() {
			String url = String.format(WebInterfaces.COMPLETE_PHONE_EMAIL, NetUtil.encodeParamter(checkCode), NetUtil.encodeParamter(phoneNum), NetUtil.encodeParamter(email));
			LoginResultInfo completeInfo = JsonParser.getCompleteResultInfo(url);
			// An empty phone string is stored as 0; a non-numeric one makes Long.parseLong throw
			// on this thread.
			completeInfo.setPhoneNumber(StringUtil.isEmpty(phoneNum) ? 0 : Long.parseLong(phoneNum));
			completeInfo.setEmail(email);
			handleCompleteResultInfo(accountId, completeInfo, mContext);
		}
	}

	
	/**
	 * On success, saves the completed phone and email, marks the mode online, clears name and
	 * department and makes every profile field editable, then starts a fresh LoginThread with the
	 * stored credentials.
	 */
	private void handleCompleteResultInfo(int accountId, LoginResultInfo completeinfo, Context context) {
		if (completeinfo.getResult() == 1) {
			SaveLoginInfo.saveUserInfo(context, username, password, areaId,
					schoolId, completeinfo.getPhoneNumber(), completeinfo.getEmail());
			SaveLoginInfo.saveMode(context, SaveLoginInfo.LOGIN_ONLINE);
			SaveLoginInfo.saveDepartment(context,"");
			SaveLoginInfo.saveName(context, "");
			SaveLoginInfo.saveDepartmentEditable(context, true);
			SaveLoginInfo.saveEmailEditable(context, true);
			SaveLoginInfo.saveNameEditable(context, true);
			SaveLoginInfo.savePhoneEditable(context, true);
			
			loginThread = new LoginThread(context);
			loginThread.start();
		} else {
			String errorMsg ;
			// The server code "error" is replaced by a fixed message asking the user to retry
			// completing the information; other codes are shown as they are.
			if (completeinfo.getErrorCode().equals("error")) {
				errorMsg = "完善信息出错了，请您重试";
			} else {
				errorMsg = completeinfo.getErrorCode();
			}
			MsgWithContext cmsg = new MsgWithContext(errorMsg, context);
			// 8 is LoginHandler.COMPLETE_ERROR.
			handler.obtainMessage(8, cmsg).sendToTarget();
		}

	}
	
	/**
	 * Receives every message from the worker threads; the int arguments passed to the listener
	 * manager are always 0 here.
	 */
	class LoginHandler extends Handler {
		public static final int LOGIN_OK = 0;
		public static final int LOGIN_ERROR = 1;
		public static final int LOGIN_BEGIN = 3;
		public static final int WEB_APP_OK = 4;
		public static final int COMPLETE_INFO = 5;
		public static final int WEB_APP_ERROR = 6;
		public static final int SEND_CHECK_CODE = 7;
		public static final int COMPLETE_ERROR = 8;
		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case LOGIN_OK: 		
				L.i(TAG, "login ok");
				// Message.obj carries only one object, so the context used to save the online mode
				// comes wrapped in MsgWithContext.
				MsgWithContext cmsg = (MsgWithContext)msg.obj;
				
				if (cmsg != null) {
					SaveLoginInfo.saveMode(cmsg.context, SaveLoginInfo.LOGIN_ONLINE);
				}
			
				stateListenerManager.loginFinish(0);
				
				if(mContext != null){
					Intent intent = new Intent(ACTION_BR_LOGIN_COMPLETED);
			        intent.putExtra(KEY_LOGIN_STATUS, true);
			        mContext.sendBroadcast(intent);
				}
				break;
			case LOGIN_ERROR:
				L.i(TAG, "login error:" + msg.obj.toString());
				stateListenerManager.loginError(0, (String)msg.obj);
				
				if(mContext != null){
					Intent intent = new Intent(ACTION_BR_LOGIN_COMPLETED);
			        intent.putExtra(KEY_LOGIN_STATUS, false);
			        mContext.sendBroadcast(intent);
				}
				break;
			case LOGIN_BEGIN: 
				L.i(TAG, "login LOGIN_BEGIN");
				stateListenerManager.loginStart(0);
				break;
			case WEB_APP_OK:
				stateListenerManager.updateUI(0);
				break;
			case COMPLETE_INFO: 
				L.i(TAG, "login COMPLETE_INFO");
				if (msg.obj != null) {
					MsgWithContext infoMsg = (MsgWithContext)msg.obj;
					showInfocompleteDialog((LoginResultInfo)infoMsg.getMsg(), infoMsg.getContext());
				}
				break;
			// Drives the resend countdown: each tick shows the remaining seconds and reposts
			// itself with one second less after 1000 ms, and at 0 the send button comes back;
			// starting from 60, the text counts 60 down to 1 before the button returns.
			case SEND_CHECK_CODE:
				int time = msg.arg1;
				if (time > 0){
					// The views are the ones stored by the most recently created completion
					// dialog.
					tvSendedCheckCode.setVisibility(View.VISIBLE);
					btnSendCheckCode.setVisibility(View.GONE);
					String formatString = (String) msg.obj;
					tvSendedCheckCode.setText(String.format(formatString, time));
					Message msg2 = obtainMessage(SEND_CHECK_CODE, time - 1, 0);
					msg2.obj = formatString;
					handler.sendMessageDelayed(msg2, 1000);
				}
				else{
					tvSendedCheckCode.setVisibility(View.GONE);
					btnSendCheckCode.setVisibility(View.VISIBLE);
				}
				break;
			case COMPLETE_ERROR:
				if (msg.obj != null) {
					MsgWithContext errorMsg = (MsgWithContext)msg.obj;
					showCompleteErrorDlg(errorMsg.context, (String)errorMsg.msg);
				}
				break;
			}
		}
	}
	
	/**
	 * Pairs a payload with the Context it should be handled in, because a Message has a single obj
	 * slot.
	 */
	class MsgWithContext {
		private Object msg;
		private Context context;
		
		public MsgWithContext(Object msg, Context context) {
			this.msg = msg;
			this.context = context;
		}

		public Object getMsg() {
			return msg;
		}

		public void setMsg(Object msg) {
			this.msg = msg;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}
		
		
	}
	
	// 更新rssCollectionInfo表
	// 该方法在多线程中执行,添加同步关键字
	private synchronized boolean checkWebAppsChanged(int schoolId, String username, List<WebAppInfo> webApps, Context context) {
		// Local collections of types 0 and 10 are compared with webApps by site id, and webApps is
		// emptied as apps are matched, so the caller's list is changed.
		SqliteCollectionsDao collectionsDao = SqliteCollectionsDao.getInstance(context);
		List<RssCollectionsInfo> collections;
		boolean isGuest = false;
		if (username.equals("guest")) {
			isGuest = true;
			// 得到来宾下的所有收藏
			int[] types = new int[]{0, 10};
			collections = collectionsDao.getGuestCollectionsByType(types, schoolId);
		} else {
			// 得到用户下的所有收藏
			int[] types = new int[]{0, 10};
			collections = collectionsDao.getByTypeAndOwner(types, schoolId, username);
		}
		boolean changed = false;
		
		for (int i = 0; i < collections.size(); i++) {
			RssCollectionsInfo c = collections.get(i);//c:为本地数据库原有的
			boolean has = false;
			for (int j = 0; j < webApps.size(); j++) {
				WebAppInfo app = webApps.get(j);//app:为网络端得到的某个轻应用
				
				// A match whose converted form differs from the server copy is replaced, keeping
				// the local order and setting the school and owner again.
				if (c.getSiteId().equals(app.getId())) {
					has = true;
					
					// 网络结果和数据库结果不同的时候，更改数据库的
					if (!app.equals(ClassBridge.RssCollectionsInfo2WebAppInfoForPhone(c, context))) {
						RssCollectionsInfo cNew = ClassBridge.WebAppInfo2RssCollectionsInfoForPhone(app);
						cNew.setOrder(c.getOrder());
						cNew.setSchoolId(schoolId);
						cNew.setOwner(username);
						collectionsDao.update(c, cNew);
						changed = true;
					}
					// Removing the matched app leaves only server apps with no local row once the
					// outer loop ends.
					webApps.remove(j--);
					break;
				}
				
			}
			// A local row missing from the server is removed for a signed-in user, but for the
			// guest only if its focus is 1; the delete is skipped when the action history has it
			// with action 1, yet changed is set in both cases.
			if (!has && (!isGuest || c.getFocus() == 1)) {
				boolean isCollected = checkInActionHistory(context, c.getSiteId(), null, username, 1, 0);
				if (!isCollected) {
					collectionsDao.delete(c.getSiteId(), schoolId, username);
				}
				changed = true;
			}
		}
		
		//上面说明:已经删除了数据库收藏的轻应用,依据webApp和rssCollectionInfo
		//这里说明webApps里有剩余的,说明它们是新添加的网站
		if (webApps.size() > 0) {	
			changed = true;
			// New focused apps get increasing negative orders; for example, three new apps whose
			// first and third are focused and not in history get orders -3 and -2, while the
			// unfocused one keeps its default order.
			int order = -webApps.size();
				for (WebAppInfo webApp : webApps) {
					boolean isCollected = checkInActionHistory(context, webApp.getId(), null, username, 2, 0);
					if (!isCollected) {
						RssCollectionsInfo ci = ClassBridge.WebAppInfo2RssCollectionsInfoForPhone(webApp);
						ci.setOwner(username);
						ci.setSchoolId(schoolId);
						if (webApp.getFocus() == 1) {
							ci.setOrder(order++);
						}	
						collectionsDao.insert(ci);
					}		
				}
			webApps.clear();
			return changed;		
		}
		return changed;
	}
	
	/**
	 * Asks the action-history table whether the given id, owner and action already have an entry.
	 */
	private boolean checkInActionHistory(Context context, String uuid, String rssId, String owner, int action, int isApp){
		SqliteRssActionHistoryDao rssAcitonHistoryDao = SqliteRssActionHistoryDao.getInstance(context.getApplicationContext());
		
		return rssAcitonHistoryDao.exist(uuid, rssId, owner, action, isApp);
	}
	
	/**
	 * Builds and shows the completion dialog and stores its send-code button and countdown text in
	 * the singleton fields so that LoginHandler can update them.
	 */
	private Dialog createCompleteUserInfoDialog(final Context mContext, final LoginResultInfo resultInfo, final CompleteEmailDialog.CallBack callBack) {
		CustomerDialog dlg = new CustomerDialog(mContext);
		LayoutInflater inflater = dlg.getLayoutInflater(); 
		View view = inflater.inflate(R.layout.info_complete, null);
		final EditText etPhone = (EditText) view.findViewById(R.id.info_phone);
		final EditText etMail = (EditText) view.findViewById(R.id.info_mail);
		final EditText etCheckCode = (EditText) view.findViewById(R.id.info_checkcode);
		btnSendCheckCode =(Button) view.findViewById(R.id.btnSendCheckCode);
		tvSendedCheckCode =(TextView) view.findViewById(R.id.tvSendedText);
		// A phone number the server already knows is filled in and locked; otherwise the field
		// stays editable.
		if (resultInfo.getPhoneNumber() > 0) {
			etPhone.setText(resultInfo.getPhoneNumber() + "");
			etPhone.setEnabled(false);
			etPhone.setFocusable(false);
		} else {
			etPhone.setEnabled(true);
		}
		dlg.addContentView(view);
		dlg.setCanceledOnTouchOutside(true);
		// Checks the phone, then the email, then a non-empty check code, showing the first failure
		// as a toast; the dialog closes only after all three pass and the callback runs.
		dlg.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {				
				public void onClick(DialogInterface dialog, int which) {
					String phone = etPhone.getText().toString();
					String email = etMail.getText().toString();
					String checkCode = etCheckCode.getText().toString();
					if (!RegexUtils.checkPhone(phone)){
						ToastManager.showTextToast(mContext, R.string.phone_illegal);
					}
					else if (!RegexUtils.checkEmail(email)){
						ToastManager.showTextToast(mContext, R.string.email_illegal);
					}
				    else if (TextUtils.isEmpty(checkCode)){
						ToastManager.showTextToast(mContext, R.string.please_input_checkcode);
					}
					else{
						callBack.execute(phone, email, checkCode);
						dlg.dismiss();
					}
				}
			}).setNegativeButton(R.string.cancel, null);
		
		// The send-code button calls the callback with the phone alone, which the callback reads
		// as a check-code request.
		btnSendCheckCode.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				String phone = etPhone.getText().toString();
				if (!RegexUtils.checkPhone(phone)) {
					ToastManager.showTextToast(mContext, R.string.phone_illegal);
				}
				else {
					callBack.execute(phone);
				}				
			}
		});
		
		dlg.show();
		return dlg;
	}
	/**
	 * Tells the two dialog actions apart by argument count: one argument sends a check code, and
	 * any other count is read as phone, email and check code for submission.
	 */
	private CompleteEmailDialog.CallBack createEmailInputCallBack(final LoginResultInfo resultInfo, final Context context) {
		return new CompleteEmailDialog.CallBack() {
			public void execute(Object... params) {
				 if (params.length == 1) {
					 String phoneNum = (String)params[0];
					 sendCheckCode(context, phoneNum);		
				 } else {
					 String phoneNum = (String)params[0];
					 String email = (String)params[1];
					 String checkCode = (String)params[2];
					 
					 StartInfoComplete infoComplete = new StartInfoComplete(resultInfo.getAccountId(), phoneNum, email, checkCode, context);
					 new Thread(infoComplete).start();
				}
			}
		};
	}
	

	/**
	 * The request runs in the background; its timeout is printed and ignored, and the countdown
	 * starts after one second either way.
	 */
	private void sendCheckCode(final Context context, final String phone){
		if(TextUtils.isEmpty(phone)){
			ToastManager.showTextToast(context, R.string.phone_cannot_empty);
		}
		RunInBackgroundTask task = new RunInBackgroundTask();
		task.setRunCallBack(new RunInBackgroundTask.RunCallBack() {
			public void run() {
				try {
					NetUtil.getStringAndCookie(String.format(WebInterfaces.SEND_CHECK_CODE, phone));
				} catch (ConnectTimeoutException e) {
					e.printStackTrace();
				}	
				Message msg = handler.obtainMessage(LoginHandler.SEND_CHECK_CODE, 60, 0);
				msg.obj = context.getString(R.string.check_code_sended);
				handler.sendMessageDelayed(msg, 1000);
			}
		});
		task.execute();
	}
	
	/**
	 * Shows the completion error; its retry button shows the stored completion dialog again.
	 */
	private void showCompleteErrorDlg(Context mContext, String message) {
		new CustomerDialog(mContext).setMessage(message)
			.setPositiveButton(R.string.yes, null)
			.setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dlg.show();
				}
			}).show();	
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Registered on the completion dialog, so listeners learn when it closes by any path.
		stateListenerManager.onCompeleteInfoDialogDismiss(0);
	}
	
	/**
	 * The dialog is kept in dlg so that the error dialog's retry can bring it back.
	 */
	public void showInfocompleteDialog(final LoginResultInfo result, final Context mContext) {
		dlg = createCompleteUserInfoDialog(mContext, result, createEmailInputCallBack(result, mContext));
		dlg.setOnDismissListener(this);
		dlg.show();
	}
}
