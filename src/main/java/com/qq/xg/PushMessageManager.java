/*
 * A lazily created singleton that registers and unregisters the device for push and holds the one
 * listener read by both its bind callbacks and the receiver. bind reports the outcome to whichever
 * listener is set when the callback runs, not when bind was called.
 */
package com.qq.xg;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * 信鸽推送的manager：绑定/解绑，并把推送事件交给 PushActionListener
 */
public class PushMessageManager {

	private static PushMessageManager instance;
	private PushActionListener listener;

	private PushMessageManager() {
	}

	/**
	 * Synchronized, so two first calls cannot create two instances.
	 */
	public static synchronized PushMessageManager getInstance() {
		if (instance == null) {
			instance = new PushMessageManager();
		}
		return instance;
	}

	public void setListener(PushActionListener listener) {
		this.listener = listener;
	}

	public PushActionListener getListener() {
		return listener;
	}

	/**
	 * 注册信鸽推送，成功后回调 onBindSuccess(token)
	 */
	public void bind(final Context context) {
		// Uses the application context, so the callback holds no Activity.
		final Context appContext = context.getApplicationContext();
		XGPushManager.registerPush(appContext, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				if (listener != null) {
					// A null token is passed on as an empty string.
					listener.onBindSuccess(appContext, data == null ? "" : data.toString());
				}
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				if (listener != null) {
					listener.onBindFaild(appContext, errCode);
				}
			}
		});
	}

	public void unbind(Context context) {
		XGPushManager.unregisterPush(context.getApplicationContext());
	}
}
