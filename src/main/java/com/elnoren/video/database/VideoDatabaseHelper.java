/*
 * Owns the SQLite file shared by every video DAO and creates five tables on first open, each keyed
 * by a text primary key. getInstance keeps one helper, built from the application context, so all
 * DAOs share one database connection. Combined with the DAOs' CONFLICT_REPLACE inserts, the
 * primary keys keep at most one row per series or video id. onUpgrade drops every table and
 * recreates it, so raising the version erases all stored progress, downloads, records and series
 * data.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 视频模块的数据库：播放进度、本地视频、下载进度、播放记录、视频系列
 */
public class VideoDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ssvideo.db";
	/**
	 * Raising this value makes onUpgrade run on existing installs, which discards all data.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Package-private, so only the DAOs in this package use these table names directly.
	 */
	static final String TABLE_PLAY_LIST = "play_list";
	static final String TABLE_LOCAL_VIDEO = "local_video";
	static final String TABLE_DOWNLOAD_DATA = "download_data";
	static final String TABLE_PLAY_RECORD = "play_record";
	static final String TABLE_VIDEO_SERIES = "video_series";

	private static VideoDatabaseHelper instance;

	public static synchronized VideoDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// Using the application context keeps an Activity from being held by this static field
			// for the life of the process.
			instance = new VideoDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private VideoDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_PLAY_LIST + " (series_id TEXT PRIMARY KEY, video_id TEXT, video_name TEXT, "
				+ "file_name TEXT, remote_url TEXT, local_path TEXT, cover_url TEXT, video_type INTEGER, "
				+ "current_play INTEGER, current_play_time INTEGER, wait_progress INTEGER, last_play INTEGER, "
				+ "total_count INTEGER, module_id INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_LOCAL_VIDEO + " (video_id TEXT PRIMARY KEY, series_id TEXT, video_name TEXT, "
				+ "file_name TEXT, remote_url TEXT, local_path TEXT, cover_url TEXT, file_length INTEGER, "
				+ "download_status INTEGER, module_id INTEGER, insert_time INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD_DATA + " (video_id TEXT PRIMARY KEY, exist_length INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_PLAY_RECORD + " (series_id TEXT PRIMARY KEY, name TEXT, video_name TEXT, "
				+ "video_cover TEXT, video_episode INTEGER, totla_length INTEGER, play_length INTEGER, update_time INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_VIDEO_SERIES + " (serid TEXT PRIMARY KEY, title TEXT, cover TEXT, subject TEXT, "
				+ "abstracts TEXT, key_speaker TEXT, speaker_position TEXT, speaker_introduction TEXT, score TEXT, "
				+ "score_count TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No table has foreign keys, so the order of these drops does not matter.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_LIST);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_VIDEO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD_DATA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PLAY_RECORD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEO_SERIES);
		onCreate(db);
	}
}
