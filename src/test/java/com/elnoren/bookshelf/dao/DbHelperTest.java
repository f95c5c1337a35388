/*
 * Checks that the shelf table survives a schema upgrade. A row is written into the database opened
 * at version 1, then the same database is opened at DbDescription.CURRENT_VERSION. The upgraded
 * table must have the DOWNLOAD_COMPLETED column and still hold the single old row.
 */
package com.elnoren.bookshelf.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbUtils;
import com.elnoren.other.dao.DbDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void shelfKeepsBooksAcrossUpgrade() {
        DbHelper helper = new DbHelper(RuntimeEnvironment.getApplication(), DbDescription.DBName, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(DbDescription.T_Shelf.SSID, "10001");
        row.put(DbDescription.T_Shelf.BOOK_PROTOCOL, "book://ss/10001");
        row.put(DbDescription.T_Shelf.INSERTTIME, 1L);
        row.put(DbDescription.T_Shelf.UPDATETIME, 2L);
        db.insertOrThrow(DbDescription.T_Shelf.TABLE_NAME, null, row);
        // Also checks that the application's name resource resolves, while the first helper is
        // still open.
        assertEquals("app name", "Superlib", RuntimeEnvironment.getApplication().getString(com.superlib.R.string.app_name));
        helper.close();

        // Opening the same name at a higher version makes SQLiteOpenHelper run the upgrade path on
        // getWritableDatabase.
        db = new DbHelper(RuntimeEnvironment.getApplication(), DbDescription.DBName, null, DbDescription.CURRENT_VERSION).getWritableDatabase();
        assertTrue(Arrays.asList(DbUtils.getTableColumnNames(db, DbDescription.T_Shelf.TABLE_NAME)).contains(DbDescription.T_Shelf.DOWNLOAD_COMPLETED));
        Cursor c = db.query(DbDescription.T_Shelf.TABLE_NAME, null, null, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("book://ss/10001", c.getString(c.getColumnIndex(DbDescription.T_Shelf.BOOK_PROTOCOL)));
        // Exactly one row, so the upgrade kept the row without copying it twice.
        assertEquals(1, c.getCount());
        c.close();
    }
}
