/*
 * Keeps statistics requests that are waiting to be sent in a local SQLite table. One instance is
 * built on the application context; insert stores a record and writes the new row id into it,
 * getFirstByUser reads back the oldest record of a school and user, and deleteById removes a row
 * by that id. The data methods are synchronized on the instance, so calls from different threads
 * take turns.
 */
package com.gartetor.statistics.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 待发送的统计记录，发送成功后删除。
 */
public class SqliteStatisticsDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "statistics.sqlite3";
	private static final int VERSION = 1;
	private static final String TABLE = "statistics";

	/**
	 * Created lazily by getInstance and then returned to every caller.
	 */
	private static SqliteStatisticsDao instance;

	private SqliteStatisticsDao(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	public static synchronized SqliteStatisticsDao getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the helper does not
			// keep an activity alive.
			instance = new SqliteStatisticsDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The autoincrement id gives rows an insertion order, which getFirstByUser uses to pick
		// the oldest.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id integer primary key autoincrement, "
				+ "url text, params text, method text, username text, schoolId integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized boolean insert(StatisticInfo info) {
		if (info == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("url", info.getUrl());
		values.put("params", info.getParams());
		values.put("method", info.getMethod());
		values.put("username", info.getUsername());
		values.put("schoolId", info.getSchoolId());
		// SQLite insert returns -1 on failure; only then is the record left without an id and
		// false returned. The long row id is narrowed to int.
		long id = getWritableDatabase().insert(TABLE, null, values);
		if (id != -1) {
			info.setId((int) id);
		}
		return id != -1;
	}

	/**
	 * 某用户最早的一条记录，没有时返回null
	 */
	public synchronized StatisticInfo getFirstByUser(int schoolId, String username) {
		// SQL equality never matches NULL, so a null username needs "is null" and one bound
		// argument instead of two. Example: schoolId 5 and username null give "schoolId = ? and
		// username is null" with args ["5"].
		String where = username == null ? "schoolId = ? and username is null" : "schoolId = ? and username = ?";
		String[] args = username == null ? new String[] { String.valueOf(schoolId) }
				: new String[] { String.valueOf(schoolId), username };
		// Ordering by id ascending with limit "1" returns at most one row, the earliest inserted.
		Cursor cursor = getReadableDatabase().query(TABLE, null, where, args, null, null, "id", "1");
		StatisticInfo info = null;
		if (cursor.moveToFirst()) {
			info = new StatisticInfo();
			info.setId(cursor.getInt(cursor.getColumnIndex("id")));
			info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			info.setParams(cursor.getString(cursor.getColumnIndex("params")));
			info.setMethod(cursor.getString(cursor.getColumnIndex("method")));
			info.setUsername(cursor.getString(cursor.getColumnIndex("username")));
			info.setSchoolId(cursor.getInt(cursor.getColumnIndex("schoolId")));
		}
		cursor.close();
		return info;
	}

	/**
	 * True when at least one row was removed; false when no row had that id.
	 */
	public synchronized boolean deleteById(long id) {
		return getWritableDatabase().delete(TABLE, "id = ?", new String[] { String.valueOf(id) }) > 0;
	}
}
