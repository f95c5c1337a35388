/*
 * Plain base holder for a book's cover, title and integer type; the fields are protected so
 * subclasses can read and set them directly.
 */
package com.gartetor.document;

public class BaseBookInfo {
	protected String bookCover;
	protected String title;
	protected int type;

	public String getBookCover() {
		return bookCover;
	}

	public void setBookCover(String bookCover) {
		this.bookCover = bookCover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
