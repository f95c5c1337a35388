/*
 * Contract for the shelf store keyed by ssid. It covers existence checks, insertion, and deleting
 * single books or all of them. It covers reading one book or listing all, by one classify or by
 * several. It covers updating a row's completed flag, classify, order value, book protocol and
 * latest time. Several operations come as overloads where one adds a Context parameter.
 */
package com.elnoren.other.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.other.document.Book;

import java.util.List;

/**
 * 
 * 数据库接口类
 * 
 * 
 * 
 */

public  interface IShelfDao {
	
	public boolean isExist(String ssid);
	
	public boolean insert(Book book);	
	
	
	public boolean delete(String ssid);
	
	
	public boolean deleteAllShelfBooks();
	
	
	public Book get(String ssid,RowMapper<Book> rowMapper);
	
	public List<Book> getAllshelfbooks();
	
	
	/**
	 * One-argument form; a second overload of updateCompletedFlag also takes an int value.
	 */
	public void updateCompletedFlag(String ssid );
/**
 * 判断指定SSID资源是否存在书架上
 * @param ssid
 * @param context
 * @return
 */
	public boolean isExist(String ssid, Context context);


	public boolean insertShelfAddBook(Book book);


	public boolean insert(Book book, Context context);


	/**
	 * Takes an array, so one query can cover several classify values at once.
	 */
	public List<Book> getBooksInClassifies(String[] addClassifys, RowMapper<Book> rowMapper);


	public void updateClassify(String ssid, String classify);
	 
	public void updateOrder(String ssid,int order);

	public void changeClassify(String ssid, String classify);

	public boolean updateBookProtocol(final String ssid,final  String bookPagotol);
	/**
	 * 
	 * @param classify
	 * @param rowMapper
	 * @return
	 */
	public List<Book> getBooksByClassify(String classify,RowMapper<Book> rowMapper);

	/**
	 * 判断下载完成
	 * @param ssid
	 */
	public void updateCompletedFlag(String ssid,int classValue);

	public boolean delete(String ssid, Context context);

	public void updateLastestTime(String ssid);

	
}
