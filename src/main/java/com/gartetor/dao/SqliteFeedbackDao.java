/*
 * Keeps feedback messages in a separate feedback.sqlite3 database owned by the nested
 * FeedbackDbHelper singleton, so SqliteFeedbackDao instances are light wrappers that can be
 * created freely. Each row has a local autoincrement _id and a server id that stays 0 until the
 * server assigns one. insert uses the server id together with school and owner to merge into a row
 * already stored; update writes by local _id. Both writers store a null owner as an empty string,
 * and findAllFeedbackMessage queries with an empty string for a null owner, so those messages are
 * found again.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gartetor.document.FeedbackMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation kept on this device (table feedback_message of feedback.sqlite3):
 * the reader's messages with their send state and the replies loaded from the server, per
 * school and user, oldest first.
 */
public class SqliteFeedbackDao {

	private static final String TABLE = "feedback_message";

	/**
	 * Every instance gets the same helper from FeedbackDbHelper.getInstance, so all of them read
	 * and write one database.
	 */
	private final FeedbackDbHelper dbHelper;

	public SqliteFeedbackDao(Context context) {
		dbHelper = FeedbackDbHelper.getInstance(context);
	}

	public List<FeedbackMessage> findAllFeedbackMessage(int schoolId, String owner) {
		List<FeedbackMessage> list = new ArrayList<FeedbackMessage>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Ties in time fall back to _id, which grows with each insert, so messages saved in the
		// same millisecond keep the order in which they were saved.
		Cursor cursor = db.query(TABLE, null, "schoolId = ? and owner = ?",
				new String[] { String.valueOf(schoolId), owner == null ? "" : owner }, null, null, "time asc, _id asc");
		try {
			// No matching rows gives an empty list, not null.
			while (cursor.moveToNext()) {
				list.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Saves a message; returns its local row id, or -1 when it could not be saved. */
	public synchronized int insert(FeedbackMessage msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A server id of 0, the column default, means the message has not reached the server yet,
		// so it always becomes a new row.
		if (msg.getId() > 0) {
			// a message the server already gave us (a reply, or one of ours sent from elsewhere)
			Cursor cursor = db.query(TABLE, new String[] { "_id" }, "id = ? and schoolId = ? and owner = ?",
					new String[] { String.valueOf(msg.getId()), String.valueOf(msg.getSchoolId()), owner(msg) },
					null, null, null);
			try {
				if (cursor.moveToFirst()) {
					// Example: reply 57 for school 3 and owner "bob" arrives twice; the second
					// call finds the row saved the first time and overwrites it instead of adding
					// a duplicate.
					int rowId = cursor.getInt(0);
					ContentValues values = values(msg);
					if (msg.getImagePath() == null) {
						values.remove("imagePath");	// keep the local copy of the image
					}
					db.update(TABLE, values, "_id = ?", new String[] { String.valueOf(rowId) });
					// Returns the existing local _id, so the caller gets the same value the first
					// insert returned.
					return rowId;
				}
			} finally {
				cursor.close();
			}
		}
		// The long row id from insert is narrowed to int; the failure value -1 stays -1.
		return (int) db.insert(TABLE, null, values(msg));
	}

	/** Saves the message's state, server id, time and image under its local row id. */
	public synchronized int update(FeedbackMessage msg) {
		// A message created with the default _id of 0 passes this check, but it matches no row
		// because autoincrement ids start at 1, so 0 rows are reported as well.
		if (msg.get_id() < 0) {
			return 0;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Writes every column, including a null imagePath, unlike the merge branch of insert,
		// which keeps the stored path.
		return db.update(TABLE, values(msg), "_id = ?", new String[] { String.valueOf(msg.get_id()) });
	}

	private static String owner(FeedbackMessage msg) {
		// Null becomes an empty string because the "owner = ?" lookups cannot match a NULL column.
		return msg.getOwner() == null ? "" : msg.getOwner();
	}

	/**
	 * _id is left out, so SQLite assigns it on insert and update never changes it.
	 */
	private static ContentValues values(FeedbackMessage msg) {
		ContentValues values = new ContentValues();
		values.put("id", msg.getId());
		values.put("messageType", msg.getMessageType());
		values.put("mediaType", msg.getMediaType());
		values.put("state", msg.getState());
		values.put("time", msg.getTime());
		values.put("content", msg.getContent());
		values.put("imagePath", msg.getImagePath());
		values.put("imageName", msg.getImageName());
		values.put("imageUrl", msg.getImageUrl());
		values.put("sign", msg.getSign());
		values.put("info", msg.getInfo());
		values.put("owner", owner(msg));
		values.put("schoolId", msg.getSchoolId());
		return values;
	}

	private static FeedbackMessage read(Cursor c) {
		FeedbackMessage msg = new FeedbackMessage();
		// getColumnIndexOrThrow fails at once if a column is missing, instead of reading index -1.
		msg.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
		msg.setId(c.getInt(c.getColumnIndexOrThrow("id")));
		msg.setMessageType(c.getInt(c.getColumnIndexOrThrow("messageType")));
		msg.setMediaType(c.getInt(c.getColumnIndexOrThrow("mediaType")));
		msg.setState(c.getInt(c.getColumnIndexOrThrow("state")));
		msg.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
		msg.setContent(c.getString(c.getColumnIndexOrThrow("content")));
		msg.setImagePath(c.getString(c.getColumnIndexOrThrow("imagePath")));
		msg.setImageName(c.getString(c.getColumnIndexOrThrow("imageName")));
		msg.setImageUrl(c.getString(c.getColumnIndexOrThrow("imageUrl")));
		msg.setSign(c.getInt(c.getColumnIndexOrThrow("sign")));
		msg.setInfo(c.getString(c.getColumnIndexOrThrow("info")));
		msg.setOwner(c.getString(c.getColumnIndexOrThrow("owner")));
		msg.setSchoolId(c.getInt(c.getColumnIndexOrThrow("schoolId")));
		return msg;
	}

	/**
	 * Owns feedback.sqlite3 at version 1; onUpgrade only reruns the create statement, so existing
	 * rows survive.
	 */
	private static class FeedbackDbHelper extends SQLiteOpenHelper {
		private static FeedbackDbHelper instance;

		private FeedbackDbHelper(Context context) {
			super(context, "feedback.sqlite3", null, 1);
		}

		static synchronized FeedbackDbHelper getInstance(Context context) {
			if (instance == null) {
				instance = new FeedbackDbHelper(context.getApplicationContext());
			}
			return instance;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The id default of 0 is what insert treats as "not yet known to the server".
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id integer primary key autoincrement, "
					+ "id integer default 0, messageType integer, mediaType integer, state integer, time integer, "
					+ "content text, imagePath text, imageName text, imageUrl text, sign integer default 0, "
					+ "info text, owner text, schoolId integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onCreate(db);
		}
	}
}
