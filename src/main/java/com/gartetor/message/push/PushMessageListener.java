/*
 * Handles incoming push payloads for the message center. On arrival, the JSON payload is parsed
 * into a MessageProfile and tagged with the logged-in user's uid. It is stored through
 * MessageCenterDao, and PushProxy is then asked to post a notification that carries the raw
 * payload. When a notification is opened, the custom payload is parsed again and the app is
 * brought forward in one of two ways, depending on whether its running task has the main activity
 * at its base.
 */
package com.gartetor.message.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.other.util.ConstantModule;
import com.gartetor.messagecenter.MessageCategory;
import com.gartetor.messagecenter.MessageCenterDao;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.push.MessageReceivedListener;
import com.baidu.push.PushConfig;
import com.gartetor.push.PushProxy;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 推送消息监听器
 * 
 **/
public class PushMessageListener implements MessageReceivedListener {

	/**
	 * Only an empty payload is skipped here; a payload that fails to parse still produces a
	 * profile with default values from parseMessage, and that profile is stored and notified.
	 */
	@Override
	public void onMessageReceived(Context context, String message) {
		MessageProfile msg = parseMessage(message);

		if (null != msg) {
			MessageCenterDao messageCenterDao = new MessageCenterDao(context);
			String uid = getUid(context);
			msg.setUid(uid);

			// 先将消息存入数据库
			messageCenterDao.insertMessageProfile(msg);

			// 再发通知
			PushProxy.getInstance().pushMessage(context, msg.getTitle(), msg.getDescription(), message);
		}
	}

	/**
	 * Only customMessage is parsed; title and message are not read by this method.
	 */
	@Override
	public void onMessageOpened(Context context, String title, String message, String customMessage) {
		MessageProfile msg = parseMessage(customMessage);

		if (null != msg) {
			String uid = getUid(context);
			msg.setUid(uid);

			Intent intentSingleMain = null;
			Intent intentApp = null;

			ActivityManager.RunningTaskInfo taskInfo = Utils.getAppTaskInfo(context, ConstantModule.packageName);

			// When the app's task is running with the main activity at its base, the current top
			// activity is brought to the front, and LoadingMessageBodyDlg is started above it with
			// the parsed message.
			if (null != taskInfo && null != taskInfo.topActivity && taskInfo.baseActivity.getClassName().equals(PushConfig.APP_MAIN_ACTIVITY)) {
				intentSingleMain = new Intent();

				intentSingleMain.setAction(Intent.ACTION_MAIN);
				intentSingleMain.addCategory(Intent.CATEGORY_LAUNCHER);
				intentSingleMain.setPackage(ConstantModule.packageName);
				intentSingleMain.setComponent(taskInfo.topActivity);
				intentSingleMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				intentApp = new Intent(context, LoadingMessageBodyDlg.class);

				intentApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentApp.putExtra("pushMessage", msg);

				// The intents are started one after another in array order, so the dialog is
				// launched after the top activity is reordered to the front.
				startActivities(context, new Intent[] { intentSingleMain, intentApp });
			} else {
				// If no matching task is running, the package's launcher activity is started
				// fresh, with flags marking a push custom message and with the message as an
				// extra.
				intentSingleMain = new Intent();

				intentSingleMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentSingleMain.setAction(Intent.ACTION_MAIN);
				intentSingleMain.addCategory(Intent.CATEGORY_LAUNCHER);
				intentSingleMain.setPackage(ConstantModule.packageName);
				intentSingleMain.putExtra("isFromPush", true);
				intentSingleMain.putExtra("isCustomMessage", true);
				intentSingleMain.putExtra("pushMessage", msg);

				context.startActivity(intentSingleMain);
				
			}
		}
	}

	// 解析推送消息内容
	private MessageProfile parseMessage(String message) {
		MessageProfile msg;

		// TextUtils.isEmpty is true for both null and a zero-length string, and in either case the
		// result is null.
		if (TextUtils.isEmpty(message)) {
			msg = null;
		} else {
			msg = new MessageProfile();
			JSONObject joMessage;
			try {
				joMessage = new JSONObject(message);

				// The opt getters return 0, 0L or an empty string for missing keys, so absent
				// fields fall back to defaults instead of throwing.
				msg.setId(joMessage.optInt("id"));
				msg.setCataid(joMessage.optInt("cataid"));
				msg.setTypeid(joMessage.optInt("typeid"));
				msg.setTypename(joMessage.optString("typename"));
				msg.setTitle(joMessage.optString("title"));
				msg.setSender(joMessage.optString("sender"));
				msg.setSendername(joMessage.optString("sendername"));
				msg.setSendtime(joMessage.optLong("sendtime"));
				msg.setEndtime(joMessage.optLong("endtime"));
				msg.setUpdatetime(joMessage.optLong("updatetime"));
				msg.setDescription(joMessage.optString("description"));
				msg.setBody(joMessage.optString("body"));
				msg.setLogoimg(joMessage.optString("logoimg"));
				msg.setInvaild(joMessage.optInt("invaild"));
				msg.setUnread(joMessage.optInt("unread"));

				// The category takes its id from cataid and its name from the cataname key.
				MessageCategory category = new MessageCategory();
				category.setId(msg.getCataid());
				category.setName(joMessage.optString("cataname"));

				msg.setCategory(category);
			} catch (JSONException e) {
				// If the text is not a JSON object, the exception is printed and the new profile
				// is still returned with its default fields.
				e.printStackTrace();
			}
		}

		return msg;
	}

	// 获取用户uid
	private String getUid(Context context) {
		// Yields an empty string when no uid is stored, so setUid is never given null.
		return (null == SaveLoginInfo.getUid(context)) ? "" : SaveLoginInfo.getUid(context);
	}

	public void startActivities(Context context, Intent[] intents) {
		// A null array starts nothing; otherwise each intent is started in order from the given
		// context.
		if (null != intents) {
			for (Intent intent : intents) {
				context.startActivity(intent);
			}
		}
	}
}
