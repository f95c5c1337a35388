/* Stand-in for the XG push SDK's XGPushBaseReceiver (the real SDK can't be had here): only what this app uses.
 * The XG service (here: whoever sends the broadcast, e.g. a test) delivers a pass-through message with the action
 * ACTION_PUSH_MESSAGE, and the tap on a notification posted by XGPushManager.addLocalNotification with ACTION_FEEDBACK;
 * both carry the extras "title", "content" and "custom_content". A message reaches only a device that is registered
 * (XGPushManager.registerPush and not unregisterPush). */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String custom = intent.getStringExtra("custom_content");
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction()) && XGPushManager.isRegistered(context)) {
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
		}
	}

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);
}
