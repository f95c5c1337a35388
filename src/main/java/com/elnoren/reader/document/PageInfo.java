/*
 * Pairs a page type with a page number; the empty constructor leaves both 0.
 */
package com.elnoren.reader.document;

/**
 * 阅读器中的一页：页类型和页码
 */
public class PageInfo {
	public int pageType;
	public int pageNo;

	public PageInfo() {
	}

	public PageInfo(int pageType, int pageNo) {
		this.pageType = pageType;
		this.pageNo = pageNo;
	}
}
