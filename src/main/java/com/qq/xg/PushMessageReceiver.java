/*
 * Receives push broadcasts and forwards text messages and notification clicks to the listener held
 * by the manager singleton; with no listener set, the event is dropped.
 */
package com.qq.xg;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 信鸽推送的接收器：透传消息和通知被点击交给 PushMessageManager 的 PushActionListener
 */
public class PushMessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		PushActionListener listener = PushMessageManager.getInstance().getListener();
		if (listener != null) {
			// Only getContent() of the message is forwarded.
			listener.onMessageReceived(context, message.getContent());
		}
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult result) {
		PushActionListener listener = PushMessageManager.getInstance().getListener();
		if (listener != null) {
			// Title, content and custom content map to the listener's three string parameters in
			// that order.
			listener.onNotifactionClicked(context, result.getTitle(), result.getContent(), result.getCustomContent());
		}
	}
}
