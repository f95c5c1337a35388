/*
 * Keeps books on a shelf through a ContentResolver, one row per book keyed by its ssid, and keeps
 * the companion book record in step through IBookDao: inserts first call insertIfNotExist, and the
 * single-argument deletes first remove the book record. Single-row calls build their URI by
 * appending the ssid to a by-id URI, while bulk queries and updates go to an all-books URI with a
 * classify selection. Two row mappers turn cursors into Book objects, and passing the simple
 * mapper switches a query to the _S variant of each URI. Methods taking a Context fill in the
 * resolver when injection left it null, and insert also fills in the book DAO, so they work on an
 * instance not built by Guice.
 */
package com.elnoren.other.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.gartetor.util.StringUtil;
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Arrays;
import java.util.List;

@Singleton
public class SqliteShelfDao extends SqliteSupport implements IShelfDao {
    /**
     * Book-record DAO called before shelf inserts and deletes; insert(Book, Context) creates a
     * SqliteBookDao when this is still null.
     */
    @Inject
    IBookDao bookDao;
    /**
     * Used by every method; it is null on an instance that was not injected until one of the
     * Context overloads assigns it.
     */
    @Inject
    protected ContentResolver contentResolver;

    /**
     * Short-form column names, with _id qualified by the t_shelf table.
     */
    public static final String[] BOOK_SIMPLE_INFO_COLS = new String[] {
        "t_shelf._id", "completed", "classify"
    };

    /**
     * Reads by position: ssid, completed flag, classify and book protocol at indexes 0 to 3, so
     * the cursor must return them in that order.
     */
    public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new DefaultRowMapper<Book>() {
        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            Book book = new Book();
            book.ssid = cursor.getString(0);
            book.completed = cursor.getInt(1);
            book.classify = cursor.getString(2);
            book.bookProtocol = cursor.getString(3);
            return book;
        }
    };

    public static final String[] BOOK_INFO_COLS = new String[] {
        "t_shelf._id", "title", "author", "bookType",
        "bookPath", "completed", "classify", "orderBy",
        "bookProtocol", "cover"
    };

    /**
     * Reads by position in the order of BOOK_INFO_COLS, so any change to that order must be made
     * here too.
     */
    public static final RowMapper<Book> BOOK_INFO_MAPPER = new DefaultRowMapper<Book>() {
        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            Book book = new Book();
            book.ssid = cursor.getString(0);
            book.title = cursor.getString(1);
            book.author = cursor.getString(2);
            book.bookType = cursor.getInt(3);
            book.bookPath = cursor.getString(4);
            book.completed = cursor.getInt(5);
            book.classify = cursor.getString(6);
            // newOrderBy starts equal to the stored order, so both fields agree until a caller
            // changes newOrderBy.
            book.newOrderBy = book.orderBy = cursor.getInt(7);
            book.bookProtocol = cursor.getString(8);
            book.cover =cursor.getString(9);
            return book;
        }
    };

    @Override
    public boolean isExist(String ssid) {
        // String.valueOf turns a null ssid into the path segment "null" instead of throwing.
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } else {
            try {
                // True when the cursor has at least one row; the finally block closes the cursor
                // on both return and exception.
                return cursor.moveToNext();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean insert(Book book) {
        // Ensures the book record exists before the shelf row that refers to the same ssid is
        // written.
        bookDao.insertIfNotExist(book);

        ContentValues values = new ContentValues();
        values.put("classify", book.classify);
        values.put("_id", book.ssid);
        values.put("completed", book.completed);
        values.put("bookProtocol", book.bookProtocol);
        // 如果顺序为0，说明没有指定顺序，那么就取最大的order值加1,保证插入后排在第一位
        if (book.orderBy == 0) {
            // For example, if the largest stored orderBy is 5, the new row gets 6, and since list
            // queries sort by orderBy descending it comes first.
            values.put("orderBy", getMaxOrder() + 1);
        } else {
            values.put("orderBy", book.orderBy);
        }

        // One timestamp for both columns, so a fresh row has equal insert and update times.
        long currentTimeMillis = System.currentTimeMillis();
        values.put("insertTime", currentTimeMillis);
        values.put("updateTime", currentTimeMillis);
        try {
            // Returns true whenever insert does not throw IllegalArgumentException; the returned
            // Uri is not looked at, and other exceptions reach the caller.
            Uri ret = contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    @Override
    public boolean insertShelfAddBook(Book book) {
        bookDao.insertIfNotExist(book);

        ContentValues values = new ContentValues();
        values.put("classify", book.classify);
        values.put("_id", book.ssid);
        values.put("completed", book.completed);
        values.put("bookProtocol", book.bookProtocol);
        // 如果顺序为0，说明没有指定顺序，那么就取最大的order值加1,保证插入后排在第一位
        if (book.orderBy == 0) {
            values.put("orderBy", getMaxOrder() + 1);
        } else {
            values.put("orderBy", book.orderBy);
        }
        values.put("insertTime", book.insertTime);
        values.put("updateTime", book.updateTime);
        try {
            Uri ret = contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }    
    }

    @Override
    public boolean deleteAllShelfBooks() {
        // Clears every book record first, then every shelf row; the result is true only if at
        // least one shelf row was removed.
        bookDao.deleteAllBooks();
        int ret = contentResolver.delete(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, null, null);
        return ret > 0;
    }
    
    @Override
    public boolean delete(String ssid) {
        // 删除书籍
        bookDao.delete(ssid);

        // The book record was removed above even if no shelf row matches, in which case false is
        // returned.
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        int row = contentResolver.delete(uri, null, null);
        return row > 0;
    }

    @Override
    public void updateClassify(String ssid, String uuid) {
        ContentValues values = new ContentValues();
        values.put("classify", uuid);
        // Moving a book to another classify also refreshes its updateTime.
        values.put("updateTime", System.currentTimeMillis());
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        contentResolver.update(uri, values, null, null);
    }
    
    @Override
    public void changeClassify(String oldClassify, String newClassify) {
        ContentValues values = new ContentValues();
        values.put("classify", newClassify);
        values.put("updateTime", System.currentTimeMillis());
        // The old value is bound as an argument rather than joined into the SQL text; every row in
        // that classify is moved.
        String where = "classify" + "=?";
        contentResolver.update(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values, where, new String[] {
            oldClassify
        });
    }

    @Override
    public void updateCompletedFlag(String ssid) {
        ContentValues values = new ContentValues();
        // Only sets the flag to 1; updateTime is left unchanged.
        values.put("completed", 1);
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        contentResolver.update(uri, values, null, null);
    }

    @Override
    public List<Book> getBooksByClassify(String uuid, RowMapper<Book> mapper) {
        // The mapper is compared by identity, so only the exact BOOK_SIMPLE_INFO_MAPPER instance
        // selects the _S URI; any other mapper gets the full one.
        Uri uri = (mapper == BOOK_SIMPLE_INFO_MAPPER) ? ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S : ConstantModule.ShlefProviderModel_ALL_BOOKS_URI;
        Cursor cursor =
            contentResolver.query(uri, null,
                "classify" + "=?",
                new String[] {
                    uuid
                }, "orderBy desc");
        return query(cursor, mapper);
    }

    @Override
    public List<Book> getBooksInClassifies(String[] uuids, RowMapper<Book> mapper) {
        Uri uri = (mapper == BOOK_SIMPLE_INFO_MAPPER) ? ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S : ConstantModule.ShlefProviderModel_ALL_BOOKS_URI;
        // One placeholder per uuid, e.g. three uuids give "classify in (?,?,?)" with the uuids
        // bound in order.
        String[] marks = new String[uuids.length];
        Arrays.fill(marks, "?");
        Cursor cursor =
            contentResolver.query(uri, null,
                "classify" + " in (" + StringUtil.join(marks, ",") + ")", uuids, "orderBy desc");
        return query(cursor, mapper);
    }

    @Override
    public Book get(String ssid, RowMapper<Book> mapper) {
        Uri uri =  (mapper == BOOK_SIMPLE_INFO_MAPPER) ? 
            ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S : 
                ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI;
        // Same mapper-to-URI rule as the list queries, then the ssid is appended to pick the row.
        uri = Uri.withAppendedPath(uri, String.valueOf(ssid));
        Cursor cursor = contentResolver.query(uri, null,null, null,null);
        return get(cursor, mapper);
    }


	@Override
	public List<Book> getAllshelfbooks() {
		// No sort order is passed, so rows come back in whatever order the provider returns them.
		Cursor cursor =
	            contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI, null,
	            		null, null, null);
        return query(cursor, BOOK_INFO_MAPPER);
	}
	@Override
    public void updateCompletedFlag(String ssid, int completedFlag) {
        ContentValues values = new ContentValues();
        values.put("completed", completedFlag);
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        contentResolver.update(uri, values, null, null);
    }
	@Override
	public void updateLastestTime(String ssid) {
		// updateTime is stored here as the decimal string of the current milliseconds, unlike
		// other methods that store the long.
		long updatetime_ = System.currentTimeMillis() ;
		  String updateTimeString = new String(new StringBuilder(String.valueOf(updatetime_)).toString()); 
		
		ContentValues values = new ContentValues();
        values.put("updateTime", updateTimeString);
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        contentResolver.update(uri, values, null, null);
	}

    @Override
    public void updateOrder(String ssid, int order) {
        ContentValues values = new ContentValues();
        // orderBy is stored as the string form of the number.
        values.put("orderBy", order+"");
        values.put("updateTime", System.currentTimeMillis());
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        contentResolver.update(uri, values, null, null);
        
    }
    
    /**
     * Reads max(orderBy) over all shelf rows by column name; returns 0 when the query gives no
     * cursor.
     */
    private int getMaxOrder() {
        int max = 0;
        String[] columns = new String[] {
            "max(orderBy)"
        };
        Cursor cursor = contentResolver.query(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, columns, null, null, null);
        if (cursor != null) {
            // An aggregate query without grouping yields a single row, which is why only the first
            // row is read.
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex("max(orderBy)");
            max = cursor.getInt(columnIndex);
            cursor.close();
        }
        return max;
    }

    @Override
    public boolean insert(Book book, Context context) {
        // Lets this overload run on an instance built without injection.
        if(bookDao == null){
            bookDao = new SqliteBookDao();
        }
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
        // Uses the Context overload of insertIfNotExist, which matches the fallback above; the
        // rest follows insert(Book).
        bookDao.insertIfNotExist(book, context);
        
        ContentValues values = new ContentValues();
        values.put("classify", book.classify);
        values.put("_id", book.ssid);
        values.put("completed", book.completed);
        values.put("bookProtocol", book.bookProtocol);
        // 如果顺序为0，说明没有指定顺序，那么就取最大的order值加1,保证插入后排在第一位
        if (book.orderBy == 0) {
            values.put("orderBy", getMaxOrder() + 1);
        } else {
            values.put("orderBy", book.orderBy);
        }

        long currentTimeMillis = System.currentTimeMillis();
        values.put("insertTime", currentTimeMillis);
        values.put("updateTime", currentTimeMillis);
        try {
            Uri ret = contentResolver.insert(ConstantModule.ShlefProviderModel_ALL_BOOKS_URI_S, values);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean delete(String ssid, Context context) {
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        int row = contentResolver.delete(uri, null, null);
        
        return row > 0;
    }

    @Override
    public boolean isExist(String ssid, Context context) {
        // Same check as isExist(String), with the resolver taken from the context when none was
        // injected.
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } else {
            try {
                return cursor.moveToNext();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public boolean updateBookProtocol(String ssid, String bookProtocol) {
        ContentValues values = new ContentValues();
        values.put("bookProtocol", bookProtocol);
        Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, String.valueOf(ssid));
        int rows = contentResolver.update(uri, values, null, null);
        return rows > 0;
    }

	/**
	 * Sets protocol and completed flag together and returns the updated row count; updateTime is
	 * left unchanged and the ssid is appended directly.
	 */
	public int update(Context context,String ssid, String bookProtocol, int completed) {
		if (contentResolver == null) {
			contentResolver = context.getContentResolver();
		}
		ContentValues values = new ContentValues();
		values.put("bookProtocol", bookProtocol);
		values.put("completed", completed);
		Uri uri = Uri.withAppendedPath(ConstantModule.ShlefProviderModel_BOOK_BY_ID_URI_S, ssid);
		return contentResolver.update(uri, values, null, null);
	}


}
