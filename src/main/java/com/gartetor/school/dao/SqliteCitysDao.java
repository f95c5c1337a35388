/*
 * Stores city records in the city table of the shared DbAdapter database through one process-wide
 * instance. insertOrUpdate checks whether a row with the city's id exists, then updates or inserts
 * it, with initValues mapping the record to columns. Lookups and deletes by uuid complete the set.
 * A closed database makes a method return false, or 0 for getIdByUuid.
 */
package com.gartetor.school.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.school.document.CityInfo;

public class SqliteCitysDao {
	private static SqliteCitysDao mInstance;
	private DbAdapter mDbAdapter;

	private SqliteCitysDao(Context context) {
		mDbAdapter = DbAdapter.getInstance(context);
	}

	/**
	 * Built once from the application context; the method is synchronized so two first calls share
	 * one instance.
	 */
	public synchronized static SqliteCitysDao getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new SqliteCitysDao(context.getApplicationContext());
		}
		return mInstance;
	}

	public boolean exist(int id) {
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(!db.isOpen()) {
			return false;
		}
		// Only the row count is needed, and the cursor is closed before returning.
		Cursor cursor = db.query(DbDescription.T_Citys.TABLE_NAME, null,
			DbDescription.T_Citys.ID + " = ?", new String[] { String.valueOf(id) },
			null, null, null);
		if(cursor == null) {
			return false;
		}
		int rows = cursor.getCount();
		cursor.close();
		return rows > 0;
	}

	public boolean insertOrUpdate(CityInfo city) {
		// Whether the row exists is decided by id, not by uuid.
		if(exist(city.getId())) {
			return update(city);
		} else {
			return insert(city);
		}
	}

	public synchronized boolean insert(CityInfo city) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			// SQLiteDatabase.insert returns the new row id, or -1 on error, so only a positive id
			// counts as success.
			return db.insert(DbDescription.T_Citys.TABLE_NAME, null, initValues(city)) > 0;
		}
		return false;
	}

	public synchronized boolean update(CityInfo city) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			// True when at least one row with this id changed.
			return db.update(DbDescription.T_Citys.TABLE_NAME, initValues(city),
				DbDescription.T_Citys.ID + " = ?", new String[] { String.valueOf(city.getId()) }) > 0;
		}
		return false;
	}

	private ContentValues initValues(CityInfo city) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(DbDescription.T_Citys.ID, city.getId());
		contentValues.put(DbDescription.T_Citys.UUID, city.getUuid());
		contentValues.put(DbDescription.T_Citys.NAME, city.getName());
		contentValues.put(DbDescription.T_Citys.PINYIN, city.getPinyin());
		// The record's simPin value fills the short pinyin column.
		contentValues.put(DbDescription.T_Citys.PINYIN_SHORT, city.getSimPin());
		contentValues.put(DbDescription.T_Citys.LEVEL, city.getLevel());
		contentValues.put(DbDescription.T_Citys.PARENT_ID, city.getParentId());
		contentValues.put(DbDescription.T_Citys.SCHOOL_NUM, city.getSchoolNum());
		return contentValues;
	}

	public synchronized int getIdByUuid(int uuid) {
		// Returns 0 when the database is closed or no city has this uuid; if several match, the
		// first row wins.
		int id = 0;
		SQLiteDatabase db = mDbAdapter.getReadableDatabase();
		if(db.isOpen()) {
			Cursor cursor = db.query(DbDescription.T_Citys.TABLE_NAME,
				new String[] { DbDescription.T_Citys.ID },
				DbDescription.T_Citys.UUID + " = ?", new String[] { String.valueOf(uuid) },
				null, null, null);
			if(cursor != null) {
				if(cursor.moveToFirst()) {
					id = cursor.getInt(cursor.getColumnIndexOrThrow(DbDescription.T_Citys.ID));
				}
				cursor.close();
			}
		}
		return id;
	}

	public synchronized boolean deleteByUuid(int uuid) {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			try {
				// Exceptions from the delete are printed and reported as false, the same result as
				// a uuid with no rows.
				return db.delete(DbDescription.T_Citys.TABLE_NAME,
					DbDescription.T_Citys.UUID + " = ?", new String[] { String.valueOf(uuid) }) > 0;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public synchronized boolean deleteAll() {
		SQLiteDatabase db = mDbAdapter.getWritableDatabase();
		if(db.isOpen()) {
			try {
				// Also returns false when the table was already empty, since no rows were removed.
				return db.delete(DbDescription.T_Citys.TABLE_NAME, null, null) > 0;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
}
