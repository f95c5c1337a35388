/*
 * Callbacks for push events: the bind outcome with its token or error code, a clicked
 * notification's texts, and a received custom message.
 */
package com.qq.xg;

import android.content.Context;

/**
 * 信鸽推送的回调：绑定结果、通知被点击、收到透传消息
 */
public interface PushActionListener {

	void onBindSuccess(Context context, String token);

	void onBindFaild(Context context, int errorCode);

	void onNotifactionClicked(Context context, String title, String message, String customerMessage);

	void onMessageReceived(Context context, String customMessage);
}
