/*
 * Holds the version, user name, type and unit of a certificate's parameters; the class has only
 * setters, and each field stays 0 or null until set.
 */
package com.elnoren.reader.document;

/**
 * The parameters of a book certificate (ver=..&un=..&type=..&unit=..).
 */
public class BookCertParamInfo {
	private int version;
	private String userName;
	private int type;
	private int unit;

	public void setVersion(int version) {
		this.version = version;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}
}
