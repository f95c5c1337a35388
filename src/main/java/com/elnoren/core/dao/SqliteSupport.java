package com.elnoren.core.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads query results into objects. The methods taking only a cursor close it;
 * query(List, Cursor, RowMapper) leaves it open for its owner.
 */
public class SqliteSupport {

    /** Maps every row of the cursor and closes it; empty when cursor is null. */
    public <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<T>();
        if (cursor == null) {
            return list;
        }
        try {
            query(list, cursor, mapper);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Adds the mapping of every row of the cursor to list, leaving the cursor open. */
    public <T> void query(List<T> list, Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            list.add(mapper.mapRow(cursor));
        }
    }

    /** Maps the first row (null when there is none) and closes the cursor. */
    public <T> T get(Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** Whether the cursor has a row; closes it. */
    public boolean exist(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The first column of the first row (null when there is none); closes the cursor. */
    public String queryForString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
