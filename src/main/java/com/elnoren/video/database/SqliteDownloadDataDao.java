/*
 * Stores, per video id, how many bytes are already downloaded, in the download-data table of the
 * shared VideoDatabaseHelper; one instance serves the whole process.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 每个视频已下载的字节数（断点续传）
 */
public class SqliteDownloadDataDao {
	/**
	 * Created lazily by the synchronized getInstance, so all threads share one DAO and its lock.
	 */
	private static SqliteDownloadDataDao instance;
	private final VideoDatabaseHelper helper;

	public static synchronized SqliteDownloadDataDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteDownloadDataDao(context);
		}
		return instance;
	}

	private SqliteDownloadDataDao(Context context) {
		helper = VideoDatabaseHelper.getInstance(context);
	}

	/**
	 * Returns the first matching row's length, or 0 when the video has no row yet, so a fresh
	 * download starts at byte 0.
	 */
	public synchronized int getExistLength(String videoId) {
		Cursor c = helper.getReadableDatabase().query(VideoDatabaseHelper.TABLE_DOWNLOAD_DATA,
				new String[] { "exist_length" }, "video_id = ?", new String[] { videoId }, null, null, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void saveExistLength(String videoId, int existLength) {
		ContentValues cv = new ContentValues();
		cv.put("video_id", videoId);
		cv.put("exist_length", existLength);
		// With CONFLICT_REPLACE, if video_id is constrained unique, an existing row is replaced,
		// so one call both creates and updates.
		helper.getWritableDatabase().insertWithOnConflict(VideoDatabaseHelper.TABLE_DOWNLOAD_DATA, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized void delete(String videoId) {
		helper.getWritableDatabase().delete(VideoDatabaseHelper.TABLE_DOWNLOAD_DATA, "video_id = ?",
				new String[] { videoId });
	}
}
