/* Stand-in for the old WeChat SDK's platformtools.Log (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.platformtools;

public class Log {

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}
}
