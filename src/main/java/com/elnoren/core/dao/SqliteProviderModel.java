package com.elnoren.core.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The part of a ContentProvider serving some tables of one SQLite database: a subclass maps its
 * URIs to codes in createUriMap() and serves each operation by code. The provider attaches each
 * model to its database with init(), asks accepts(uri) to find the model of a URI, and calls
 * query/insert/delete/update on it.
 */
public abstract class SqliteProviderModel {

    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper dbHelper;

    public void init(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
        createUriMap();
    }

    public UriMatcher getUriMatcher() {
        return uriMatcher;
    }

    public SQLiteDatabase getDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public boolean accepts(Uri uri) {
        return uriMatcher.match(uri) != UriMatcher.NO_MATCH;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return onQuery(uriMatcher.match(uri), uri, projection, selection, selectionArgs, sortOrder);
    }

    public Uri insert(Uri uri, ContentValues values) {
        return onInsert(uriMatcher.match(uri), uri, values);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return onDelete(uriMatcher.match(uri), uri, selection, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return onUpdate(uriMatcher.match(uri), uri, values, selection, selectionArgs);
    }

    public abstract void createUriMap();

    public abstract Cursor onQuery(int code, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);

    public abstract Uri onInsert(int code, Uri uri, ContentValues values);

    public abstract int onDelete(int code, Uri uri, String selection, String[] selectionArgs);

    public abstract int onUpdate(int code, Uri uri, ContentValues values, String selection,
            String[] selectionArgs);
}
