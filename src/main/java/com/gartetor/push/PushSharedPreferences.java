/*
 * Static helpers over one private SharedPreferences file. Each method reopens the file by
 * FILE_NAME, so a value written by one helper is read back by another using the same key. Missing
 * keys read as an empty string, 0 or true, depending on the getter.
 */
package com.gartetor.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送相关的本地设置：信鸽 token、统计状态、是否接收推送
 */
public class PushSharedPreferences {
	public static final String FILE_NAME = "push_shared_data";

	/**
	 * Always writes under the fixed key "token", so read it back with getString(con, "token");
	 * commit() writes synchronously and its result is ignored.
	 */
	public static void saveData(Context con, String token) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString("token", token).commit();
	}

	/**
	 * A missing key yields an empty string.
	 */
	public static String getString(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void saveInt(Context con, String key, int value) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	/**
	 * A missing key reads as 0, so a stored 0 and an unset key cannot be told apart.
	 */
	public static int getInt(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}

	public static void saveBoolean(Context con, String key, boolean value) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(key, value).commit();
	}

	/** 未设置时为 true（默认接收推送） */
	public static boolean getBoolean(Context con, String key) {
		SharedPreferences sp = con.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(key, true);
	}
}
