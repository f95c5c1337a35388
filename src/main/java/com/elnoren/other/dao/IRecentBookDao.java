/*
 * Contract for the recent-books store keyed by ssid: upsert a Book, delete one or all, set a page
 * number, and read one or lists of them through a caller-supplied RowMapper.
 */
package com.elnoren.other.dao;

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

public  interface IRecentBookDao {
	
	public boolean insertOrUpdate(Book book);	
	
	public boolean delete(String ssid);
	
	public boolean deleteAllRecentBook();
	
	public boolean updatePageNum(String ssid,int pageNum);
	
	public Book get(String ssid,RowMapper<Book> rowMapper);
	
	public List<Book> getRecentBooks(final int startPage,RowMapper<Book> rowMapper);
	
	public List<Book> getLocalRecentBooks(RowMapper<Book> rowMapper);
	
	public List<Book> getAllRecentBook(RowMapper<Book> rowMapper);


}
