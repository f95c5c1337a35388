/*
 * Row model for SqliteSearchHistoryDao: channel and keyword form the table key, and insert and
 * update write count and searchTime back as given.
 */
package com.gartetor.scholarship.document;

/**
 * 一条搜索历史：频道、关键字、搜索次数和最近搜索时间
 */
public class SearchHistory {
	private int channel;
	private String keyword;
	private int count;
	/**
	 * SqliteSearchHistoryDao.get orders rows by this value, largest first; its unit is whatever
	 * the writer stores.
	 */
	private long searchTime;

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
}
