/* Stand-in for Baidu Push's PushManager (the real SDK can't be had here): binding succeeds at once and is told by the broadcast the SDK sends. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	private static String channelId;
	private static String userId;

	/** Binds: sends the app a "method_bind" broadcast whose content is {"response_params":{appid, channel_id, user_id}}. */
	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		if (channelId == null) {
			channelId = UUID.randomUUID().toString();
			userId = UUID.randomUUID().toString();
		}
		String content = "{\"response_params\":{\"appid\":\"" + (apiKey == null ? "" : apiKey)
				+ "\",\"channel_id\":\"" + channelId + "\",\"user_id\":\"" + userId + "\"}}";
		send(context, "method_bind", content);
	}

	public static synchronized void stopWork(Context context) {
		send(context, "method_unbind", "{}");
	}

	private static void send(Context context, String method, String content) {
		Intent intent = new Intent(ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_msg", 0);
		intent.putExtra("content", content.getBytes());
		context.sendBroadcast(intent);
	}
}
