/*
 * Opens and lazily caches one SQLite handle for a per-user or shared settings file, creating all
 * tables when the file is new and upgrading them when its stored version is older.
 * getUserDBInstance is the only way in: it picks the directory, opens the file, then calls
 * initUserDb or updateUserDb plus updateDBVersion. Every method shares the static userDb, and the
 * public entry points are synchronized on the class. close must run before a user switch so the
 * next call reopens the file under the new directory.
 */
package com.elnoren.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.core.dao.DbUtils;
import com.elnoren.dao.UserDbDescription;
import com.elnoren.other.util.ConstantModule;
import com.elnoren.reader.util.UsersUtil;

import java.io.File;
import java.io.IOException;

public class UsersDbHelper {
    //用户数据库（公共目录或当前用户目录下），存放着各种用户数据（如云设置、阅读设置等）
    private static SQLiteDatabase userDb = null;
    public static final String DB_NAME = "user_data.db";
    // 云端同步相关设置，存放的数据与表：T_CloudSettings
    public static final String TABLE_SETTINGS_CLOUD = "cloud_settings";
    // 笔记云同步日志
    public static final String TABLE_NOTE_CLOUD_LOG = "note_cloud_log";
    // 书签云同步日志
    public static final String TABLE_BOOK_MARK_CLOUD_LOG = "book_mark_cloud_log";
    // 书籍分享
    public static final String TABLE_SHARE_RECORDS = "share_records";
    // 阅读相关设置
    public static final String TABLE_READ_SETTINGS = "read_settings";
    // 数据库版本
    public static final String TABLE_DB_VERSION = "db_version";
    /**
     * Raising this makes any existing file whose stored version is lower run updateUserDb on its
     * next open, for example stored 2 against 3.
     */
    public static final int DB_VERSION = 3;

    private UsersDbHelper(Context context) {
        userDb = null;
    }

    private UsersDbHelper() {
        userDb = null;
    }

    /**
     * 获取当前登录用户的数据库实例。用户登出时，需要调用close()方法关闭数据库。
     */
    public synchronized static SQLiteDatabase getUserDBInstance() {
        // A cached handle skips the whole block, so the directory choice and the version check
        // happen only on the first call after a close.
        if (userDb == null) {
            String dbDir = "";
            if (ConstantModule.oneUserDb) {
                dbDir = UsersUtil.getPublicDir();
            } else {
                dbDir = UsersUtil.getCurUserRootDir();
            }
            File fDb = new File(dbDir + "/" + DB_NAME);
            boolean bCreate = false;
            // A missing file means a fresh database, so bCreate is set even when createNewFile
            // fails, and openOrCreateDatabase still creates the file itself.
            if (!fDb.exists()) {
                try {
                    fDb.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bCreate = true;
            }
            try {
                userDb = SQLiteDatabase.openOrCreateDatabase(fDb, null);
            } catch (Exception ex) {
                // 数据库打开失败
                ex.printStackTrace();
                // On failure userDb stays null, so callers get null and the next call tries again.
                return null;
            }
            if (bCreate) {
                initUserDb();
            } else {
                // A missing or empty db_version table reads as 0, which is below DB_VERSION and so
                // forces the alter path.
                int oldVer = getDbVersion(userDb);
                int newVer = DB_VERSION;
                if (oldVer < newVer) {
                    updateUserDb();
                    updateDBVersion(newVer);
                }
            }
        }

        return userDb;
    }

    /**
     * The tables are created before the inserts because both inserts need T_DbVersion and the font
     * table to exist.
     */
    private static void initUserDb() {
        if (userDb != null) {
            final long now = System.currentTimeMillis();

            DbUtils.createTable(userDb, new UserDbDescription.T_CloudSettings(), null);
            DbUtils.createTable(userDb, new UserDbDescription.T_NoteCloudLog(), null);
            DbUtils.createTable(userDb, new UserDbDescription.T_BookMarkCloudLog(), null);
            DbUtils.createTable(userDb, new UserDbDescription.T_ShareRecords(), null);
            DbUtils.createTable(userDb, new UserDbDescription.T_ReadSettings(), null);
            DbUtils.createTable(userDb, new UserDbDescription.T_DbVersion(), null);
            DbUtils.createTable(userDb, new UserDbDescription.T_BookMark(), null);
            DbUtils.createTable(userDb, new UserDbDescription.T_Font(), null);

            insertDBVersion(DB_VERSION, now);
            insertFont(now);
        }
    }

    /**
     * Passes every table description to DbUtils.alterTable in turn, the same eight tables that
     * initUserDb creates.
     */
    private static void updateUserDb() {
        DbUtils.alterTable(userDb, new UserDbDescription.T_CloudSettings(), null);
        DbUtils.alterTable(userDb, new UserDbDescription.T_NoteCloudLog(), null);
        DbUtils.alterTable(userDb, new UserDbDescription.T_BookMarkCloudLog(), null);
        DbUtils.alterTable(userDb, new UserDbDescription.T_ShareRecords(), null);
        DbUtils.alterTable(userDb, new UserDbDescription.T_ReadSettings(), null);
        DbUtils.alterTable(userDb, new UserDbDescription.T_DbVersion(), null);
        DbUtils.alterTable(userDb, new UserDbDescription.T_BookMark(), null);
        DbUtils.alterTable(userDb, new UserDbDescription.T_Font(), null);
    }

    /**
     * 关闭当前登录用户的数据库实例
     */
    public synchronized static void close() {
        if (userDb != null) {
            if (userDb.isOpen()) {
                userDb.close();
            }
            // Clearing the field lets the next getUserDBInstance open a fresh handle, possibly in
            // a different user's directory.
            userDb = null;
        }
    }

    /**
     * Reads only the first row's version column and closes the cursor. If the query throws, for
     * example because the table is missing, it returns 0 without a cursor to close.
     */
    private static int getDbVersion(SQLiteDatabase db) {
        int version = 0;
        Cursor c = null;
        try {
            c = db.query(TABLE_DB_VERSION, null, null, null, null, null, null);
        } catch (Exception _e) {
            return version;
        }
        int count = c.getCount();
        if (count > 0) {
            c.moveToFirst();
            version = c.getInt(c.getColumnIndex("version"));
        }
        c.close();
        return version;
    }

    private static void insertDBVersion(int version, long updateTime) {
        String db_version_format = "INSERT INTO %s (version, remark, update_time) VALUES (%d, '', %d);";
        String sql = String.format(db_version_format, TABLE_DB_VERSION, version, updateTime);
        userDb.execSQL(sql);
    }

    /**
     * Updates every row of db_version without a WHERE clause. A failing statement is only logged,
     * so the stored version stays old and the upgrade runs again on the next open.
     */
    private static void updateDBVersion(int newVer) {
        if (userDb != null) {
            final long now = System.currentTimeMillis();
            try {
                userDb.execSQL("UPDATE db_version SET version=" + newVer + ", update_time=" + now + ";");
            } catch (SQLException e) {
                Log.e("UsersDbHelper", "update database version failed. newVer =" + newVer);
            }
        }
    }

    /**
     * Seeds bookFont with one row flagged as the default font, with its insert and update times
     * both set to now.
     */
    private static void insertFont(long now) {
        // 插入字体
        String font_format = "INSERT INTO %s (fontTitle, fontName, fontDefault, insertTime, updateTime) VALUES ('黑体', 'simhei.ttf', 1, %d, %d);";
        String sql_font = String.format(font_format, "bookFont", now, now);
        userDb.execSQL(sql_font);
    }

}
