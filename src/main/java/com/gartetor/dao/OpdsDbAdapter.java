/*
 * Opens the OPDS database through a SQLiteOpenHelper that is made on first use, with table shapes
 * taken from the description classes. Creating the database builds both tables. Any version
 * change, up or down, creates missing tables and adds missing columns, but never drops or changes
 * existing ones. close discards the helper, so the next open builds a new one.
 */
package com.gartetor.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * OPDS书库数据库(opds.sqlite3)：书库列表(libraries)和书库登录信息(login_info)。
 */
public class OpdsDbAdapter {

	private DatabaseHelper mDBHelper;
	private Context mContext;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, OPDSDbDescription.DBName, null, OPDSDbDescription.CURRENT_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db, new OPDSDbDescription.T_Libraries());
			createTable(db, new OPDSDbDescription.T_LibraryLoginInfo());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			alterTable(db, new OPDSDbDescription.T_Libraries());
			alterTable(db, new OPDSDbDescription.T_LibraryLoginInfo());
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}

		private void createTable(SQLiteDatabase db, OPDSDbDescription.T_Base t) {
			// Each column name is followed directly by its type string, so the type must carry its
			// own leading space or the name and type run together.
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.getTableName()).append("\" (");
			String[] columns = t.getColumns();
			String[] types = t.getTypes();
			for (int i = 0; i < columns.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(columns[i]).append(types[i]);
			}
			sb.append(")");
			db.execSQL(sb.toString());
		}

		private void alterTable(SQLiteDatabase db, OPDSDbDescription.T_Base t) {
			createTable(db, t);
			// LIMIT 0 reads no rows but still yields the column names to check against.
			Cursor cursor = db.rawQuery("SELECT * FROM \"" + t.getTableName() + "\" LIMIT 0", null);
			String[] columns = t.getColumns();
			String[] types = t.getTypes();
			for (int i = 0; i < columns.length; i++) {
				if (cursor.getColumnIndex(columns[i]) == -1) {
					// Existing columns keep their type and only absent ones are added, so a column
					// removed from the description stays in the table.
					db.execSQL("ALTER TABLE \"" + t.getTableName() + "\" ADD " + columns[i] + types[i]);
				}
			}
			cursor.close();
		}
	}

	public OpdsDbAdapter(Context context) {
		mContext = context;
	}

	public SQLiteDatabase open() throws SQLException {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext);
		}
		// Returns the helper's writable database, which is created or upgraded on first use.
		return mDBHelper.getWritableDatabase();
	}

	public void close() {
		if (mDBHelper != null) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}
}
