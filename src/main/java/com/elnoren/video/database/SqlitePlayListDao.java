/*
 * Stores per-series playback progress in the play list table, one row per series id, through the
 * shared VideoDatabaseHelper. insert writes a whole row and replaces any existing row for that
 * series. fetchBySeriesId maps a row back into a bean. The updataCurrentPlay overloads and
 * updataLastPlay change only some columns through the private update, so they affect nothing until
 * insert has created the row. All public methods are synchronized on the one instance handed out
 * by getInstance, so calls through it run one at a time.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.sql.SQLException;

/**
 * 每个系列的播放进度（当前集、进度、最后播放的集）
 */
public class SqlitePlayListDao {
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static SqlitePlayListDao instance;
	private final VideoDatabaseHelper helper;

	public static synchronized SqlitePlayListDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqlitePlayListDao(context);
		}
		return instance;
	}

	private SqlitePlayListDao(Context context) {
		helper = VideoDatabaseHelper.getInstance(context);
	}

	/**
	 * Returns -1 for a null bean or series id; otherwise returns insertWithOnConflict's row id,
	 * which is also -1 when the insert fails. CONFLICT_REPLACE deletes the old row and writes a
	 * new one, so wait_progress, which is not put here, becomes null again.
	 */
	public synchronized long insert(SSVideoPlayListBean bean) {
		if (bean == null || bean.getStrSeriesId() == null) {
			return -1;
		}
		ContentValues cv = new ContentValues();
		cv.put("series_id", bean.getStrSeriesId());
		cv.put("video_id", bean.getStrVideoId());
		cv.put("video_name", bean.getStrVideoName());
		cv.put("file_name", bean.getStrVideoFileName());
		cv.put("remote_url", bean.getStrVideoRemoteUrl());
		cv.put("local_path", bean.getStrVideoLocalPath());
		cv.put("cover_url", bean.getStrRemoteCoverUrl());
		cv.put("video_type", bean.getnVideoType());
		cv.put("current_play", bean.getnCurrentPlay());
		cv.put("current_play_time", bean.getnCurrentPlayTime());
		cv.put("last_play", bean.getLastPlay());
		cv.put("total_count", bean.getTotalCount());
		cv.put("module_id", bean.getModuleId());
		return helper.getWritableDatabase().insertWithOnConflict(VideoDatabaseHelper.TABLE_PLAY_LIST, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns null for a null id or when no row matches. Runtime errors from the query or from
	 * getColumnIndexOrThrow are rethrown as java.sql.SQLException. The finally block closes the
	 * cursor on every path, including the early return.
	 */
	public synchronized SSVideoPlayListBean fetchBySeriesId(String seriesId) throws SQLException {
		if (seriesId == null) {
			return null;
		}
		Cursor c = null;
		try {
			c = helper.getReadableDatabase().query(VideoDatabaseHelper.TABLE_PLAY_LIST, null, "series_id = ?",
					new String[] { seriesId }, null, null, null);
			if (!c.moveToFirst()) {
				return null;
			}
			SSVideoPlayListBean bean = new SSVideoPlayListBean();
			// The query matched on this id, so it is taken from the argument instead of the
			// cursor.
			bean.setStrSeriesId(seriesId);
			bean.setStrVideoId(c.getString(c.getColumnIndexOrThrow("video_id")));
			bean.setStrVideoName(c.getString(c.getColumnIndexOrThrow("video_name")));
			bean.setStrVideoFileName(c.getString(c.getColumnIndexOrThrow("file_name")));
			bean.setStrVideoRemoteUrl(c.getString(c.getColumnIndexOrThrow("remote_url")));
			bean.setStrVideoLocalPath(c.getString(c.getColumnIndexOrThrow("local_path")));
			bean.setStrRemoteCoverUrl(c.getString(c.getColumnIndexOrThrow("cover_url")));
			bean.setnVideoType(c.getInt(c.getColumnIndexOrThrow("video_type")));
			bean.setnCurrentPlay(c.getInt(c.getColumnIndexOrThrow("current_play")));
			bean.setnCurrentPlayTime(c.getInt(c.getColumnIndexOrThrow("current_play_time")));
			bean.setLastPlay(c.getInt(c.getColumnIndexOrThrow("last_play")));
			bean.setTotalCount(c.getInt(c.getColumnIndexOrThrow("total_count")));
			bean.setModuleId(c.getInt(c.getColumnIndexOrThrow("module_id")));
			return bean;
		} catch (RuntimeException e) {
			throw new SQLException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** 保存当前播放的集、进度 */
	public synchronized int updataCurrentPlay(String seriesId, int currentPlay, int currentPlayTime, int waitProgress) {
		ContentValues cv = new ContentValues();
		cv.put("current_play", currentPlay);
		cv.put("current_play_time", currentPlayTime);
		cv.put("wait_progress", waitProgress);
		return update(seriesId, cv);
	}

	/** 保存当前播放的集、进度、总集数、模块和文件名 */
	public synchronized int updataCurrentPlay(String seriesId, int currentPlay, int currentPlayTime, int waitProgress,
			int totalCount, int moduleId, String fileName) {
		ContentValues cv = new ContentValues();
		cv.put("current_play", currentPlay);
		cv.put("current_play_time", currentPlayTime);
		cv.put("wait_progress", waitProgress);
		cv.put("total_count", totalCount);
		cv.put("module_id", moduleId);
		cv.put("file_name", fileName);
		return update(seriesId, cv);
	}

	/** 保存播放到的最远一集 */
	public synchronized int updataLastPlay(String seriesId, int lastPlay, int moduleId) {
		ContentValues cv = new ContentValues();
		cv.put("last_play", lastPlay);
		cv.put("module_id", moduleId);
		return update(seriesId, cv);
	}

	/**
	 * A null id returns 0 without touching the database. Otherwise the result is the number of
	 * rows changed, which is 0 when the series has no row yet.
	 */
	private int update(String seriesId, ContentValues cv) {
		if (seriesId == null) {
			return 0;
		}
		return helper.getWritableDatabase().update(VideoDatabaseHelper.TABLE_PLAY_LIST, cv, "series_id = ?",
				new String[] { seriesId });
	}
}
