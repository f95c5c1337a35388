/*
 * Routes content-provider requests for the books, shelf, classify and recent-reading tables to
 * provider models. onCreate builds one DbHelper and initialises all four models with it, so they
 * share one database. Each request goes to the first model whose accepts matches the URI. Queries
 * register that URI for change notification, and writes notify observers of the same URI.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.other.dao.DbDescription;

/**
 * The bookshelf's content provider (authority ConstantModule.provider_package_name, "com.gartetor.dao"):
 * serves the books, shelf, classifies and recent-reading tables of DbHelper's database through
 * their provider models.
 */
public class BookShelfProvider extends ContentProvider {

    /**
     * Order matters: modelOf returns the first model that accepts a URI.
     */
    private SqliteProviderModel[] models;

    @Override
    public boolean onCreate() {
        DbHelper dbHelper = new DbHelper(getContext(), DbDescription.DBName, null,
                DbDescription.CURRENT_VERSION);
        models = new SqliteProviderModel[] { new BooksProviderModel(), new ShlefProviderModel(),
                new ClassifiesProviderModel(), new RecentProviderModel() };
        for (SqliteProviderModel model : models) {
            model.init(dbHelper);
        }
        return true;
    }

    private SqliteProviderModel modelOf(Uri uri) {
        for (SqliteProviderModel model : models) {
            if (model.accepts(uri)) {
                return model;
            }
        }
        // A URI no model accepts fails the call with an IllegalArgumentException instead of
        // returning null.
        throw new IllegalArgumentException("Unknown uri: " + uri);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = modelOf(uri).query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // Lets the returned cursor be notified when a later write on this URI calls
            // notifyChange.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = modelOf(uri).insert(uri, values);
        // An insert notifies observers even when the model returns null, whereas delete and update
        // notify only when rows changed.
        notifyChange(uri);
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = modelOf(uri).delete(uri, selection, selectionArgs);
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = modelOf(uri).update(uri, values, selection, selectionArgs);
        if (rows > 0) {
            notifyChange(uri);
        }
        return rows;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
