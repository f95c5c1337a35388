/*
 * Serves the recent-reading list as a join of t_recent with t_books, through three URI shapes: all
 * recents, one recent by numeric ssid, and the top N. Queries run raw SQL built from SELECT_WHERE
 * and ignore the projection, selection and sort arguments. Inserts, deletes and updates act on
 * t_recent alone and use the caller's selection. A callback that has no case for a code raises
 * IllegalArgumentException.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.other.util.ConstantModule;

public class RecentProviderModel extends SqliteProviderModel {

    private static final int RECENT_BOOKS = 1;
    private static final int RECENT_BOOKS_ONE = 2;
    public static final int RECENT_BOOKS_TOP = 3;
    private static final String PACKAGE_NAME = ConstantModule.provider_package_name;

    public static final Uri RECENT_BOOKS_URI = Uri.parse("content://" + PACKAGE_NAME + "/recents");
    
    
    /**
     * A number must be appended before use, because only recents/top/# is registered.
     */
    public static final Uri RECENT_BOOKS_URI_TOP = Uri.parse("content://" + PACKAGE_NAME + "/recents/top");


    /**
     * An inner join on t_recent.ssid = t_books._id, so a recent row whose book is absent from
     * t_books is not returned. The selected columns are the ones BOOK_SIMPLE_INFO_MAPPER reads.
     */
    private static final String SELECT_WHERE = "select t_books.bookType,t_books.bookPath,t_books._id,t_books.title,t_books.author,t_books.pageNum,t_recent.pageNo,t_recent.fromType,t_recent.extInfo "
            + "from t_books,t_recent where t_recent.ssid=t_books._id";


    @Override
    public void createUriMap() {
        UriMatcher uriMatcher = getUriMatcher();
        uriMatcher.addURI(PACKAGE_NAME, "recents", RECENT_BOOKS);
        // recents/top/# has three segments and recents/# has two, so they never match the same
        // URI; # accepts digits only.
        uriMatcher.addURI(PACKAGE_NAME, "recents/top/#", RECENT_BOOKS_TOP);
        uriMatcher.addURI(PACKAGE_NAME, "recents/#", RECENT_BOOKS_ONE);
    }
  
    
    @Override
    public Cursor onQuery(int code, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        
        switch(code){
        case RECENT_BOOKS:
            cursor = getDatabase().rawQuery(SELECT_WHERE + " order by t_recent.updateTime desc ", null);
            break;
        case RECENT_BOOKS_ONE:
            // ContentUris.parseId reads the last segment as a long, so only a number is spliced
            // into the SQL; e.g. recents/42 appends and t_recent.ssid=42.
            cursor = getDatabase().rawQuery(SELECT_WHERE 
                    + " and t_recent.ssid=" + ContentUris.parseId(uri), null);
          
            break;
          // The limit comes from the last segment, so recents/top/10 ends the SQL with order by
          // t_recent.updateTime desc limit 10.
          case RECENT_BOOKS_TOP: 
          cursor = getDatabase().rawQuery(SELECT_WHERE + " order by t_recent.updateTime desc" + " limit " 
                  + ContentUris.parseId(uri), null);
            break;
            
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        
        
        return cursor;
    }

    @Override
    public Uri onInsert(int code, Uri uri, ContentValues values) {
        
        
        switch (code) {
        case RECENT_BOOKS:
            // insertOrThrow throws on failure, and the returned URI is built from the ssid in
            // values rather than the row id.
            getDatabase().insertOrThrow("t_recent", "title", values);
            Uri insertUri = Uri.withAppendedPath(RECENT_BOOKS_URI, "/" + values.get("ssid"));
            return insertUri;
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }
    

    @Override
    public int onDelete(int code, Uri uri, String selection,
            String[] selectionArgs) {
        int effected;
        switch (code) {
        case RECENT_BOOKS: //条件为 selection为sql条件语句
            effected = getDatabase().delete("t_recent", selection, selectionArgs);
            break;
        // This route deletes using the caller's selection, just like the all-recents route, and
        // ignores the id in the URI, so callers must pass a selection that names the row.
        case RECENT_BOOKS_ONE: //条件为 selection为sql条件语句
            effected = getDatabase().delete("t_recent", selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return effected;
    }
 
    @Override
    public int onUpdate(int code, Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        int effected;
        switch (code) {
        // Only the all-recents route updates; callers choose the row through selection and
        // selectionArgs.
        case RECENT_BOOKS: //条件为 1:{selection} and 2:{selectionArgs}
            effected = getDatabase().update("t_recent", values, selection, selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return effected;
    }

}
