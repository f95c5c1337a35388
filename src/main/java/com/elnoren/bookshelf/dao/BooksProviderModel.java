/*
 * Serves content-provider queries, inserts, deletes and updates on the t_books table by mapping
 * three URI shapes to integer codes. createUriMap registers the shapes on the matcher the base
 * class supplies. Each on* callback then receives the matched code and switches on it. Where the
 * URI names one row, the callback builds a WHERE clause from the last path segment. A code with no
 * case in a callback raises IllegalArgumentException, so for example deleting or updating through
 * the bookpath route is rejected.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.other.util.ConstantModule;

/**
 * 缓存书表
 *
 */
public class BooksProviderModel extends SqliteProviderModel {

    /**
     * Match codes that the URI matcher hands back to each callback's switch; they only need to be
     * distinct within this provider.
     */
    private static final int ALL_BOOKS = 1;
    private static final int BOOK_BY_ID =  2;
    private static final int BOOK_BY_PATH =  3;
    private static final String PACKAGE_NAME = ConstantModule.provider_package_name;
    
    @Override
    public void createUriMap() {
        UriMatcher uriMatcher = getUriMatcher();
        uriMatcher.addURI(PACKAGE_NAME, "books", ALL_BOOKS);
        // The * wildcard matches any single segment, so an _id in any text form lands here; the
        // segment is escaped as a string later rather than parsed as a number.
        uriMatcher.addURI(PACKAGE_NAME, "book/*", BOOK_BY_ID);
        uriMatcher.addURI(PACKAGE_NAME, "bookpath/*", BOOK_BY_PATH);
    }

    @Override
    public Cursor onQuery(int code, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;  
        String where = null;
        String uuid;
        switch (code) {
        case ALL_BOOKS: //条件为 selection为sql条件语句
            // The all-books route passes the caller's selection and args straight through to the
            // table.
            cursor = getDatabase().query("t_books", projection, selection, selectionArgs, null, null, null);
            break;
        case BOOK_BY_ID: //条件为1:{ _id = bookssid} and 2:{selection}
            // The segment is quoted as an SQL string literal, so book/42 yields _id='42'. Any
            // caller selection is then ANDed on, and selectionArgs bind only to the placeholders
            // inside that selection.
            uuid = uri.getLastPathSegment();
            where = "_id=" + DatabaseUtils.sqlEscapeString(uuid);
            if (!TextUtils.isEmpty(selection)){
                where +=" and "+selection;
            }
            cursor = getDatabase().query("t_books", projection, where, selectionArgs, null, null, null);
            break;
        case BOOK_BY_PATH: //条件为1:{ bookPath = uri.getLastPathSegment()} and 2:{selection}
        	// Same pattern as the id route, but matching on bookPath, so bookpath/a.pdf gives
        	// bookPath= 'a.pdf' before any extra selection.
        	String bookPath = uri.getLastPathSegment();
        	where = "bookPath= " + DatabaseUtils.sqlEscapeString(bookPath);
        	if(!TextUtils.isEmpty(selection)){
        		where+= " and " + selection;
        	}
        	cursor = getDatabase().query("t_books", projection, where, selectionArgs, null, null, null);
        	break;
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return cursor;
    }

    @Override
    public Uri onInsert(int code, Uri uri, ContentValues values) {
        switch (code) {
        case ALL_BOOKS:
            // insertOrThrow raises SQLException on failure instead of returning -1, so the
            // returned URI carries a real row id. _id is the null-column hack, which lets an empty
            // ContentValues still insert a row.
            long id = getDatabase().insertOrThrow("t_books", "_id", values);
            // The new row id is appended to the by-id base URI held in ConstantModule.
            return Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, "/" + id);
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
    }

    @Override
    public int onDelete(int code, Uri uri, String selection,
            String[] selectionArgs) {
        int effected;
        switch (code) {
        case ALL_BOOKS:  //条件为 selection为sql条件语句
            effected = getDatabase().delete("t_books", selection, selectionArgs);
            break;
        case BOOK_BY_ID: //条件为 _id = uri.getLastPathSegment()
            String id = uri.getLastPathSegment();
            // Unlike query, delete binds the id through a ? placeholder and ignores the caller's
            // selection.
            String where = "_id=?";
            effected = getDatabase().delete("t_books", where, new String[] { id });
            break;
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return effected;
    }

    @Override
    public int onUpdate(int code, Uri uri, ContentValues values,
            String where, String[] whereArgs) {
        int effected;
        switch (code) {
        case ALL_BOOKS: //条件为 1:{selection} and 2:{selectionArgs}
            effected = getDatabase().update("t_books", values, where, whereArgs);
            break;
        case BOOK_BY_ID: //条件为1:{where} and 2:{ _id = uri.getLastPathSegment()}
            String id = uri.getLastPathSegment();
            String idClause = "_id=" + DatabaseUtils.sqlEscapeString(id);
            // The caller's where comes first and the id clause second, so whereArgs bind only to
            // placeholders in where. When where is null only the id clause is used, e.g. book/7
            // gives _id='7'.
            String whereSql = where != null ? where + " and " + idClause : idClause;
            effected = getDatabase().update("t_books", values, whereSql, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
        }
        return effected;
    }

}
