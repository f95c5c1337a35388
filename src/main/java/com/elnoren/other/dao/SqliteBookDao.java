/*
 * Implements IBookDao by sending each operation through an Android ContentResolver to a books
 * content provider. A single book is addressed by appending its ssid to the by-id URI; a path
 * lookup appends the encoded path to the by-path URI. Writes build ContentValues whose keys match
 * the T_Books column names. Reads turn the returned Cursor into Book objects through the inherited
 * SqliteSupport helpers and one of two RowMappers: a full one, or a simple one with only id,
 * title, author, type and path.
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
import com.elnoren.other.document.Book;
import com.elnoren.other.util.ConstantModule;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 数据库接口类增删改查面向对象
 * 
 * 
 * 
 **/
@Singleton
public class SqliteBookDao extends SqliteSupport implements IBookDao{
	
	/**
	 * Set by Guice injection; the Context overloads assign it from the context when it is still
	 * null, and it then stays set on this singleton.
	 */
	@Inject 
	protected ContentResolver contentResolver;

	/**
	 * Returns true as soon as the cursor holds at least one row: the loop body returns on its
	 * first pass, so it acts as an if. The finally block closes the cursor on both outcomes.
	 */
	public boolean isExist(String ssid) {
		Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, ssid);
		
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		
		try{
			while(cursor.moveToNext()){
				return true;
			}
		}finally{
			cursor.close();
		}
		
		return false;
	}
	
	
	/**
	 * true代表SSID存在，false代表不存在
	 */
	public boolean isExist(String ssid,Context context){
		// Same check as isExist(ssid), but it first makes sure a resolver exists and leaves the
		// cursor to the inherited exist helper.
		Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, String.valueOf(ssid));
		if(contentResolver == null){
			contentResolver = context.getContentResolver();
		}
		Cursor cursor = contentResolver.query(uri, null,null,null,null);
		return exist(cursor);
	}

	@Override
	public boolean insertIfNotExist(Book book) {
		boolean flag = false;
		if(!isExist(book.ssid)){
			ContentValues values = new ContentValues();
			
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage",book.startPage);
			values.put("bookType",book.bookType);
			values.put("bookPath",book.bookPath);
			values.put("bookSource",book.book_source);
			// A null cover is left out of the values, so the insert does not set that column.
			if(book.cover!=null){
				values.put("cover", book.cover);
			}
			
			try{
				// The returned Uri is ignored; success is judged only by the absence of an
				// IllegalArgumentException.
				contentResolver.insert(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, values);
				return true;
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			
		}
		
		return flag;
	}


	/**
	 * Reads back every column that the insert methods write, mapping bookSource onto book_source;
	 * passed as the mapper argument to get.
	 */
	public static final RowMapper<Book> BOOK_INFO_MAPPER = new DefaultRowMapper<Book>() {
		
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = this.getString(cursor, "_id");
			book.title = this.getString(cursor,"title");
			book.author = this.getString(cursor, "author");
			book.publisher = this.getString(cursor, "publisher");
			book.publishdate = this.getString(cursor, "publishdate");
			book.subject = this.getString(cursor, "subject");
			book.pageNum = this.getInt(cursor, "pageNum");
			book.startPage = this.getInt(cursor, "startPage");
			book.bookType = this.getInt(cursor, "bookType");
			book.bookPath = this.getString(cursor, "bookPath");
			book.book_source = this.getInt(cursor, "bookSource");
			book.cover = this.getString(cursor, "cover");
			return book;
		}
	};
	
	/**
	 * Fills only id, title, author, bookType and bookPath; all other Book fields keep whatever a
	 * new Book holds. getBook uses it.
	 */
	public static final RowMapper<Book> BOOK_SIMPLE_INFO_MAPPER = new DefaultRowMapper<Book>() {
		
		@Override
		public Book mapRow(Cursor cursor) throws SQLiteException {
			Book book = new Book();
			book.ssid = this.getString(cursor, "_id");
			book.title = this.getString(cursor,"title");
			book.author = this.getString(cursor, "author");
			book.author = this.getString(cursor, "author");
			book.bookType = this.getInt(cursor, "bookType");
			book.bookPath = this.getString(cursor, "bookPath");
			return book;
		}
	};

	@Override
	/**
	 * 通过SSID获取Book对象
	 */
	public Book get(String ssid,RowMapper<Book> rowMapper) {
		// With String.valueOf, a null ssid becomes the text "null" in the URI path rather than an
		// exception.
		Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, String.valueOf(ssid));
		
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		
		// The inherited helper maps the cursor with the given mapper, so the caller chooses
		// between the full and the simple mapper.
		return super.get(cursor,rowMapper);
	}

	@Override
	public boolean exist(String ssid) {
		Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, String.valueOf(ssid));
		
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		
		return exist(cursor);
	}

	@Override
	public boolean delete(String ssid) {
		Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, String.valueOf(ssid));
		
		int rows = contentResolver.delete(uri,null,null);
		
		// True only when the provider reports at least one removed row; an unknown ssid gives 0
		// rows and false.
		return rows>0;
	}
	
	@Override
	public boolean deleteAllBooks(){
		int rows = contentResolver.delete(ConstantModule.BooksProviderModel_ALL_BOOKS_URI,null,null);
		
		// Returns false when the table was already empty, since no row was removed.
		return rows>0;
	}

	@Override
	public boolean update(Book book) {
		boolean flag = false;
		// Updates only existing books; an unknown ssid returns false without calling the provider.
		if(isExist(book.ssid)){
			ContentValues values = new ContentValues();
			
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage",book.startPage);
			values.put("bookType",book.bookType);
			values.put("bookPath",book.bookPath);
			values.put("bookSource",book.book_source);
			// Because update changes only the columns present in the values, a null cover keeps
			// the stored cover.
			if(book.cover!=null){
				values.put("cover", book.cover);
			}
			
			try{
				Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_ID_URI, String.valueOf(book.ssid));
				contentResolver.update(uri,values,null,null);
				// The affected-row count is ignored, so true means only that the call did not
				// throw.
				return true;
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			
		}
		
		return flag;
	}
	
	@Override
	public boolean insertIfNotExist(Book book, Context context) {
		boolean flag = false;
		// The existence check runs first and already sets a missing resolver from the context, so
		// the null check below acts as a second guard.
		if(!isExist(book.ssid,context)){
			ContentValues values = new ContentValues();
			
			values.put("title", book.title);
			values.put("author", book.author);
			values.put("subject", book.subject);
			values.put("publisher", book.publisher);
			values.put("publishdate", book.publishdate);
			values.put("_id", book.ssid);
			values.put("pageNum", book.pageNum);
			values.put("startPage",book.startPage);
			values.put("bookType",book.bookType);
			values.put("bookPath",book.bookPath);
			values.put("bookSource",book.book_source);
			if(book.cover!=null){
				values.put("cover", book.cover);
			}
			
			try{
				if(contentResolver == null){
					contentResolver = context.getContentResolver();
				}
				contentResolver.insert(ConstantModule.BooksProviderModel_ALL_BOOKS_URI, values);
				return true;
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}
			
		}
		
		return flag;
	}

	@Override
	public boolean existPath(String path) {
		try {
			// Encodes the path into one URI segment, for example "/sdcard/a b.pdf" becomes
			// "%2Fsdcard%2Fa+b.pdf". If encoding throws, the raw path is used.
			path = URLEncoder.encode(path, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.withAppendedPath(ConstantModule.BooksProviderModel_BOOK_BY_PATH_URI, path);
		
		Cursor cursor = contentResolver.query(uri, null, null, null, null);
		
		return exist(cursor);
	}


	@Override
	public Book getBook(String ssid) {
		// Uses the simple mapper, so only the id, title, author, type and path fields are filled.
		return get(ssid,BOOK_SIMPLE_INFO_MAPPER);
	}
}
