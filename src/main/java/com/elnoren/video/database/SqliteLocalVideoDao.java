/*
 * Keeps downloaded and downloading videos in the local-video table, mapping each
 * SSVideoLocalVideoBean to a row through toValues and fromCursor. Rows are found by video_id, and
 * every public method is synchronized on the one shared instance. insert stamps insert_time, which
 * orders each series in the per-module lists.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * 下载的视频（下载中、已暂停、等待中、已完成）
 */
public class SqliteLocalVideoDao {
	private static SqliteLocalVideoDao instance;
	private final VideoDatabaseHelper helper;

	public static synchronized SqliteLocalVideoDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteLocalVideoDao(context);
		}
		return instance;
	}

	private SqliteLocalVideoDao(Context context) {
		helper = VideoDatabaseHelper.getInstance(context);
	}

	/**
	 * Maps all ten bean fields to columns; insert_time is left out, so updates keep a row's
	 * original time.
	 */
	private ContentValues toValues(SSVideoLocalVideoBean bean) {
		ContentValues cv = new ContentValues();
		cv.put("video_id", bean.getVideoId());
		cv.put("series_id", bean.getSeriesId());
		cv.put("video_name", bean.getVideoName());
		cv.put("file_name", bean.getFileName());
		cv.put("remote_url", bean.getRemoteUrl());
		cv.put("local_path", bean.getLocalPath());
		cv.put("cover_url", bean.getCoverUrl());
		cv.put("file_length", bean.getFileLength());
		cv.put("download_status", bean.getDownloadStatus());
		cv.put("module_id", bean.getModuleId());
		return cv;
	}

	private SSVideoLocalVideoBean fromCursor(Cursor c) {
		SSVideoLocalVideoBean bean = new SSVideoLocalVideoBean();
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so
		// cursors must come from queries that select all columns, as get and list do.
		bean.setVideoId(c.getString(c.getColumnIndexOrThrow("video_id")));
		bean.setSeriesId(c.getString(c.getColumnIndexOrThrow("series_id")));
		bean.setVideoName(c.getString(c.getColumnIndexOrThrow("video_name")));
		bean.setFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
		bean.setRemoteUrl(c.getString(c.getColumnIndexOrThrow("remote_url")));
		bean.setLocalPath(c.getString(c.getColumnIndexOrThrow("local_path")));
		bean.setCoverUrl(c.getString(c.getColumnIndexOrThrow("cover_url")));
		bean.setFileLength(c.getInt(c.getColumnIndexOrThrow("file_length")));
		bean.setDownloadStatus(c.getInt(c.getColumnIndexOrThrow("download_status")));
		bean.setModuleId(c.getInt(c.getColumnIndexOrThrow("module_id")));
		return bean;
	}

	/**
	 * Returns the new row id, or -1 on error; if video_id is unique, inserting an existing id
	 * replaces that row with a new insert_time, which moves it to the end of its series.
	 */
	public synchronized long insert(SSVideoLocalVideoBean bean) {
		ContentValues cv = toValues(bean);
		cv.put("insert_time", System.currentTimeMillis());
		return helper.getWritableDatabase().insertWithOnConflict(VideoDatabaseHelper.TABLE_LOCAL_VIDEO, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized int update(SSVideoLocalVideoBean bean) {
		return updateByVideoId(bean.getVideoId(), bean);
	}

	public synchronized int updateByVideoId(String videoId, SSVideoLocalVideoBean bean) {
		ContentValues cv = toValues(bean);
		// The argument overrides the bean's own id, so the matched row keeps videoId; the call
		// returns 0 when no row has that id.
		cv.put("video_id", videoId);
		return helper.getWritableDatabase().update(VideoDatabaseHelper.TABLE_LOCAL_VIDEO, cv, "video_id = ?",
				new String[] { videoId });
	}

	/**
	 * Changes only the status and leaves the rest of the row; for example, setting 0 moves a video
	 * from getDownloading to getDownloaded.
	 */
	public synchronized int updateDownloadStatus(String videoId, int status) {
		ContentValues cv = new ContentValues();
		cv.put("download_status", status);
		return helper.getWritableDatabase().update(VideoDatabaseHelper.TABLE_LOCAL_VIDEO, cv, "video_id = ?",
				new String[] { videoId });
	}

	public synchronized int updateFileLength(String videoId, int fileLength) {
		ContentValues cv = new ContentValues();
		cv.put("file_length", fileLength);
		return helper.getWritableDatabase().update(VideoDatabaseHelper.TABLE_LOCAL_VIDEO, cv, "video_id = ?",
				new String[] { videoId });
	}

	public synchronized SSVideoLocalVideoBean get(String videoId) {
		if (videoId == null) {
			return null;
		}
		Cursor c = helper.getReadableDatabase().query(VideoDatabaseHelper.TABLE_LOCAL_VIDEO, null, "video_id = ?",
				new String[] { videoId }, null, null, null);
		try {
			return c.moveToFirst() ? fromCursor(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Reads the whole row through get; the nested call works because Java locks are reentrant.
	 */
	public synchronized boolean exist(String videoId) {
		return get(videoId) != null;
	}

	public synchronized int deleteById(String videoId) {
		return helper.getWritableDatabase().delete(VideoDatabaseHelper.TABLE_LOCAL_VIDEO, "video_id = ?",
				new String[] { videoId });
	}

	/** 某模块未下载完的视频（按系列分组） */
	public synchronized LinkedList<SSVideoLocalVideoBean> getDownloading(int moduleId) {
		// A status above 0 covers downloading (1), paused (2) and waiting (3); rows with -1, never
		// downloaded, appear in neither list.
		return list("module_id = ? AND download_status > 0", moduleId);
	}

	/** 某模块已下载完的视频（按系列分组） */
	public synchronized LinkedList<SSVideoLocalVideoBean> getDownloaded(int moduleId) {
		return list("module_id = ? AND download_status = 0", moduleId);
	}

	/**
	 * Called only from the synchronized getters, which hold the lock for it; moduleId is bound as
	 * a string argument.
	 */
	private LinkedList<SSVideoLocalVideoBean> list(String where, int moduleId) {
		LinkedList<SSVideoLocalVideoBean> result = new LinkedList<SSVideoLocalVideoBean>();
		// The grouping comes from sorting by series_id and then insert_time, so each series'
		// videos sit together, oldest first.
		Cursor c = helper.getReadableDatabase().query(VideoDatabaseHelper.TABLE_LOCAL_VIDEO, null, where,
				new String[] { String.valueOf(moduleId) }, null, null, "series_id, insert_time");
		try {
			while (c.moveToNext()) {
				result.add(fromCursor(c));
			}
		} finally {
			c.close();
		}
		return result;
	}
}
