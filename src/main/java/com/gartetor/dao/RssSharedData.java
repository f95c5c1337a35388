/*
 * Static helpers read and write a handful of subscription-module stamps and flags in one private
 * SharedPreferences file, so no instance state is kept. Every setter calls commit, so the value is
 * on disk when the call returns, and the calling thread blocks for the write. Getters fall back to
 * defaults when a key was never written: 0 for the two version stamps, an empty string for the
 * ignored version name, MyStyle.DEFAULT_STYLE for the style and false for the two move flags. The
 * move flags' setters can only set them to true.
 */
package com.gartetor.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.gartetor.document.MyStyle;

/**
 * 订阅模块的小型设置，保存在SharedPreferences中。
 */
public class RssSharedData {

	private static final String FILE_NAME = "rss_shared_data";

	/**
	 * These key names are what is stored in the file; renaming one leaves values saved under the
	 * old name unread.
	 */
	private static final String SUBSCRIPTION_VERSION = "subscriptionVersion";
	private static final String FAVORITE_VERSION = "favoriteVersion";
	private static final String IGNORE_VERSION_NAME = "ignoreVersionName";
	private static final String MY_STYLE = "myStyle";
	private static final String SITE_COVERS_MOVED = "siteCoversMoveToNewFolder";
	private static final String OPDS_COVERS_MOVED = "opdsCoverToBookFolder";

	/**
	 * Looked up on every call instead of cached; MODE_PRIVATE keeps the file private to this app.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 订阅列表的版本（改动时间），订阅改变后保存，界面据此刷新
	 */
	public static void saveSubscriptionVersion(Context context, long version) {
		// commit writes synchronously and returns whether the write succeeded; that result is
		// dropped here.
		getPreferences(context).edit().putLong(SUBSCRIPTION_VERSION, version).commit();
	}

	public static long getSubscriptionVersionCode(Context context) {
		return getPreferences(context).getLong(SUBSCRIPTION_VERSION, 0);
	}

	/**
	 * 收藏的版本（改动时间）
	 */
	public static void saveFavoriteVersion(Context context, long version) {
		getPreferences(context).edit().putLong(FAVORITE_VERSION, version).commit();
	}

	public static long getFavoriteVersion(Context context) {
		return getPreferences(context).getLong(FAVORITE_VERSION, 0);
	}

	/**
	 * 用户选择忽略更新的版本名
	 */
	public static void saveIgnoreVersionName(Context context, String versionName) {
		getPreferences(context).edit().putString(IGNORE_VERSION_NAME, versionName).commit();
	}

	public static String getIgnoreVersionName(Context context) {
		// The empty default matches no real version name, so nothing counts as ignored until a
		// name is saved.
		return getPreferences(context).getString(IGNORE_VERSION_NAME, "");
	}

	public static void saveMyStyle(Context context, int style) {
		getPreferences(context).edit().putInt(MY_STYLE, style).commit();
	}

	public static int getMyStyle(Context context) {
		return getPreferences(context).getInt(MY_STYLE, MyStyle.DEFAULT_STYLE);
	}

	/**
	 * 站点封面是否已移到新目录
	 */
	public static boolean isSiteCoversMoveToNewFolder(Context context) {
		return getPreferences(context).getBoolean(SITE_COVERS_MOVED, false);
	}

	public static void saveSiteCoversMoveToNewFolder(Context context) {
		// There is no setter that clears this flag, so once true it stays true for as long as the
		// preference file exists.
		getPreferences(context).edit().putBoolean(SITE_COVERS_MOVED, true).commit();
	}

	/**
	 * OPDS图书封面是否已移到书的目录
	 */
	public static boolean isOpdsCoverToBookFolder(Context context) {
		return getPreferences(context).getBoolean(OPDS_COVERS_MOVED, false);
	}

	public static void saveOpdsCoverToBookFolder(Context context) {
		getPreferences(context).edit().putBoolean(OPDS_COVERS_MOVED, true).commit();
	}
}
