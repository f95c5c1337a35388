package com.elnoren.reader.document;

/**
 * The pages of one page type of a book (cover, title, ..., text): its first page number and count.
 */
public class PageTypeInfo {
	public int mPageType;
	public int mStartPage;
	public int mTotalPage;
}
