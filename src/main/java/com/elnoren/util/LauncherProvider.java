package com.elnoren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Asks a launcher app that shares its signed-in user (content://com.elnoren.launcher/user, column user_name) who that is. */
public final class LauncherProvider {
	public static final Uri USER_URI = Uri.parse("content://com.elnoren.launcher/user");

	private LauncherProvider() {
	}

	/** The launcher's user, or null when no launcher shares one. */
	public static String getLauncherUser(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(USER_URI, new String[] { "user_name" }, null, null, null);
			if (c != null && c.moveToFirst())
				return c.getString(0);
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}
}
