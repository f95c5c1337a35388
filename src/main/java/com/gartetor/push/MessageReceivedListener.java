/*
 * Callback contract for push messages: one call when a message arrives, and one when the user
 * opens it, with its title, text and custom payload.
 */
package com.gartetor.push;

import android.content.Context;

/**
 * 推送消息到达/被打开时的监听
 */
public interface MessageReceivedListener {

	void onMessageReceived(Context context, String message);

	void onMessageOpened(Context context, String title, String message, String customMessage);
}
