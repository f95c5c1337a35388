/* Stand-in for the weibo SDKs' sign-in (Sina and Tencent weibo; the real SDKs can't be had here). It signs in the
 * account that the person at the device, or a test, has set with setAccount; with none set the sign-in is cancelled. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public interface AuthListener {
		void onComplete(String account);

		void onCancel();
	}

	private static String account;

	public static void setAccount(String name) {
		account = name;
	}

	public static void authorize(Context context, String platform, AuthListener listener) {
		if (account == null) {
			listener.onCancel();
		} else {
			listener.onComplete(account);
		}
	}
}
