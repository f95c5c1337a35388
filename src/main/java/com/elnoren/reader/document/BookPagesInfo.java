package com.elnoren.reader.document;

/**
 * A reading position in an epub/txt book, whose pages change with the font size: the record of a
 * page's first word, "contentID,offset" (PageWordInfo.getFirstWordRecord()).
 */
public class BookPagesInfo {
	private String record = "";

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}
}
