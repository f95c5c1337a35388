/*
 * Persists upload tasks in an SQLite table keyed by upid, one row per UploadFileInfo, through a
 * single process-wide instance. insertOrUpdate writes every field of an info as a row, replacing
 * any row with the same upid. get and getAllUploading turn rows back into UploadFileInfo objects
 * through read, and delete removes a row. Each public data method is synchronized on the one
 * instance, so calls from different threads run one at a time.
 */
package com.elnoren.upload.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在上传(含等待上传)的文件，保存在upload.sqlite3的uploading表中，上传结束后删除。
 */
public class SqliteUploadingDao {

	private static final String DB_NAME = "upload.sqlite3";
	private static final int VERSION = 1;
	private static final String TABLE = "uploading";

	private static SqliteUploadingDao instance;

	private final SQLiteOpenHelper helper;

	private SqliteUploadingDao(Context context) {
		helper = new SQLiteOpenHelper(context, DB_NAME, null, VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (upid text primary key, uploadUrl text, "
						+ "fileType integer, localPath text, title text, autor text, booksource text, "
						+ "abstracts text, uploadTime integer)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// The CREATE uses IF NOT EXISTS, so on a version change an existing table is kept
				// exactly as it was and only a missing table is created.
				onCreate(db);
			}
		};
	}

	/**
	 * Keeps the application context rather than the caller's Activity or Service; the context of
	 * the first caller is the one used for the database.
	 */
	public static synchronized SqliteUploadingDao getInstance(Context context) {
		if (instance == null) {
			instance = new SqliteUploadingDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns null when no row has this upid; at most one row can match because upid is the
	 * primary key.
	 */
	public synchronized UploadFileInfo get(String upid) {
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "upid = ?", new String[] { upid }, null, null,
				null);
		UploadFileInfo info = null;
		if (cursor.moveToFirst()) {
			info = read(cursor);
		}
		cursor.close();
		return info;
	}

	/**
	 * 某类型(图书/音频)正在上传的文件，按加入时间排列
	 */
	public synchronized List<UploadFileInfo> getAllUploading(int fileType) {
		List<UploadFileInfo> list = new ArrayList<UploadFileInfo>();
		// Ordered by uploadTime ascending, so the task added earliest comes first.
		Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "fileType = ?",
				new String[] { String.valueOf(fileType) }, null, null, "uploadTime");
		while (cursor.moveToNext()) {
			list.add(read(cursor));
		}
		cursor.close();
		return list;
	}

	public synchronized boolean insertOrUpdate(UploadFileInfo info) {
		ContentValues values = new ContentValues();
		values.put("upid", info.getUpid());
		values.put("uploadUrl", info.getUploadUrl());
		values.put("fileType", info.getFileType());
		values.put("localPath", info.getLocalPath());
		values.put("title", info.getTitle());
		values.put("autor", info.getAutor());
		values.put("booksource", info.getBooksource());
		values.put("abstracts", info.getAbstracts());
		values.put("uploadTime", info.getUploadTime());
		// CONFLICT_REPLACE makes an insert with an upid already stored replace that row, so one
		// method both adds and updates; -1 means the insert failed.
		return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
				SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	public synchronized boolean delete(String upid) {
		// True only when a row with this upid existed and was removed.
		return helper.getWritableDatabase().delete(TABLE, "upid = ?", new String[] { upid }) > 0;
	}

	private UploadFileInfo read(Cursor cursor) {
		UploadFileInfo info = new UploadFileInfo();
		info.setUpid(cursor.getString(cursor.getColumnIndex("upid")));
		info.setUploadUrl(cursor.getString(cursor.getColumnIndex("uploadUrl")));
		info.setFileType(cursor.getInt(cursor.getColumnIndex("fileType")));
		info.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
		info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setAutor(cursor.getString(cursor.getColumnIndex("autor")));
		info.setBooksource(cursor.getString(cursor.getColumnIndex("booksource")));
		info.setAbstracts(cursor.getString(cursor.getColumnIndex("abstracts")));
		info.setUploadTime(cursor.getLong(cursor.getColumnIndex("uploadTime")));
		return info;
	}
}
