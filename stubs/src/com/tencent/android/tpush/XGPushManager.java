/* Stand-in for the XG push SDK's XGPushManager (the real SDK can't be had here): only what this app calls.
 * addLocalNotification posts the message as an ordinary Android notification; tapping it opens the app's launcher
 * activity with the extras "title", "message" and "customContent". */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open != null) {
			open.putExtra("title", message.getTitle());
			open.putExtra("message", message.getContent());
			open.putExtra("customContent", message.getCustomContent());
			builder.setContentIntent(PendingIntent.getActivity(context, id, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(id, builder.build());
		return id;
	}
}
