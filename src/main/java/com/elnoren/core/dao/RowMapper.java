package com.elnoren.core.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

/**
 * Maps the current row of a cursor to an object.
 */
public interface RowMapper<T> {

    T mapRow(Cursor cursor) throws SQLiteException;
}
