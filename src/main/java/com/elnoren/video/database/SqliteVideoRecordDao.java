/*
 * Keeps one playback record per series in the play record table and lists them with the most
 * recently saved first. insertOrupdateRecordInfo fills a missing series name, episode name or
 * cover in one query against the series table and the play list table. It then stamps the current
 * time and replaces any row with the same series id. getAll reads rows in descending update_time
 * order. deleteById and deleteAll remove rows, and every public method is synchronized on the
 * singleton.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.document.VideoPlayRecordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放记录，每个系列一条，最近播放的在前
 */
public class SqliteVideoRecordDao {
	private static SqliteVideoRecordDao instance;
	private final VideoDatabaseHelper helper;

	public static synchronized SqliteVideoRecordDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteVideoRecordDao(context);
		}
		return instance;
	}

	private SqliteVideoRecordDao(Context context) {
		helper = VideoDatabaseHelper.getInstance(context);
	}

	/**
	 * 保存播放记录；系列名称、本集名称和封面未给出时取自系列表和播放进度表
	 */
	public synchronized boolean insertOrupdateRecordInfo(VideoPlayRecordInfo info) {
		if (info == null || info.getSeriesId() == null) {
			return false;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		String name = info.getName();
		String videoName = info.getVideoName();
		String cover = info.getVideoCover();
		// The one-row derived table holding the id is left-joined to both keyed tables. This
		// always yields exactly one row, with nulls where a table has no match, so moveToFirst
		// succeeds even for an unknown series.
		Cursor c = db.rawQuery("SELECT s.title, s.cover, p.file_name, p.video_name, p.cover_url FROM "
				+ "(SELECT ? AS id) i LEFT JOIN " + VideoDatabaseHelper.TABLE_VIDEO_SERIES + " s ON s.serid = i.id LEFT JOIN "
				+ VideoDatabaseHelper.TABLE_PLAY_LIST + " p ON p.series_id = i.id", new String[] { info.getSeriesId() });
		try {
			if (c.moveToFirst()) {
				if (name == null) {
					// Prefers the series title and falls back to the play list file name. For
					// example, if title is null and file_name is "abc", name becomes "abc".
					name = c.isNull(0) ? c.getString(2) : c.getString(0);
				}
				if (videoName == null) {
					videoName = c.getString(3);
				}
				if (cover == null) {
					// Prefers the series cover, then the play list cover_url. If both are null the
					// value stays null here and is stored as an empty string below.
					cover = c.isNull(1) ? c.getString(4) : c.getString(1);
				}
			}
		} finally {
			c.close();
		}
		ContentValues cv = new ContentValues();
		cv.put("series_id", info.getSeriesId());
		cv.put("name", name);
		cv.put("video_name", videoName);
		// 没有封面时存空串：记录列表以封面地址取图，不接受 null
		cv.put("video_cover", cover == null ? "" : cover);
		cv.put("video_episode", info.getVideoEpisode());
		cv.put("totla_length", info.getTotlaLength());
		cv.put("play_length", info.getPlayLength());
		// Because a replaced row gets a fresh time, re-saving a series moves it to the front of
		// getAll.
		cv.put("update_time", System.currentTimeMillis());
		// Returns true unless the insert fails, in which case insertWithOnConflict returns -1.
		return db.insertWithOnConflict(VideoDatabaseHelper.TABLE_PLAY_RECORD, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public synchronized List<VideoPlayRecordInfo> getAll() {
		List<VideoPlayRecordInfo> list = new ArrayList<VideoPlayRecordInfo>();
		Cursor c = helper.getReadableDatabase().query(VideoDatabaseHelper.TABLE_PLAY_RECORD, null, null, null, null,
				null, "update_time DESC");
		try {
			while (c.moveToNext()) {
				VideoPlayRecordInfo info = new VideoPlayRecordInfo();
				info.setSeriesId(c.getString(c.getColumnIndexOrThrow("series_id")));
				info.setName(c.getString(c.getColumnIndexOrThrow("name")));
				info.setVideoName(c.getString(c.getColumnIndexOrThrow("video_name")));
				info.setVideoCover(c.getString(c.getColumnIndexOrThrow("video_cover")));
				info.setVideoEpisode(c.getInt(c.getColumnIndexOrThrow("video_episode")));
				info.setTotlaLength(c.getInt(c.getColumnIndexOrThrow("totla_length")));
				info.setPlayLength(c.getInt(c.getColumnIndexOrThrow("play_length")));
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Returns the number of rows deleted, which is 0 when the series has no record.
	 */
	public synchronized int deleteById(String seriesId) {
		return helper.getWritableDatabase().delete(VideoDatabaseHelper.TABLE_PLAY_RECORD, "series_id = ?",
				new String[] { seriesId });
	}

	public synchronized int deleteAll() {
		// A null where clause deletes every row, and the count of removed rows is returned.
		return helper.getWritableDatabase().delete(VideoDatabaseHelper.TABLE_PLAY_RECORD, null, null);
	}
}
