/*
 * Stores and reads favorite articles in SQLite, one table per owner, named "favorite" followed by
 * the URL-encoded owner string. getInstance hands out one DAO per owner string, and the
 * constructor asks RssDbAdapter to create that owner's table. Reads turn each row into an
 * RssFavoriteInfo through setFavorite, newest row id first. Writes build their columns through
 * initValues, which stamps the encoded owner on every row. insertOrUpdate and the owner-aware
 * delete look up the row by newsID first, then choose an insert, update or delete, and database
 * errors are printed and reported as false, 0, null or an empty list rather than thrown.
 */
package com.gartetor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.document.RssFavoriteInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqliteFavoriteDao {
    
    /**
     * Keyed by the owner string exactly as passed to getInstance, before encoding; created lazily
     * while holding the class lock.
     */
    private static Map<String, SqliteFavoriteDao> mInstances;
    
    /**
     * Shared adapter from RssDbAdapter.getInstance; every method asks it for a readable or
     * writable database on each call instead of keeping one.
     */
    private RssDbAdapter mDbAdapter;
    /**
     * Owner after URLEncoder.encode, used both as the table name suffix and as the owner column
     * value; for example owner "a b" becomes "a+b" and the table is "favoritea+b".
     */
    private String encodeOwner;
    
    private SqliteFavoriteDao (Context context, String owner) {
        mDbAdapter = RssDbAdapter.getInstance(context);
        // Encoding turns spaces and other special characters into +, letters and %XX sequences;
        // the table name is always wrapped in double quotes in the SQL below, so those characters
        // are accepted in the identifier.
        owner = URLEncoder.encode(owner);
        this.encodeOwner = owner;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        try {
            // Any exception from table creation is printed and swallowed, so the DAO is still
            // built and each later query reports its own failure through its return value.
            mDbAdapter.createFavoriteTable(db, owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Synchronized on the class so two threads asking for the same owner get the same instance;
     * passing the application context means the cached DAO holds no shorter-lived context.
     */
    public synchronized static SqliteFavoriteDao getInstance(Context context, String owner) {
        if (mInstances == null)
            mInstances = new HashMap<String, SqliteFavoriteDao>();
        
        SqliteFavoriteDao mInstance = mInstances.get(owner);
        if (mInstance == null) {
            mInstance = new SqliteFavoriteDao(context.getApplicationContext(), owner);
            mInstances.put(owner, mInstance);
        }
        return mInstance;
    }
    
    /**
     * Returns 0 when the database is closed, the query throws or no row comes back; otherwise the
     * single count(*) value.
     */
    public int getCount() {
        int count = 0;
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return count;
        }
        
        // The quotes around the table name are needed because the encoded owner may contain
        // characters not allowed in a bare identifier.
        String sql = "select count(*) from \"favorite" + encodeOwner + "\"";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return count;
        }
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }
    
    /**
     * Returns null only when the database is not open; a failed query or an empty table yields an
     * empty list.
     */
    public List<RssFavoriteInfo> getAll() {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        List<RssFavoriteInfo> siteInfoList = new ArrayList<RssFavoriteInfo>();
        Cursor cursor = null;
        try {
            // query() builds SELECT * FROM followed by this string, so the appended order by
            // clause sorts rows by row id, newest insert first.
            cursor = db.query("\"favorite" + encodeOwner + "\" order by RowId desc", null, null, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    RssFavoriteInfo favoriteInfo = setFavorite(cursor);
                    siteInfoList.add(favoriteInfo);
                }
            }
            cursor.close();
            return siteInfoList;
        }
        
        return siteInfoList;
    }
    
    /**
     * pageNo is zero-based: pageNo 2 with pageSize 10 gives limit 10 offset 20, the 21st to 30th
     * rows in newest-first order. Unlike getAll, a closed database yields an empty list rather
     * than null.
     */
    public List<RssFavoriteInfo> getPage(int pageNo, int pageSize) {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        List<RssFavoriteInfo> siteInfoList = new ArrayList<RssFavoriteInfo>();
        if (!db.isOpen()) {
            return siteInfoList;
        }
        
        String limitStr = " limit " + pageSize + " offset " + pageNo*pageSize; 
        String sql = "select * from \"favorite" + encodeOwner + "\" order by RowId desc" + limitStr;
        
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (cursor == null) {
            return siteInfoList;
        }
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                RssFavoriteInfo favoriteInfo = setFavorite(cursor);
                siteInfoList.add(favoriteInfo);
            }
        }
        cursor.close();
        
        return siteInfoList;
    }
    
    /**
     * Returns the first row whose newsID matches, or null when the database is closed, the query
     * fails or nothing matches.
     */
    public RssFavoriteInfo getFavoriteInfo(String newsID) {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }
        
        String where = "newsID = ?";
        Cursor cursor = null;
        try {
            cursor = db.query("\"favorite" + encodeOwner + "\"", null, where, new String[] {String.valueOf(newsID)}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        RssFavoriteInfo favoriteInfo = null;
        if (cursor.moveToFirst()) {
            favoriteInfo = setFavorite(cursor);
        }
        cursor.close();
        return favoriteInfo;
    }
    
    /**
     * Copies the row the cursor is positioned on into a new RssFavoriteInfo; the siteId column
     * goes to chnlUuid, and the owner column is not read.
     */
    private RssFavoriteInfo setFavorite(Cursor cursor) {
        RssFavoriteInfo favoriteInfo = new RssFavoriteInfo();
        favoriteInfo.setCataId(cursor.getString(cursor.getColumnIndex("cataID")));
        favoriteInfo.setNewsId(cursor.getString(cursor.getColumnIndex("newsID")));
        favoriteInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        favoriteInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
        favoriteInfo.setPubData(cursor.getString(cursor.getColumnIndex("pubData")));
        favoriteInfo.setArticle(cursor.getString(cursor.getColumnIndex("article")));
        favoriteInfo.setAbstracts(cursor.getString(cursor.getColumnIndex("abstract")));
        favoriteInfo.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));
        favoriteInfo.setResourceType(cursor.getInt(cursor.getColumnIndex("resourceType")));
        favoriteInfo.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        favoriteInfo.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
        favoriteInfo.setDetailUrl(cursor.getString(cursor.getColumnIndex("detailUrl")));
        favoriteInfo.setSource(cursor.getString(cursor.getColumnIndex("source")));
        favoriteInfo.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
        favoriteInfo.setChnlUuid(cursor.getString(cursor.getColumnIndex("siteId")));
        favoriteInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        return favoriteInfo;
    }
    
    /**
     * True when at least one row has this newsID; a closed database or a failed query counts as
     * absent.
     */
    public boolean exist(String newsID) {
        SQLiteDatabase db = mDbAdapter.getReadableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        
        String where = "newsID = ?";
        Cursor cursor = null;
        try {
            cursor = db.query("\"favorite" + encodeOwner + "\"", null, where, new String[]{String.valueOf(newsID)}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }
    
    /**
     * The lookup and the following write run under this instance's lock, so no other synchronized
     * writer on this DAO can run in between; the read methods take no lock. A null item or null
     * newsID returns false without touching the database.
     */
    public synchronized boolean insertOrUpdate(RssFavoriteInfo favoriteInfo) {
        if (favoriteInfo == null || favoriteInfo.getNewsId() == null) {
            return false;
        }
        RssFavoriteInfo existInfo = getFavoriteInfo(favoriteInfo.getNewsId());
        if (existInfo != null) {
            // An existing row is overwritten with the new item's values.
            return updateAddOwner(existInfo, favoriteInfo);
        } else {
            return insert(favoriteInfo);
        }
    }
    
    /**
     * SQLiteDatabase.insert returns the new row id or -1 on failure, so only a positive id counts
     * as success.
     */
    public synchronized boolean insert(RssFavoriteInfo favoriteInfo) {
        boolean ret;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        
        try {
            if (db.insert("\"favorite" + encodeOwner + "\"", null, initValues(favoriteInfo)) > 0)
                ret = true;
            else
                ret = false;
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Overwrites every column of rows whose newsID equals favoriteInfo's newsID with
     * favoriteInfo's values; returns true when at least one row changed.
     */
    public synchronized boolean updateAddOwner(RssFavoriteInfo existInfo, RssFavoriteInfo favoriteInfo) {
        boolean ret;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        
        String where = "newsID = ?";
        try {
            if (db.update("\"favorite" + encodeOwner + "\"", initValues(favoriteInfo), where, new String[] {
                    favoriteInfo.getNewsId() }) > 0)
                ret = true;
            else
                ret = false;
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Maps the item to column values; the owner column always gets this DAO's encoded owner, not a
     * value taken from the item.
     */
    private ContentValues initValues(RssFavoriteInfo favoriteInfo) {
        ContentValues values = new ContentValues();
        values.put("cataID", favoriteInfo.getCataId());
        values.put("newsID", favoriteInfo.getNewsId());
        values.put("title", favoriteInfo.getTitle());
        values.put("cover", favoriteInfo.getCover());
        values.put("pubData", favoriteInfo.getPubData());
        values.put("article", favoriteInfo.getArticle());
        values.put("abstract", favoriteInfo.getAbstracts());
        values.put("insertTime", favoriteInfo.getInsertTime());
        values.put("resourceType", favoriteInfo.getResourceType());
        values.put("owner", encodeOwner);
        values.put("author", favoriteInfo.getAuthor());
        values.put("isbn", favoriteInfo.getIsbn());
        values.put("detailUrl", favoriteInfo.getDetailUrl());
        values.put("source", favoriteInfo.getSource());
        values.put("sourceUrl", favoriteInfo.getSourceUrl());
        values.put("siteId", favoriteInfo.getChnlUuid());
        values.put("version", favoriteInfo.getVersion());
        
        return values;
    }
    
    /**
     * Writes favoriteInfo over the row with its newsID, just as updateAddOwner does; true when at
     * least one row changed.
     */
    public synchronized boolean updateDeleteOwner(RssFavoriteInfo existInfo, RssFavoriteInfo favoriteInfo) {
        boolean ret;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        
        String where = "newsID = ?";
        try {
            if (db.update("\"favorite" + encodeOwner + "\"", initValues(favoriteInfo), where, new String[] {
                    favoriteInfo.getNewsId() }) > 0)
                ret = true;
            else
                ret = false;
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Removes every row with this newsID; false when none matched, the database is closed or the
     * delete throws.
     */
    public synchronized boolean delete(String newsID) {
        boolean ret;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        
        String where = "newsID = ?";
        try {
            if (db.delete("\"favorite" + encodeOwner + "\"", where, new String[] {newsID}) > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * With a null username this behaves exactly like delete(newsID).
     */
    public synchronized boolean delete(String newsID, String username) {
        boolean ret = false;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        
        String where = "newsID = ?";
        if (username == null) {
            try {
                if (db.delete("\"favorite" + encodeOwner + "\"", where, new String[] {newsID}) > 0) {
                    ret = true;
                } else {
                    ret = false;
                }
            } catch (Exception e) {
                ret = false;
                e.printStackTrace();
            }
            
        } else {
            // Otherwise the stored row is loaded first; when no row has this newsID the result
            // stays false.
            RssFavoriteInfo existInfo = getFavoriteInfo(newsID);
            if (existInfo != null) {
                // The username is removed from the loaded copy only when isOneOwner reports it;
                // the database row stays unchanged until the write below.
                if (existInfo.isOneOwner(username)) {
                    existInfo.deleteOneOwner(username);
                }
                // If the copy's owner is then null or empty, the row is deleted; otherwise the
                // copy is written back by newsID through initValues.
                if (existInfo.getOwner() == null || existInfo.getOwner().equals("")) {
                    try {
                        if (db.delete("\"favorite" + encodeOwner + "\"", where, new String[] {newsID}) > 0) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } catch (Exception e) {
                        ret = false;
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (db.update("\"favorite" + encodeOwner + "\"", initValues(existInfo), where, new String[] {
                                existInfo.getNewsId() }) > 0) {
                            ret = true;
                        } else {
                            ret = false;
                        }
                    } catch (Exception e) {
                        ret = false;
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Empties this owner's table; returns false when the table was already empty, because zero
     * deleted rows counts as failure.
     */
    public synchronized boolean deleteAll() {
        boolean ret;
        SQLiteDatabase db = mDbAdapter.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        try {
            if (db.delete("\"favorite" + encodeOwner + "\"", null, null) > 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }
}
