/*
 * Creates and upgrades the SQLite database that holds the book, shelf, classification and
 * recent-reading tables. The table shapes come from the DbDescription classes and are applied
 * through DbUtils.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.DbUtils;
import com.elnoren.other.dao.DbDescription;

public class DbHelper extends SQLiteOpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DbUtils.createTable(db, new DbDescription.T_Books(),null);
        DbUtils.createTable(db, new DbDescription.T_Shelf(),null);
        DbUtils.createTable(db, new DbDescription.T_Classifys(),null);
        DbUtils.createTable(db, new DbDescription.T_Recent(),null);
        // This runs after t_classifys exists. The unique index makes inserting a duplicate
        // classification name fail, and the name lookup relies on it to find at most one uuid.
        db.execSQL("CREATE UNIQUE INDEX t_classifys_name_unique ON t_classifys(name)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // alterTable is called for every table whatever the old and new version numbers are; the
        // unique name index is not recreated here.
        DbUtils.alterTable(db, new DbDescription.T_Shelf(), null);
        DbUtils.alterTable(db, new DbDescription.T_Books(),null);
        DbUtils.alterTable(db, new DbDescription.T_Classifys(),null);
        DbUtils.alterTable(db, new DbDescription.T_Recent(),null);
    }

    /**
     * Overridden as a no-op, so opening the database with a lower version keeps the data instead
     * of the base class throwing SQLiteException.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing.
    }

}
