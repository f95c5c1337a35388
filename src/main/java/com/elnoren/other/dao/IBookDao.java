package com.elnoren.other.dao;

import android.content.Context;

import com.elnoren.core.dao.RowMapper;
import com.elnoren.other.document.Book;

/**
 * 
 * 数据库接口类
 * 
 * 
 * 
 */

public  interface IBookDao {

	/**
	 * 主图书表中插入图书(不存在时才插入)
	 * @param book
	 * @return
	 */
	public boolean insertIfNotExist(Book book);
	
	/**
	 * 从主图书表中获取主图书对象
	 * @param ssid
	 * @param rowMapper
	 * @return
	 */
	public Book get(String ssid,RowMapper<Book> rowMapper);
	
	/**
	 * 从主图书表中删除图书
	 * @param ssid
	 * @return
	 */
	public boolean delete(String ssid);
	
	/**
	 * Removes every row of the main book table. Returns true only if at least one row was deleted.
	 */
	public boolean deleteAllBooks();
	
	/**
	 * 主图书表中更新图书的基本信息
	 * @param book
	 * @return
	 */
	public boolean update(Book book);

	/**
	 * 指定路径下的书是否存在
	 */
	public boolean existPath(String path);

	/**
	 * 通过SSID获取主图书简单对象
	 * @param ssid
	 * @return
	 */
	public Book getBook(String ssid);

	/**
	 * Like insertIfNotExist(Book), but uses the context to get a ContentResolver when none was
	 * injected.
	 */
	public boolean insertIfNotExist(Book book, Context context);

	/**
	 * True when a row with this ssid exists in the main book table.
	 */
	public boolean exist(String ssid);
}
