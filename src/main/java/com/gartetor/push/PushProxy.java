/*
 * Singleton that connects the push library to the app: initPushService registers this object as
 * the push listener, binds when the user has accepted push, and reports the device token to the
 * server through addClient. Bind callbacks store a changed token and report it again. Notification
 * clicks are parsed from their custom JSON and go to the registered MessageReceivedListener, are
 * ignored, or become an app launch. Server register and cancel results are kept in preferences,
 * where the check methods compare them with 1.
 */
package com.gartetor.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.push.PushConfig;
import com.elnoren.other.util.ConstantModule;
import com.gartetor.WebInterfaces;
import com.gartetor.logic.VisitNetForResultTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.Utils;
import com.qq.xg.PushActionListener;
import com.qq.xg.PushMessageManager;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProxy implements PushActionListener {
	
	/**
	 * Keys of the custom payload; pushMessage writes them and onNotifactionClicked reads them, so
	 * both sides must use the same strings.
	 */
	private static final String MSG_TYPE = "customPushMsgType";
	private static final String CUSTOM_MSG = "customPushMsg";
	/**
	 * Type 1 sends a click to the listener, type 2 is swallowed, and any other value falls back to
	 * opening the app.
	 */
	private static final int MSG_TYPE_TXT = 1;
	private static final int MSG_TYPE_CMD = 2;
	private static PushProxy instance = new PushProxy();
	/**
	 * Set only by initPushService while PushConfig.OPEN_PUSH is true; while it is null,
	 * openPushMessage and onMessageReceived do nothing.
	 */
	private MessageReceivedListener messageReceivedListener;
	
	private PushProxy() {}
	
	public static PushProxy getInstance() {
		return instance;
	}
	
	/**
	 * 消息推送没打开情况下不执行任何操作
	 * 消息推送打开情况下，如果选择接收，则进行绑定和统计token
	 * @param context
	 * @param messageReceivedListener
	 */
	public void initPushService(Context context, MessageReceivedListener messageReceivedListener){
		if (PushConfig.OPEN_PUSH){
			this.messageReceivedListener = messageReceivedListener;
			//注册推送回调
			PushMessageManager pushMessageManager = PushMessageManager.getInstance();
			pushMessageManager.setListener(this);
			
			// With this flag false the listener is still registered, but there is no bind and no
			// server report.
			boolean isAccecptPush = PushSharedPreferences.getBoolean(context, "accept_push_msg");
			if (isAccecptPush){//如果接收推送消息，再进行绑定和统计
				String token = PushSharedPreferences.getString(context, "token");
				bind(context);//先绑定，已有token时直接统计，否则在绑定回调里统计
				if(!TextUtils.isEmpty(token)) {
					addClient(context);
				}
			}
		}
	}
	
	public void pushMessage(Context context, String title, String content, String customContent) {
        XGLocalMessage message = new XGLocalMessage();
        message.setTitle(title);
        message.setContent(content);
        
        HashMap<String, Object> customMsgMap = new HashMap<String, Object>();
        // Tags the notification as text, so a click whose custom content carries these keys is
        // routed to the listener with the CUSTOM_MSG value.
        customMsgMap.put(MSG_TYPE, MSG_TYPE_TXT);
        customMsgMap.put(CUSTOM_MSG, customContent);
        message.setCustomContent(customMsgMap);
        XGPushManager.addLocalNotification(context, message);
	}
	
	/**
	 * 绑定推送服务
	 * @param context
	 */
	public void bind(Context context) {
		PushMessageManager.getInstance().bind(context);
	}
	
	/**
	 * 解除绑定推送服务
	 * @param context
	 */
	public void unbind(Context context) {
		PushMessageManager.getInstance().unbind(context);
	}
	
	@Override
	public void onBindSuccess(Context context, String token) {
		String oldToken = PushSharedPreferences.getString(context, "token");
		// Only a new token is saved and reported; a rebind that returns the same stored token,
		// e.g. "abc" again, causes no server call.
		if(!oldToken.equals(token)) {
			PushSharedPreferences.saveData(context, token);
			// addClient reads the token back from preferences under "token", so it runs only after
			// the save.
			addClient(context);
		}
	}
	
	/**
	 * A failed bind is ignored; any stored token stays and no retry happens here.
	 */
	@Override
	public void onBindFaild(Context context, int errorCode) {
		
	}
	
	@Override
	public void onNotifactionClicked(Context context, String title,
			String message, String customerMessage) {
		// An empty payload, invalid JSON, or a type other than 1 or 2 ends in
		// openPushNotification; optInt gives 0 for a missing type, so {"customPushMsg":"x"} opens
		// the app.
		if (!TextUtils.isEmpty(customerMessage)) {
			try {
				JSONObject jobj = new JSONObject(customerMessage);
				int msgType = jobj.optInt(MSG_TYPE);
				if (msgType == MSG_TYPE_TXT) {
					String customMessageContent = jobj.optString(CUSTOM_MSG);
					openPushMessage(context, title, message, customMessageContent);
					return;
				} else if (msgType == MSG_TYPE_CMD) {
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		openPushNotification(context, title, message);
	}
	
	/**
	 * 当通知栏消息被点击后，打开推送弹出界面或打开应用，打开应用时带上参数isFromPush
	 * @param context
	 * @param title
	 * @param message
	 */
	private void openPushNotification(Context context, String title, String message) {
		ActivityManager.RunningTaskInfo taskInfo = Utils.getAppTaskInfo(context, ConstantModule.packageName);
		Intent intentApp = new Intent();
		// A running task whose base activity is the main activity means the app is already open:
		// its top activity is brought forward and a dialog with the message is shown.
		if (taskInfo != null && taskInfo.topActivity != null 
				&& taskInfo.baseActivity.getClassName().equals(PushConfig.APP_MAIN_ACTIVITY)) {
			intentApp.setAction(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
			intentApp.setPackage(ConstantModule.packageName);
			intentApp.setComponent(taskInfo.topActivity);
			intentApp.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			Intent intentDlg = new Intent(context, PushNotificationActivity.class);
			intentDlg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentDlg.putExtra("title", title);
			intentDlg.putExtra("message", message);
			// The app intent comes first so that the dialog activity starts after it and appears
			// above it.
			startActivities(context, new Intent[]{intentApp, intentDlg});
		} else {
			// Otherwise the launcher activity is started fresh, carrying isFromPush, title and
			// message as extras.
			intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentApp.setAction(Intent.ACTION_MAIN);
			intentApp.addCategory(Intent.CATEGORY_LAUNCHER);
			intentApp.setPackage(ConstantModule.packageName);
			intentApp.putExtra("isFromPush", true);
			intentApp.putExtra("title", title);
			intentApp.putExtra("message", message);
			context.startActivity(intentApp);
		}
	}
	
	private void openPushMessage(Context context, String title, String message, String customMessage) {
		if(messageReceivedListener != null) {
			messageReceivedListener.onMessageOpened(context, title, message, customMessage);
		}
	}
	
	@Override
	public void onMessageReceived(Context context, String customMessage) {
		if(messageReceivedListener != null) {
			messageReceivedListener.onMessageReceived(context, customMessage);
		}
	}
	
	/**
	 * 依次启动各个Intent
	 * @param context
	 * @param intents
	 */
	public void startActivities(Context context, Intent[] intents) {
		// A null array is ignored; the intents start one by one in array order.
		if (intents != null) {
			for (Intent intent : intents) {
				context.startActivity(intent);
			}
		}
	}
	
	//统计token
	public void addClient(Context context) {
		String token = PushSharedPreferences.getString(context, "token");
		// With no stored token there is nothing to report, so no request is made.
		if (!TextUtils.isEmpty(token)) {
			VisitNetForResultTask task = new VisitNetForResultTask();
			task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
				@Override
				public void onPostExecute(Object t) {
					// The task result is cast to Integer and stored; checkAddClientSuccess counts
					// 1 as success.
					int result = (Integer) t;
					PushSharedPreferences.saveInt(context, "add_client_state", result);
				}
			});
			int areaId = SaveLoginInfo.getAreaId(context);
			int schoolId = SaveLoginInfo.getSchoolId(context);
			String username = SaveLoginInfo.getUsername(context);
			task.execute(WebInterfaces.getPushAddClientUrl(areaId, schoolId, username, token));
		}
	}
	
	/**
	 * Unlike addClient, this sends the cancel request even when the stored token is empty.
	 */
	public void cancelClient(Context context){
		VisitNetForResultTask task = new VisitNetForResultTask();
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object t) {
				int result = (Integer) t;
				PushSharedPreferences.saveInt(context, "cancel_client_state", result);
			}
		});
		String token = PushSharedPreferences.getString(context, "token");
		int areaId = SaveLoginInfo.getAreaId(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String username = SaveLoginInfo.getUsername(context);
		task.execute(WebInterfaces.getPushCancelClientUrl(areaId, schoolId, username, token));
	}
	
	public void cancelClient(Context context, final AsyncTaskListener listener){
		VisitNetForResultTask task = new VisitNetForResultTask();
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onPostExecute(Object t) {
				int result = (Integer) t;
				PushSharedPreferences.saveInt(context, "cancel_client_state", result);
				// The state is stored before the caller's listener runs, so
				// checkCancelClientSuccess already sees the new value inside that callback.
				listener.onPostExecute(t);
			}
		});
		String token = PushSharedPreferences.getString(context, "token");
		int areaId = SaveLoginInfo.getAreaId(context);
		int schoolId = SaveLoginInfo.getSchoolId(context);
		String username = SaveLoginInfo.getUsername(context);
		task.execute(WebInterfaces.getPushCancelClientUrl(areaId, schoolId, username, token));
	}
	
	/**
	 * Reads only the last stored result; before any report, the outcome depends on the default
	 * that getInt returns.
	 */
	public boolean checkAddClientSuccess(Context context) {
		return PushSharedPreferences.getInt(context, "add_client_state") == 1;
	}
	
	public boolean checkCancelClientSuccess(Context context){
		return PushSharedPreferences.getInt(context, "cancel_client_state") == 1;
	}

}
