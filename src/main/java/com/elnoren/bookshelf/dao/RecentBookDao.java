/*
 * Reads and writes recent-reading records through the ContentResolver, using RecentProviderModel's
 * URIs, and turns the joined book and recent rows into Book objects. insertOrUpdate first checks
 * through the injected IBookDao that the book exists. It then looks up any existing recent row
 * with get, and either inserts a new row with matching insert and update times or updates the row
 * by ssid. Reads go through the SqliteSupport query and get helpers with a RowMapper;
 * BOOK_SIMPLE_INFO_MAPPER reads the column set that the provider's join returns. Apart from the
 * missing-book check, write methods report failure as false by catching exceptions.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.elnoren.core.dao.DefaultRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.core.dao.SqliteSupport;
import com.elnoren.other.dao.IBookDao;
import com.elnoren.other.dao.IRecentBookDao;
import com.elnoren.other.document.Book;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

/**
 * 最近阅读
 *
 */
@Singleton
public class RecentBookDao extends SqliteSupport implements IRecentBookDao {

    private static final String TAG = RecentBookDao.class.getSimpleName();
    
    @Inject
    protected ContentResolver contentResolver;

    @Inject
    IBookDao bookDao;
    
    /**
     * A single static instance is shared by every caller, so the column indexes it caches on first
     * use are reused for all later cursors. Those cursors must therefore have the same column
     * layout as the first one.
     */
    public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new DefaultRowMapper<Book>() {

        // MAX_VALUE marks the indexes as not yet looked up.
        private int index_ssid = Integer.MAX_VALUE;
        private int index_bookType,index_bookPath,index_title,index_author
        ,index_pageNum,index_pageNo,index_fromtype;
        //从ExtInfo中拿出数据
        private int index_extInfo;

        @Override
        public Book mapRow(Cursor cursor) throws SQLiteException {
            // Column lookup happens once, on the first row mapped; a column missing from that
            // cursor gets index -1.
            if(index_ssid == Integer.MAX_VALUE){
                index_ssid = cursor.getColumnIndex("_id");
                index_bookType = cursor.getColumnIndex("bookType");
                index_bookPath = cursor.getColumnIndex("bookPath");
                index_title = cursor.getColumnIndex("title");
                index_author = cursor.getColumnIndex("author");
                index_pageNum = cursor.getColumnIndex("pageNum");
                index_pageNo = cursor.getColumnIndex("pageNo");
                index_fromtype = cursor.getColumnIndex("fromType");
                index_extInfo = cursor.getColumnIndex("extInfo");
            }
            Book section = new Book();
                // t_books._id is read into ssid, matching the join condition t_recent.ssid =
                // t_books._id.
                section.ssid = cursor.getString(index_ssid);
                section.bookType = cursor.getInt(index_bookType);
                section.bookPath = cursor.getString(index_bookPath);
                section.title = cursor.getString(index_title);
                section.author = cursor.getString(index_author);
                section.pageNum = cursor.getInt(index_pageNum);
                section.pageNo = cursor.getInt(index_pageNo);
                section.fromType = cursor.getInt(index_fromtype);
                section.extInfo = cursor.getString(index_extInfo);
            return section;
        }
    };
    
    @Override
    public boolean deleteAllRecentBook() {
        boolean success = false;
        try {
            // delete all
            contentResolver.delete(RecentProviderModel.RECENT_BOOKS_URI, null, null);
            success = true;
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    @Override
    public boolean delete(String ssid) {
        boolean success = true;

        try {
            // The provider's by-ssid delete ignores the id in the URI, so the ssid=? selection
            // alone picks the row. The URI must still match recents/#, which accepts only a
            // numeric ssid.
            contentResolver.delete(Uri.withAppendedPath(RecentProviderModel.RECENT_BOOKS_URI, ssid + ""), "ssid=?", new String[] { ssid + "" });
        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    @Override
    public boolean updatePageNum(String id, int pageNum) {
        return false;
    }

    @Override
    public boolean insertOrUpdate(Book book) {
        // 是否是合法的书籍（是否有指定ssid的书籍）
        boolean success = true;
        Log.v(TAG, "----insertOrUpdate----");
        // This throws instead of returning false, so callers get an exception when the ssid names
        // no book.
        if (!bookDao.exist(book.ssid)) {
            Log.v(TAG, "------!bookDao.exist(book--");
            throw new IllegalArgumentException("No such book! (ssid=" + book.ssid + ")");
        }
        try {
            // 1.查询指定图书的最近阅读状况。若没有，即插入一条，若有则更新一条
            Log.v(TAG, "-----BOOK_SIMPLE_INFO_MAPPER---");
            // get swallows query errors and returns null, so a failed lookup is treated the same
            // as having no recent row and leads to an insert.
            Book selectBook = get(book.getSsid(), BOOK_SIMPLE_INFO_MAPPER);
            //同时设置updateTime与InsertTime
            if (selectBook == null) {
                Log.v(TAG, "-----*当增加一本新书的时候,将updateTime设置成InsertTime的值*--");
                // A new row gets equal insert and update times, e.g. both 1000 ms, so sorting by
                // updateTime puts it first among the recents.
                book.setInsertTime(System.currentTimeMillis());
                book.setUpdateTime(book.getInsertTime());
                contentResolver.insert(RecentProviderModel.RECENT_BOOKS_URI, changeBook2Values(book));
            } else {
                Log.v(TAG, "----(selectBook!!=null)---");
                // Refreshing updateTime moves this book to the front of the list ordered by
                // updateTime descending.
                book.setUpdateTime(System.currentTimeMillis());
                
                // The update goes by ssid through the all-recents route, the only route on which
                // RecentProviderModel accepts updates.
                contentResolver.update(RecentProviderModel.RECENT_BOOKS_URI, changeBook2Values(book), "ssid=?", new String[] { book.ssid + "" });
               
                
            }

        } catch (Exception e) {
            success = false;
        }

        return success;
    }

    /**
     * 将一本书转化为一个内容值
     * 
     * @return 对应t_recent表的内容值
     */
    private ContentValues changeBook2Values(Book book) {
        // Only t_recent columns are written; title, author and the other book fields stay in
        // t_books and come back through the join.
        ContentValues cv = new ContentValues();
        cv.put("ssid", book.getSsid());
        cv.put("pageType", book.pageType);
        cv.put("pageNo", book.pageNo);
        cv.put("fromType", book.fromType);
        cv.put("extInfo", book.extInfo);
        cv.put("insertTime", book.insertTime);
        cv.put("updateTime", book.updateTime);
        
        return cv;
    }
    
    @Override
    public List<Book> getAllRecentBook(RowMapper<Book> mapper) {
        // Rows arrive newest first, ordered by t_recent.updateTime in the provider, which ignores
        // projection and selection on this route.
        Cursor cursor = contentResolver.query(RecentProviderModel.RECENT_BOOKS_URI, null, null, null, null);
        return query(cursor, mapper);
    }

    @Override
    public List<Book> getRecentBooks(int maxNum,RowMapper<Book> mapper){
        // maxNum becomes the last segment of recents/top/#, which the provider uses as the SQL
        // LIMIT; e.g. 5 returns the five most recently updated books.
        Cursor cursor = contentResolver.query(Uri.withAppendedPath(RecentProviderModel.RECENT_BOOKS_URI_TOP,maxNum+""), null, null, null, null);
        return query(cursor, mapper);
    }
    
    @Override
    public Book get(String id, RowMapper<Book> mapper) {
        Book book = null;
        try {
            // The provider filters on the number parsed from the URI's last segment; the ssid=?
            // selection is passed along but that route does not use it.
            Cursor cursor = contentResolver.query(Uri.withAppendedPath(RecentProviderModel.RECENT_BOOKS_URI, id + ""), null, "ssid=?", new String[] { id + "" }, null);
            // Any exception leaves book null, so callers see the same result for a missing row and
            // for a failed query.
            book = get(cursor, mapper);
        } catch (Exception e) {
        }

        return book;
    }

   @Override
    public List<Book> getLocalRecentBooks(RowMapper<Book> mapper) {
        List<Book> list = this.getAllRecentBook(mapper);
        // templist refers to the same list object, so removals also change the list that
        // getAllRecentBook returned.
        List<Book> templist = list;
        if(templist.size() == 0)
        {
            return templist;
        }

        for(int i = 0 ; i < templist.size(); i ++) {
            // Entries with fromType 1 are dropped, and i steps back after each removal so that the
            // element shifted into slot i is also checked; e.g. fromTypes [1,0,1] leave [0].
            if(templist.get(i).fromType == 1) {
                templist.remove(templist.get(i));
                i--;
            }
        }
        // At most eight entries remain, as a subList view over the first eight, still ordered
        // newest first.
        if(templist.size() > 8) {
            templist = templist.subList(0, 8);
        }
        return templist;
    }
}
