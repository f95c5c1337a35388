/*
 * Mutable holder that SqliteBookDownloadAssistDao.get fills from one book_download_assist row,
 * each field taking the column of the same name; ssid is that table's primary key.
 */
package com.gartetor.document;

/**
 * 图书下载辅助信息：重新请求下载地址所需的dx号、d值和单位号
 */
public class BookDownloadAssistInfo {
	private String ssid;
	private String dxNumber;
	private String d;
	private String unitid;

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getDxNumber() {
		return dxNumber;
	}

	public void setDxNumber(String dxNumber) {
		this.dxNumber = dxNumber;
	}

	public String getD() {
		return d;
	}

	public void setD(String d) {
		this.d = d;
	}

	public String getUnitid() {
		return unitid;
	}

	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}
}
