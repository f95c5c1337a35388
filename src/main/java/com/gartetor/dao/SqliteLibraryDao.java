/*
 * Reads and writes library entries, each with a uuid, title, summary, main URL, search URL and
 * order, in the libraries table of the database opened through OpdsDbAdapter. Each instance opens
 * its own adapter in the constructor and keeps the SQLiteDatabase until close is called. Every
 * method first checks that the database is open and otherwise returns null, 0 or false. The uuid
 * column identifies a row, and insertOrUpdate picks insert or update by checking for it.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartetor.document.OpdsLibraryInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqliteLibraryDao {
    
    private final String TAG = SqliteLibraryDao.class.getSimpleName();
    
    /**
     * Assigned only when open() returns without throwing; shared by every method and released
     * through close.
     */
    private SQLiteDatabase mDb;
    private OpdsDbAdapter mDbAdapter;
	
	public SqliteLibraryDao(Context context) {
		mDbAdapter = new OpdsDbAdapter(context);
		try {
		    mDb = mDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Rows come back sorted by morder, then uuid; null means the database was not open, and an
	 * empty list means no rows.
	 */
	public List<OpdsLibraryInfo> getAll() {
	    List<OpdsLibraryInfo> libraryList = null;
	    if (!mDb.isOpen()) {
            return libraryList;
        }

	    libraryList = new ArrayList<OpdsLibraryInfo>();
		Cursor cursor = mDb.query("libraries", null, null, null, null, null, " morder, uuid");
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					OpdsLibraryInfo libraryInfo = new OpdsLibraryInfo();
					libraryInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
					libraryInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					libraryInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
					libraryInfo.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
					libraryInfo.setSearchUrl(cursor.getString(cursor.getColumnIndex("searchUrl")));
					
					libraryList.add(libraryInfo);
				}
			}
			cursor.close();
			return libraryList;
		} else {
			return libraryList;
		}
	}
	
	/**
	 * Returns null when the database is closed or no row has this uuid; only the first matching
	 * row is read.
	 */
	public OpdsLibraryInfo get(String uuid) {
	    OpdsLibraryInfo libraryInfo = null;
	    if (!mDb.isOpen()) {
            return libraryInfo;
        }
	    
	    String where = "uuid = ?";
	    Cursor cursor = mDb.query("libraries", null, where, new String[] { String.valueOf(uuid) }, null, null, null);
	    if (cursor != null) {
	        if (cursor.getCount() == 0) {
	            cursor.close();
	            return null;
	        }
	        libraryInfo = new OpdsLibraryInfo();
	        if (cursor.moveToFirst()) {
	            libraryInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                libraryInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                libraryInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                libraryInfo.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
                libraryInfo.setSearchUrl(cursor.getString(cursor.getColumnIndex("searchUrl")));
	        }
	        cursor.close();
	    }
	    
	    return libraryInfo;
	}
	
	/**
	 * Counts by opening a cursor over every row and reading its size.
	 */
	public int getCount() {
		int result = 0;
		if (!mDb.isOpen()) {
            return result;
        }
		
		Cursor cursor = mDb.query("libraries", null, null, null, null, null, null);
		if (cursor != null) {
			result = cursor.getCount();
			cursor.close();
		}
		
		return result;
	}
	
	/**
	 * True when any row has this uuid.
	 */
	public boolean exist(String uuid) {
	    if (!mDb.isOpen()) {
            return false;
        }

		String where = "uuid = ?";
	    Cursor cursor = mDb.query("libraries", null, where, new String[] { uuid }, null, null, null);
	    if (cursor == null) {
	        return false;
	    }
	    int count = cursor.getCount();
	    cursor.close();
	    return count > 0 ? true : false;
	    
	}
	
	/**
	 * Updates title, summary, main and searchUrl for the row with this uuid, leaving morder and
	 * uuid as stored; false when no row matched.
	 */
	public boolean update(OpdsLibraryInfo libraryInfo) {
		boolean result = false;
		if (!mDb.isOpen()) {
            return result;
        }
		
		String where = "uuid = ?";
		ContentValues values = new ContentValues();
		values.put("title", libraryInfo.getTitle());
		values.put("summary", libraryInfo.getSummary());
		values.put("main", libraryInfo.getMainUrl());
		values.put("searchUrl", libraryInfo.getSearchUrl());
		
		int count = mDb.update("libraries", values, where, new String[] { libraryInfo.getUuid() });
		if (count > 0)
			result = true;
		
		return result;
	}
	
	/**
	 * Same as update, but only the title column changes.
	 */
	public boolean updateTitle(OpdsLibraryInfo libraryInfo) {
	    boolean result = false;
        if (!mDb.isOpen()) {
            return result;
        }
        
        String where = "uuid = ?";
        ContentValues values = new ContentValues();
        values.put("title", libraryInfo.getTitle());
        
        int count = mDb.update("libraries", values, where, new String[] { libraryInfo.getUuid() });
        if (count > 0)
            result = true;
        
        return result;
	}
	
	/**
	 * Unlike update, this also writes uuid and morder.
	 */
	public boolean insert(OpdsLibraryInfo libraryInfo) {
		boolean result = false;
		if (!mDb.isOpen())
			return result;
		
		ContentValues values = new ContentValues();
		values.put("title", libraryInfo.getTitle());
		values.put("summary", libraryInfo.getSummary());
		values.put("main", libraryInfo.getMainUrl());
		values.put("uuid", libraryInfo.getUuid());
        values.put("searchUrl", libraryInfo.getSearchUrl());
        values.put("morder", libraryInfo.getOrder());
		
		// insert returns the long row id or -1; it is narrowed to int here, and only a positive
		// value counts as success.
		int count = (int) mDb.insert("libraries", null, values);
		Log.i(TAG, "sqlite library insert " + count);
		if (count > 0)
			result = true;
		
		return result;
	}
	
	/**
	 * False when the table was already empty.
	 */
	public boolean deleteAll() {
	    if (!mDb.isOpen()) {
            return false;
        }
		
		if (mDb.delete("libraries", null, null) > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Closes the adapter only while mDb reports open.
	 */
	public void close() {
	    if (mDb.isOpen()) {
            mDbAdapter.close();
        }
	}
	
	/**
	 * Two separate steps with no lock between them: exist decides, then update or insert writes.
	 * morder is written only on the insert path.
	 */
	public boolean insertOrUpdate(OpdsLibraryInfo libraryInfo) {
	    if (exist(libraryInfo.getUuid())) {
            return update(libraryInfo);
        } else {
            return insert(libraryInfo);
        }
	    
	}
	
	/**
	 * True when at least one row with this uuid was removed; the count is logged either way.
	 */
	public boolean delete(String uuid) {
	    boolean result = false;
	    if (!mDb.isOpen()) {
            return false;
        }
	    
	    String where = "uuid = ?";
	    
	    int count = mDb.delete("libraries", where, new String[] { uuid });
	    Log.i(TAG, "sqlite library delete " + count);
	    if (count > 0) {
            result = true;
        }
	    
	    return result;
	}
}
