/*
 * Keeps saved login details (username, password and main URL) per uuid in the login_info table
 * opened through OpdsDbAdapter. getInstance caches one lazily built instance, but the public
 * constructor can still build more, each opening its own adapter. Every method checks that the
 * database is open before touching it and otherwise returns null, 0 or false. insertOrUpdate
 * chooses insert or update by whether the uuid already exists.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.OpdsLoginInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SqliteLibraryLoginInfoDao {
    
    /**
     * Created on the first getInstance call and reused afterwards; the context passed in later
     * calls is ignored.
     */
    private static SqliteLibraryLoginInfoDao mInstance;
    
    private OpdsDbAdapter mDbAdapter;
    /**
     * Assigned only when open() does not throw.
     */
    private SQLiteDatabase mDb;
    
    public SqliteLibraryLoginInfoDao(Context context) {
        // The application context is used so the adapter holds no shorter-lived context.
        mDbAdapter = new OpdsDbAdapter(context.getApplicationContext());
        try {
            mDb = mDbAdapter.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    public static SqliteLibraryLoginInfoDao getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SqliteLibraryLoginInfoDao(context);
        }
        return mInstance;
    }

    /**
     * Rows are sorted by uuid descending; null when the database is not open, an empty list when
     * there are no rows.
     */
    public List<OpdsLoginInfo> getAll() {
        List<OpdsLoginInfo> loginInfoList = null;
        if (!mDb.isOpen()) {
            return loginInfoList;
        }

        loginInfoList = new ArrayList<OpdsLoginInfo>();
        Cursor cursor = mDb.query("login_info", null, null, null, null, null, " uuid desc");
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    OpdsLoginInfo loginInfo = new OpdsLoginInfo();
                    loginInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    loginInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    loginInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    loginInfo.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
                    
                    loginInfoList.add(loginInfo);
                }
            }
            cursor.close();
            return loginInfoList;
        } else {
            return loginInfoList;
        }
    }
    
    /**
     * Returns null when the database is closed or nothing matches; String.valueOf turns a null
     * uuid into the text "null" for the query argument.
     */
    public OpdsLoginInfo get(String uuid) {
        OpdsLoginInfo loginInfo = null;
        if (!mDb.isOpen()) {
            return loginInfo;
        }
        
        String where = "uuid = ?";
        Cursor cursor = mDb.query("login_info", null, where, new String[] { String.valueOf(uuid) }, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            loginInfo = new OpdsLoginInfo();
            if (cursor.moveToFirst()) {
                loginInfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                loginInfo.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                loginInfo.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
            }
            cursor.close();
        }
        
        return loginInfo;
    }
    
    /**
     * Counts by opening a cursor over every row and reading its size.
     */
    public int getCount() {
        int result = 0;
        if (!mDb.isOpen()) {
            return result;
        }
        
        Cursor cursor = mDb.query("login_info", null, null, null, null, null, null);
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
        Cursor cursor = mDb.query("login_info", null, where, new String[] { String.valueOf(uuid) }, null, null, null);
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0 ? true : false;
        
    }
    
    /**
     * Rewrites username, password and main for the row with this uuid, leaving the uuid itself
     * unchanged; false when no row matched.
     */
    public boolean update(OpdsLoginInfo loginInfo) {
        boolean result = false;
        if (!mDb.isOpen()) {
            return result;
        }
        
        String where = "uuid = ?";
        ContentValues values = new ContentValues();
        values.put("username", loginInfo.getUsername());
        values.put("password", loginInfo.getPassword());
        values.put("main", loginInfo.getMainUrl());
        
        int count = mDb.update("login_info", values, where, new String[] { String.valueOf(loginInfo.getUuid()) });
        if (count > 0)
            result = true;
        
        return result;
    }
    
    /**
     * Also writes uuid; insert returns the row id or -1, so only a positive id counts as success.
     */
    public boolean insert(OpdsLoginInfo loginInfo) {
        boolean result = false;
        if (!mDb.isOpen())
            return result;
        
        ContentValues values = new ContentValues();
        values.put("username", loginInfo.getUsername());
        values.put("password", loginInfo.getPassword());
        values.put("main", loginInfo.getMainUrl());
        values.put("uuid", loginInfo.getUuid());
        
        long count = mDb.insert("login_info", null, values);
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
        
        if (mDb.delete("login_info", null, null) > 0)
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
     * True when at least one row with this uuid was removed.
     */
    public boolean delete(String uuid) {
        boolean result = false;
        if (!mDb.isOpen()) {
            return false;
        }
        
        String where = "uuid = ?";
        int count = mDb.delete("login_info", where, new String[] { String.valueOf(uuid) });
        if (count > 0) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Runs exist, then update or insert, as two separate steps with no lock between them.
     */
    public boolean insertOrUpdate(OpdsLoginInfo loginInfo) {
        if (exist(loginInfo.getUuid())) {
            return update(loginInfo);
        } else {
            return insert(loginInfo);
        }
    }
}
