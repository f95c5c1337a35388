package com.elnoren.document;

/**
 * pdz/pdzx 图书证书中解析出的数据（由 certHandler 从证书 XML 填入）
 */
public class bookCert {
	private String bookKey;

	public String getBookKey() {
		return bookKey;
	}

	public void setBookKey(String bookKey) {
		this.bookKey = bookKey;
	}
}
