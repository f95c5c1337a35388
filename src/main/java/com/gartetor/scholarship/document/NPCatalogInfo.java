/*
 * Bean pairing a newspaper date string with the URL of that day's catalog; no parsing is done.
 */
package com.gartetor.scholarship.document;

/**
 * 报纸某一天的版面目录项
 */
public class NPCatalogInfo {
	private String date;
	private String url;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
