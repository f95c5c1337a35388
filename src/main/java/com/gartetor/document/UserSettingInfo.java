/*
 * Mutable per-user settings record: a user name, an RSS font level and a wifi-only flag stored as
 * an int, with plain getters and setters.
 */
package com.gartetor.document;

/**
 * 用户的阅读设置：RSS正文字号级别、是否仅在WiFi下离线下载
 */
public class UserSettingInfo {
	private String username;
	private int rssFontLevel;
	private int wifiOnly;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getRssFontLevel() {
		return rssFontLevel;
	}

	public void setRssFontLevel(int rssFontLevel) {
		this.rssFontLevel = rssFontLevel;
	}

	public int getWifiOnly() {
		return wifiOnly;
	}

	public void setWifiOnly(int wifiOnly) {
		this.wifiOnly = wifiOnly;
	}
}
