/*
 * Keeps one row of reading settings per user name in the usersetting table of the shared
 * RssDbAdapter database. This singleton's constructor creates the table rather than
 * RssDbAdapter.onCreate, so the table exists only after this DAO has been obtained. Null user
 * names are stored and looked up as the empty string, so null and "" share one row.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.UserSettingInfo;

/**
 * 用户阅读设置，存于订阅数据库的usersetting表，每个用户一行
 */
public class SqliteUserSettingDao {

	private static final String TABLE = "usersetting";

	private static SqliteUserSettingDao instance;

	private RssDbAdapter mDbAdapter;

	private SqliteUserSettingDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
		// Opening the writable database here may create or upgrade rss.sqlite3 on the calling
		// thread before the table statement runs.
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
					+ " (username text primary key, rssFontLevel integer default 2, wifiOnly integer default 0)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized static SqliteUserSettingDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteUserSettingDao(context.getApplicationContext());
		}
		return instance;
	}

	public UserSettingInfo get(String username) {
		if (username == null) {
			// Matches the empty-string name that insertOrUpdate writes for a null username.
			username = "";
		}
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.query(TABLE, null, "username = ?", new String[] { username }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return null;
		}
		UserSettingInfo info = null;
		// No row gives null, just like a closed database or a failed query, so a caller cannot
		// tell these cases apart.
		if (cursor.moveToFirst()) {
			info = new UserSettingInfo();
			info.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			info.setRssFontLevel(cursor.getInt(cursor.getColumnIndex("rssFontLevel")));
			info.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifiOnly")));
		}
		cursor.close();
		return info;
	}

	public synchronized boolean insertOrUpdate(UserSettingInfo info) {
		if (info == null) {
			return false;
		}
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("username", info.getUsername() == null ? "" : info.getUsername());
		values.put("rssFontLevel", info.getRssFontLevel());
		values.put("wifiOnly", info.getWifiOnly());
		try {
			// replace removes any row with the same username key and inserts the new one, so both
			// settings are overwritten together; it returns -1 on failure.
			return db.replace(TABLE, null, values) != -1;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
