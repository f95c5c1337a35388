/*
 * Serves the bookshelf through four URI patterns registered in createUriMap. The two "simple"
 * patterns read and write the t_shelf table alone, and the other two read t_shelf joined with
 * t_books on _id. The base class matches each incoming URI to an integer code, and onQuery,
 * onInsert, onDelete and onUpdate each branch on that code. Only onQuery handles the joined codes,
 * and inserts are accepted only on the simple all-books URI.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.elnoren.core.dao.SqliteProviderModel;
import com.elnoren.other.dao.SqliteShelfDao;
import com.elnoren.other.util.ConstantModule;

/**
 * 书架表ContentProvider
 */
public class ShlefProviderModel extends SqliteProviderModel {

	private static final String PACKAGE_NAME = ConstantModule.provider_package_name;

	public static final Uri ALL_BOOKS_URI_S = Uri.parse("content://" + PACKAGE_NAME+ "/shelf/simple/books");
	
	/**
	 * This is the base for single-row URIs, and onInsert appends the new row id to it. The
	 * matcher's "*" pattern takes any last segment as the id.
	 */
	public static final Uri BOOK_BY_ID_URI_S = Uri.parse("content://" + PACKAGE_NAME+ "/shelf/simple/book/");

	/**
	 * Codes 1 and 2 are for t_shelf-only URIs and 3 and 4 for joined ones. They must stay distinct
	 * because every handler tells the cases apart by them alone.
	 */
	private static final int ALL_BOOKS_S = 1;

	private static final int BOOK_BY_ID_S = 2;

	public static final Uri ALL_BOOKS_URI = Uri.parse("content://" + PACKAGE_NAME
			+ "/shelf/books");

	public static final Uri BOOK_BY_ID_URI = Uri.parse("content://" + PACKAGE_NAME
			+ "/shelf/book/");

	private static final int ALL_BOOKS = 3;

	private static final int BOOK_BY_ID = 4;

	@Override
	public void createUriMap() {
		UriMatcher matcher = getUriMatcher();
		matcher.addURI(PACKAGE_NAME, "shelf/simple/books", ALL_BOOKS_S);
		matcher.addURI(PACKAGE_NAME, "shelf/simple/book/*", BOOK_BY_ID_S);
		matcher.addURI(PACKAGE_NAME, "shelf/books", ALL_BOOKS);
		matcher.addURI(PACKAGE_NAME, "shelf/book/*", BOOK_BY_ID);
	}

	@Override
	public Cursor onQuery(int uriCode, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		if (uriCode == ALL_BOOKS) {
			// The join condition always comes first, and a caller selection is appended with
			// "and", so it narrows the join instead of replacing it. The projection is ignored
			// here in favour of SqliteShelfDao.BOOK_INFO_COLS.
			String sql = "t_shelf._id=t_books._id";
			if (selection!=null) {
				sql = sql + " and " + selection;
			}
			// Without a caller sort order, rows come by the orderBy column descending, so the
			// highest value is listed first.
			cursor = getDatabase().query("t_shelf,t_books", SqliteShelfDao.BOOK_INFO_COLS, sql,
					selectionArgs, null, null,
					sortOrder == null ? "orderBy desc" : sortOrder);
		} else if (uriCode == BOOK_BY_ID) {
			// sqlEscapeString quotes the last path segment, so ".../shelf/book/42" gives
			// t_shelf._id='42'. No sort order is applied for this code.
			String sql = "t_shelf._id=t_books._id and t_shelf._id=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			if (selection!=null) {
				sql = sql + " and " + selection;
			}
			cursor = getDatabase().query("t_shelf,t_books", SqliteShelfDao.BOOK_INFO_COLS, sql,
					selectionArgs, null, null, null);
		} else if (uriCode == ALL_BOOKS_S) {
			cursor = getDatabase().query("t_shelf", projection, selection, selectionArgs, null,
					null, sortOrder == null ? "orderBy desc" : sortOrder);
		} else if (uriCode == BOOK_BY_ID_S) {
			String sql = String.format("%s = %s", BaseColumns._ID, DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
			// Unlike the joined branches, an empty selection is skipped here as well as null.
			if (!TextUtils.isEmpty(selection)) {
				sql = sql + " and " + selection;
			}
			cursor = getDatabase().query("t_shelf", projection, sql, selectionArgs, null, null,
					null);
		} else {
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return cursor;
	}

	@Override
	public Uri onInsert(int uriCode, Uri uri, ContentValues values) {
		switch (uriCode) {
		case ALL_BOOKS_S:
			// New rows always start with orderBy "0", overwriting any value the caller put in
			// values.
			values.put("orderBy", "0");
			long rowId = getDatabase().insertOrThrow("t_shelf", BaseColumns._ID, values);
			return Uri.withAppendedPath(BOOK_BY_ID_URI_S, "/" + rowId);
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
	}

	@Override
	public int onDelete(int uriCode, Uri uri, String selection, String[] selectionArgs) {
		int rows = 0;
		switch (uriCode) {
		case ALL_BOOKS_S:
			rows = getDatabase().delete("t_shelf", selection, selectionArgs);
			break;
		case BOOK_BY_ID_S:
			String where = BaseColumns._ID + "=?";
			// The id is bound as an argument rather than escaped inline, and any caller selection
			// is ignored for this code.
			rows = getDatabase().delete("t_shelf", where, new String[] { uri.getLastPathSegment() });
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return rows;
	}

	@Override
	public int onUpdate(int uriCode, Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int rows = 0;
		switch (uriCode) {
		case ALL_BOOKS_S:
			rows = getDatabase().update("t_shelf", values, selection, selectionArgs);
			break;
		case BOOK_BY_ID_S:
			String idWhere = BaseColumns._ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment());
			// Because the id is written into the clause, selectionArgs only fill placeholders in
			// the caller's selection.
			String sql = selection != null ? (selection + " and " + idWhere) : idWhere;
			rows = getDatabase().update("t_shelf", values, sql, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Uri IllegalArgument:" + uri);
		}
		return rows;
	}

}
