/* Stand-in for the XG push SDK's XGPushManager (the real SDK can't be had here): only what this app calls.
 * addLocalNotification posts the message as an ordinary Android notification; tapping it hands the message to the
 * app's XGPushBaseReceiver (ACTION_FEEDBACK, extras "title", "content", "custom_content"), which opens it.
 * registerPush hands back this device's token (made once and kept in the app's preferences "xg_stand_in"); unregisterPush forgets it. */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	private static final String CHANNEL_ID = "xg_local";
	private static int nextId = 1;

	public static synchronized long addLocalNotification(Context context, XGLocalMessage message) {
		int id = nextId++;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null) {
			return -1;
		}
		nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
		int icon = context.getApplicationInfo().icon;
		Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(message.getTitle())
				.setContentText(message.getContent())
				.setAutoCancel(true);
		Intent clicked = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName());
		clicked.putExtra("title", message.getTitle());
		clicked.putExtra("content", message.getContent());
		clicked.putExtra("custom_content", message.getCustomContent());
		builder.setContentIntent(PendingIntent.getBroadcast(context, id, clicked,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		nm.notify(id, builder.build());
		return id;
	}

	private static final String PREFS = "xg_stand_in";

	/**
	 * Always makes a random token on the device and calls onSuccess. The real XG SDK gets the
	 * token from its server and can report onFail.
	 */
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		if (callback != null) {
			final String result = token;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(result, 0);
				}
			});
		}
	}

	static boolean isRegistered(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("token", null) != null;
	}

	public static void unregisterPush(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("token").commit();
	}
}
