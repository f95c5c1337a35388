/*
 * Thin wrappers over android.util.Log that default to a fixed app tag and pass messages through
 * String.valueOf, so a null message logs as the text null instead of failing.
 */
package com.gartetor.util;

import android.util.Log;

public class L {
	private static final String TAG = "superlib";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * The message is built with String.format before it is logged under the default tag.
	 */
	public static void i(String format, Object... args) {
		Log.i(TAG, String.format(format, args));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, String.format(format, args));
	}

	/** Fails with msg when obj is null. */
	public static void assertNull(String msg, Object obj) {
		// Logs under the default tag before throwing, so the message reaches the log even when the
		// exception is caught.
		if (obj == null) {
			Log.e(TAG, msg);
			throw new NullPointerException(msg);
		}
	}
}
