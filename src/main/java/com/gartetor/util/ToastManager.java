/*
 * Shows short toasts from any thread. Calls made off the main thread are posted to a main-looper
 * handler, and a single Toast object is reused, so a new message replaces the one on screen
 * instead of queueing behind it.
 */
package com.gartetor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.gartetor.R;

public class ToastManager {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast toast;

	public static void showTextToast(Context context, int resId) {
		if (context == null) {
			return;
		}
		showTextToast(context, context.getString(resId));
	}

	public static void showTextToast(Context context, final String text) {
		if (context == null) {
			return;
		}
		// The application context is kept so the shared static Toast does not hold on to an
		// activity.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show(appContext, text);
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					show(appContext, text);
				}
			});
		}
	}

	public static void showNoNetWorkMessage(Context context) {
		showTextToast(context, R.string.message_no_network);
	}

	private static void show(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
