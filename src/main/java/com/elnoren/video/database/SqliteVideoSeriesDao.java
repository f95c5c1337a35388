/*
 * Stores descriptive information for each series in the video series table, keyed by serid.
 * SqliteVideoRecordDao joins this table to find titles and covers. insert replaces any row with
 * the same serid, get maps a row back into a VideoSeriesInfo, and exist reports whether get finds
 * a row. All methods are synchronized on the singleton.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.document.VideoSeriesInfo;

/**
 * 下载过或播放过的视频系列信息
 */
public class SqliteVideoSeriesDao {
	private static SqliteVideoSeriesDao instance;
	private final VideoDatabaseHelper helper;

	public static synchronized SqliteVideoSeriesDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteVideoSeriesDao(context);
		}
		return instance;
	}

	private SqliteVideoSeriesDao(Context context) {
		helper = VideoDatabaseHelper.getInstance(context);
	}

	/**
	 * info is dereferenced at once, so it must not be null. Returns the new row id, or -1 on
	 * failure, and any earlier row for the same serid is replaced whole.
	 */
	public synchronized long insert(VideoSeriesInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("serid", info.getSerid());
		cv.put("title", info.getTitle());
		cv.put("cover", info.getCover());
		cv.put("subject", info.getSubject());
		cv.put("abstracts", info.getAbstracts());
		cv.put("key_speaker", info.getKeySpeaker());
		cv.put("speaker_position", info.getSpeakerPosition());
		cv.put("speaker_introduction", info.getSpeakerIntroduction());
		cv.put("score", info.getScore());
		cv.put("score_count", info.getScoreCount());
		return helper.getWritableDatabase().insertWithOnConflict(VideoDatabaseHelper.TABLE_VIDEO_SERIES, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns null for a null id or a missing row, and the cursor is closed in finally on both
	 * paths.
	 */
	public synchronized VideoSeriesInfo get(String serid) {
		if (serid == null) {
			return null;
		}
		Cursor c = helper.getReadableDatabase().query(VideoDatabaseHelper.TABLE_VIDEO_SERIES, null, "serid = ?",
				new String[] { serid }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			VideoSeriesInfo info = new VideoSeriesInfo();
			info.setSerid(serid);
			info.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
			info.setCover(c.getString(c.getColumnIndexOrThrow("cover")));
			info.setSubject(c.getString(c.getColumnIndexOrThrow("subject")));
			info.setAbstracts(c.getString(c.getColumnIndexOrThrow("abstracts")));
			info.setKeySpeaker(c.getString(c.getColumnIndexOrThrow("key_speaker")));
			info.setSpeakerPosition(c.getString(c.getColumnIndexOrThrow("speaker_position")));
			info.setSpeakerIntroduction(c.getString(c.getColumnIndexOrThrow("speaker_introduction")));
			info.setScore(c.getString(c.getColumnIndexOrThrow("score")));
			info.setScoreCount(c.getString(c.getColumnIndexOrThrow("score_count")));
			return info;
		} finally {
			c.close();
		}
	}

	/**
	 * Calls get while already holding this object's lock. Java monitors are reentrant, so this
	 * does not deadlock. It builds a full VideoSeriesInfo only to test whether a row is present.
	 */
	public synchronized boolean exist(String serid) {
		return get(serid) != null;
	}
}
