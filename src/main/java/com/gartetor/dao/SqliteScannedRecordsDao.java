/*
 * Stores books found by scanning in scanned_records.db, with one helper instance per user name and
 * null mapped to the empty string. All users share the single scanned_records table, and the
 * composite primary key (username, record_key) keeps one row per book per user. insertOrUpdate
 * takes the key from dxid, then ISBN, then title. It writes with CONFLICT_REPLACE, so a repeat
 * scan replaces the whole earlier row, including its insert_time.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.document.SearchResultInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户扫描 ISBN 查到过的图书记录（每个用户一份，同一本书只留最近一次）
 */
public class SqliteScannedRecordsDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "scanned_records.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "scanned_records";

	/**
	 * Cache of helpers keyed by the normalized user name and guarded by the synchronized
	 * getInstance; each helper opens the same database file on its own.
	 */
	private static final Map<String, SqliteScannedRecordsDao> instances = new HashMap<String, SqliteScannedRecordsDao>();

	private final String username;

	private SqliteScannedRecordsDao(Context context, String username) {
		super(context, DB_NAME, null, DB_VERSION);
		// This name is written into every row this instance saves; a caller cannot choose another
		// user per call.
		this.username = username == null ? "" : username;
	}

	public static synchronized SqliteScannedRecordsDao getInstance(Context context, String username) {
		String key = username == null ? "" : username;
		SqliteScannedRecordsDao dao = instances.get(key);
		if (dao == null) {
			dao = new SqliteScannedRecordsDao(context.getApplicationContext(), key);
			instances.put(key, dao);
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (username TEXT NOT NULL, record_key TEXT NOT NULL, dxid TEXT, ssnum TEXT, "
				+ "title TEXT, author TEXT, isbn TEXT, publisher TEXT, year TEXT, pages TEXT, cover_url TEXT, url TEXT, "
				+ "detail_url TEXT, introduce TEXT, insert_time INTEGER, PRIMARY KEY(username, record_key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored record and then recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** 记下一本扫描到的书；已有同一本（同 dxid，无 dxid 时同 ISBN）时更新它和扫描时间 */
	public synchronized void insertOrUpdate(SearchResultInfo info) {
		String key = info.getDxid();
		// Example: with dxid "" and ISBN "12345", record_key becomes "12345", and a later scan of
		// the same ISBN without a dxid replaces that row; the same book scanned with a dxid gets a
		// different key and a row of its own.
		if (key == null || key.length() == 0) {
			key = info.getIsbn();
		}
		if (key == null || key.length() == 0) {
			key = info.getTitle();
		}
		// An empty title is still accepted as a key; only a null title at this point returns
		// without saving.
		if (key == null) {
			return;
		}
		long now = System.currentTimeMillis();
		// The caller's object gets the same time as the saved row.
		info.setInsertTime(now);
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("record_key", key);
		values.put("dxid", info.getDxid());
		values.put("ssnum", info.getSsnum());
		values.put("title", info.getTitle());
		values.put("author", info.getAuthor());
		values.put("isbn", info.getIsbn());
		values.put("publisher", info.getPublisher());
		values.put("year", info.getYear());
		values.put("pages", info.getPages());
		values.put("cover_url", info.getCoverUrl());
		values.put("url", info.getUrl());
		values.put("detail_url", info.getDetailUrl());
		values.put("introduce", info.getIntroduce());
		values.put("insert_time", now);
		// CONFLICT_REPLACE removes the old row with the same key and inserts this one, so every
		// column comes from this scan, and fields whose getters return null are stored as NULL.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
