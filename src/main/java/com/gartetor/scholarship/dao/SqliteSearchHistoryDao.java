/*
 * Keeps per-channel search keywords in one SQLite table keyed by (channel, keyword), through a
 * single application-wide helper. get lists a channel's rows, newest first. insert adds a row or
 * overwrites an existing one, update rewrites the row that matches a history's channel and
 * keyword, and the two delete overloads clear a whole channel or a single keyword. toValues writes
 * every column, so callers must supply count and search time themselves.
 */
package com.gartetor.scholarship.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.scholarship.document.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 各资源频道的搜索历史，存在 SQLite 中，按最近搜索时间倒序取出
 */
public class SqliteSearchHistoryDao extends SQLiteOpenHelper {

	private static final String DB_NAME = "search_history.db";
	/**
	 * Raising this makes onUpgrade run, which drops all saved history.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "search_history";
	private static final String CHANNEL = "channel";
	private static final String KEYWORD = "keyword";
	private static final String COUNT = "count";
	private static final String SEARCH_TIME = "search_time";

	/**
	 * Built from the application context, so the shared helper does not hold on to an activity.
	 */
	private static SqliteSearchHistoryDao instance;

	private SqliteSearchHistoryDao(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized SqliteSearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteSearchHistoryDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key makes each keyword unique within a channel, which lets insert
		// with CONFLICT_REPLACE overwrite a row instead of duplicating it.
		db.execSQL("CREATE TABLE " + TABLE + " (" + CHANNEL + " INTEGER NOT NULL, " + KEYWORD + " TEXT NOT NULL, "
				+ COUNT + " INTEGER NOT NULL DEFAULT 1, " + SEARCH_TIME + " INTEGER NOT NULL, PRIMARY KEY(" + CHANNEL
				+ ", " + KEYWORD + "))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard existing rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	public List<SearchHistory> get(int channel) {
		List<SearchHistory> list = new ArrayList<SearchHistory>();
		Cursor cursor = getReadableDatabase().query(TABLE, null, CHANNEL + " = ?",
				new String[] { String.valueOf(channel) }, null, null, SEARCH_TIME + " DESC");
		// The finally block closes the cursor even if reading a row throws.
		try {
			while (cursor.moveToNext()) {
				SearchHistory history = new SearchHistory();
				history.setChannel(cursor.getInt(cursor.getColumnIndex(CHANNEL)));
				history.setKeyword(cursor.getString(cursor.getColumnIndex(KEYWORD)));
				history.setCount(cursor.getInt(cursor.getColumnIndex(COUNT)));
				history.setSearchTime(cursor.getLong(cursor.getColumnIndex(SEARCH_TIME)));
				list.add(history);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insert(SearchHistory history) {
		// On a key clash the old row is replaced as a whole, so its earlier count is lost unless
		// the caller already put the incremented count into history.
		getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(history), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void update(SearchHistory history) {
		// Matches on the history's own channel and keyword, so update cannot change those two; if
		// the pair is absent, no row is touched.
		getWritableDatabase().update(TABLE, toValues(history), CHANNEL + " = ? AND " + KEYWORD + " = ?",
				new String[] { String.valueOf(history.getChannel()), history.getKeyword() });
	}

	public void delete(int channel) {
		getWritableDatabase().delete(TABLE, CHANNEL + " = ?", new String[] { String.valueOf(channel) });
	}

	public void delete(int channel, String keyword) {
		getWritableDatabase().delete(TABLE, CHANNEL + " = ? AND " + KEYWORD + " = ?",
				new String[] { String.valueOf(channel), keyword });
	}

	/**
	 * All four columns are always put, so the column default COUNT 1 never applies to rows written
	 * through this class.
	 */
	private static ContentValues toValues(SearchHistory history) {
		ContentValues values = new ContentValues();
		values.put(CHANNEL, history.getChannel());
		values.put(KEYWORD, history.getKeyword());
		values.put(COUNT, history.getCount());
		values.put(SEARCH_TIME, history.getSearchTime());
		return values;
	}
}
