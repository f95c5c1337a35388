/*
 * Reads one book_download_assist row by ssid from the shared RssDbAdapter database and maps its
 * columns onto a BookDownloadAssistInfo. It returns null when the database is closed, when the
 * query throws, or when no row matches.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.BookDownloadAssistInfo;

/**
 * 图书下载辅助信息（book_download_assist表）：按ssid取重新请求下载地址所需的dx号、d值和单位号。
 */
public class SqliteBookDownloadAssistDao {
	private static SqliteBookDownloadAssistDao mInstance;
	/**
	 * The shared helper from RssDbAdapter.getInstance; this class opens no database file of its
	 * own.
	 */
	private RssDbAdapter mDbAdapter;

	private SqliteBookDownloadAssistDao(Context context) {
		mDbAdapter = RssDbAdapter.getInstance(context);
	}

	public static synchronized SqliteBookDownloadAssistDao getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SqliteBookDownloadAssistDao(context.getApplicationContext());
		}
		return mInstance;
	}

	public BookDownloadAssistInfo get(String ssid) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.query("book_download_assist", null, "ssid = ?", new String[] { ssid }, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor == null) {
			return null;
		}
		BookDownloadAssistInfo info = null;
		if (cursor.moveToFirst()) {
			info = new BookDownloadAssistInfo();
			info.setSsid(cursor.getString(cursor.getColumnIndex("ssid")));
			info.setDxNumber(cursor.getString(cursor.getColumnIndex("dxNumber")));
			info.setD(cursor.getString(cursor.getColumnIndex("d")));
			info.setUnitid(cursor.getString(cursor.getColumnIndex("unitid")));
		}
		// The cursor is closed whether or not a row was found, so a null result means either "not
		// found" or "failed".
		cursor.close();
		return info;
	}
}
