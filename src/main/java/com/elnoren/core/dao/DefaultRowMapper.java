package com.elnoren.core.dao;

import android.database.Cursor;

/**
 * RowMapper with lookups of columns by name; a column the cursor lacks reads as null / 0.
 */
public abstract class DefaultRowMapper<T> implements RowMapper<T> {

    protected String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }
}
