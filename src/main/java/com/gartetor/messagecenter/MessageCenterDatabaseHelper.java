/*
 * Opens message_center.db and creates the category, profile and body tables named in
 * MessageCenterData. The column names typed here must match the PROJECTION arrays there, or
 * queries using those projections will fail.
 */
package com.gartetor.messagecenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 消息中心数据库：栏目、消息概要、消息正文
 */
public class MessageCenterDatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "message_center.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops all three tables and
	 * so deletes every stored category, profile and body.
	 */
	private static final int DB_VERSION = 1;

	public MessageCenterDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table has a primary key or unique constraint, so inserting the same id twice keeps
		// both rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageCenterData.MessageCategoryMetaData.TABLE_NAME + " ("
				+ "id INTEGER, name TEXT, need_login INTEGER, unit_id INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageCenterData.MessageProfileMetaData.TABLE_NAME + " ("
				+ "id INTEGER, uid TEXT, cata_id INTEGER, type_id INTEGER, type_name TEXT, title TEXT, sender TEXT, "
				+ "sender_name TEXT, send_time INTEGER, end_time INTEGER, update_time INTEGER, description TEXT, "
				+ "body TEXT, logo_img TEXT, invalid INTEGER, unread INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + MessageCenterData.MessageBodyMetaData.TABLE_NAME + " ("
				+ "cate_id INTEGER, msg_id INTEGER, type_id INTEGER, body TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + MessageCenterData.MessageCategoryMetaData.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MessageCenterData.MessageProfileMetaData.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + MessageCenterData.MessageBodyMetaData.TABLE_NAME);
		// Recreating through onCreate means one schema definition serves both new and upgraded
		// databases.
		onCreate(db);
	}
}
