/*
 * Mutable holder for one page of a paged result: the item count, the current page, the total
 * number of pages, the items per page and a date string, with plain getters and setters that do no
 * checking.
 */
package com.gartetor.document;

public class RssPageInfo {
	private int count;
	private int cpage;
	private int totalPage;
	private int numPerPage;
	/**
	 * Kept as the raw string; nothing here parses or checks its format.
	 */
	private String pubDate;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCpage() {
		return cpage;
	}

	public void setCpage(int cpage) {
		this.cpage = cpage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(int numPerPage) {
		this.numPerPage = numPerPage;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

}
