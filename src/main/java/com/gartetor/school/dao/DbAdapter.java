/*
 * Holds one shared SQLiteOpenHelper for the school database, created lazily by open,
 * getWritableDatabase or getReadableDatabase. When the database is first created, the helper
 * builds the schools, areas and cities tables from the column and type arrays in DbDescription. On
 * a version change it lists the existing tables, creates any that are missing and adds the columns
 * a table lacks, so existing rows survive. DDL is assembled by joining each column name with its
 * type string. close does nothing, so callers share the connection.
 */
package com.gartetor.school.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class DbAdapter {

	private static final String TAG = "System.out";

	/**
	 * Created on first access rather than in the constructor; all three accessors build it the
	 * same way.
	 */
	private DatabaseHelper mDBHelper = null;

	private Context mContext = null;

	/**
	 * Process-wide instance; the context passed on the first getInstance call is kept and later
	 * contexts are ignored.
	 */
	private static DbAdapter instance;

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DatabaseHelper(Context context, String name) {
			this(context, name, DbDescription.CURRENT_VERSION);
		}

		public DatabaseHelper(Context context, String name, int version) {
			this(context, name, null, version);
		}

		/**
		 * Runs only when the database file has no version yet; the generated SQL uses CREATE TABLE
		 * IF NOT EXISTS, so existing tables are left alone.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			DbDescription.T_Schools tSchools = new DbDescription.T_Schools();
			createTable(db, tSchools, null);
			DbDescription.T_Areas tAreas = new DbDescription.T_Areas();
			createTable(db, tAreas, null);
			DbDescription.T_Citys tCityes = new DbDescription.T_Citys();
			createTable(db, tCityes, null);
		}

		/**
		 * Each block acts only when the version rises: a table found by name in sqlite_master gets
		 * its missing columns appended, and a table not found is created. Columns are never
		 * dropped or retyped.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Set<String> exists = getAllTables(db);
			if (newVersion > oldVersion) {
				if (exists.contains(DbDescription.T_Schools.TABLE_NAME)) {//学校表
					DbDescription.T_Schools tSchools = new DbDescription.T_Schools();
					alterTable(db, tSchools, null);
				}else {
					DbDescription.T_Schools tSchools = new DbDescription.T_Schools();
					createTable(db, tSchools, null);
				}
			}
			if (newVersion > oldVersion) {
				if (exists.contains(DbDescription.T_Areas.TABLE_NAME)) {//地区表
					DbDescription.T_Areas tAreas = new DbDescription.T_Areas();
					alterTable(db, tAreas, null);
				}else {
					DbDescription.T_Areas tAreas = new DbDescription.T_Areas();
					createTable(db, tAreas, null);
				}
			}
			if (newVersion > oldVersion) {
				if (exists.contains(DbDescription.T_Citys.TABLE_NAME)) {//城市表
					DbDescription.T_Citys tCitys = new DbDescription.T_Citys();
					alterTable(db, tCitys, null);
				}else {
					DbDescription.T_Citys tCitys = new DbDescription.T_Citys();
					createTable(db, tCitys, null);
				}
			}
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every branch of onUpgrade requires newVersion > oldVersion, so a downgrade changes
			// nothing, and the base class's downgrade exception is not raised.
			onUpgrade(db, oldVersion, newVersion);
		}
	}

	private void addSchoolNumber(SQLiteDatabase db, DbDescription.T_Base t, String tName) {
		String name = tName;
		if (name == null) {
			name = t.getTableName();
		}
		Cursor cursor = null;
		try {
			String sql = " SELECT city_id" +
					" as cityId , count(1) as total from t_citys" +
					" inner join  t_schools on t_citys.id = t_schools.city_id" +
					" group by t_schools.city_id";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String cityId = cursor.getString(cursor.getColumnIndex("cityId"));
				int total = cursor.getInt(cursor.getColumnIndex("total"));
			}
		} catch (Exception e) {
			Log.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	/**
	 * Runs a zero-row query only to get the result's column names; any SQL error, such as a
	 * missing table, is logged and yields false.
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = (cursor != null && cursor.getColumnIndex(columnName) != -1) ? true : false;
		} catch (Exception e) {
			Log.e(TAG, "checkColumnExists1..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * sqlite_master lists indexes, views and triggers as well as tables; the returned set is used
	 * only for contains checks on table names.
	 */
	private Set<String> getAllTables(SQLiteDatabase db) {
		String mSql = "select name from sqlite_master;";

		String tableName;
		Set<String> tables = null;
		Cursor cursor = db.rawQuery(mSql, null);
		if (cursor != null) {
			tables = new HashSet<String>();
			while (cursor.moveToNext()) {
				tableName = cursor.getString(cursor.getColumnIndex("name"));
				tables.add(tableName);
			}
			cursor.close();
		}
		return tables;
	}

	private void  createTable(SQLiteDatabase db, DbDescription.T_Base t, String tName){
		String sql = getCreateSql(t, null);
		db.execSQL(sql);
	}

	/**
	 * Builds e.g. CREATE TABLE IF NOT EXISTS "t_citys"(id integer,_uuid integer,...) by joining
	 * columns[i] with types[i], whose leading space separates name and type. Both arrays must
	 * match in length and order, and null or empty arrays give "()".
	 */
	private String getCreateSql(DbDescription.T_Base t, String name) {
		String tName = name;
		if (tName == null) {
			tName = t.getTableName();
		}
		StringBuffer sbCreate = new StringBuffer();
		sbCreate.append("CREATE TABLE IF NOT EXISTS \"").append(tName)
				.append("\"").append("(");
		String[] columns = t.getColumns();
		String[] types = t.getTypes();

		if (columns != null && types != null) {
			if (columns.length > 0 && types.length > 0) {
				sbCreate.append(columns[0]).append(types[0]);
				for (int i = 1; i < columns.length; i++) {
					sbCreate.append(",").append(columns[i]).append(types[i]);
				}
			}
		}
		sbCreate.append(")");
		return sbCreate.toString();
	}

	private void alterTable(SQLiteDatabase db, DbDescription.T_Base t, String tName) {
		String tableName = tName;
		if (tableName == null) {
			tableName = t.getTableName();
		}
		Cursor cursor = null;
		try {
			String mSql = "pragma table_info (" + tableName + ")";
			cursor = db.rawQuery(mSql, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			// " ADD " is five characters; setLength(5) resets the buffer to that prefix for each
			// column, so every missing column issues its own statement, e.g. ALTER TABLE t_citys
			// ADD school_mum  integer.
			StringBuffer sbAdd = new StringBuffer(" ADD ");
			int index = 0;
			String[] oldColumns = new String[cursor.getCount()];
			while (cursor.moveToNext()) {
				oldColumns[index] = cursor.getString(cursor
						.getColumnIndex("name"));
				index++;
			}

			cursor.close();

			String[] newColumns = t.getColumns();
			String[] newTypes = t.getTypes();

			for (int i = 0; i < newColumns.length; i++) {
				String newCol = newColumns[i];
				sbAdd.setLength(5);
				boolean has = false;
				for (int j = 0; j < oldColumns.length; j++) {
					String oldCol = oldColumns[j];
					// Names are compared case-sensitively.
					if (oldCol.equals(newCol)) {
						has = true;
						break;
					}
				}

				if (!has) {
					sbAdd.append(newCol).append(newTypes[i]);
					db.execSQL("ALTER TABLE " + tableName + sbAdd.toString());
				}
			}
		}
	}

	private DbAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new DbAdapter(context);
		}

		return instance;
	}

	public SQLiteDatabase open() throws SQLException {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DbDescription.DBName);
		}
		// The helper opens or creates the file here and runs onCreate or onUpgrade when needed;
		// open and getWritableDatabase behave the same.
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getWritableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		return db;
	}

	public SQLiteDatabase getReadableDatabase() {
		if (mDBHelper == null) {
			mDBHelper = new DatabaseHelper(mContext, DbDescription.DBName);
		}
		SQLiteDatabase db = mDBHelper.getReadableDatabase();
		return db;
	}

	/**
	 * Callers may call this freely; it does not close the helper or the database.
	 */
	public void close() {
		// 数据库保持打开
	}
}
