/*
 * Holds a username, password, main URL and uuid as a plain mutable holder with no checks.
 */
package com.gartetor.document;

public class OpdsLoginInfo {
	private String username;
	private String password;
	private String mainUrl;
	private String uuid;

	public OpdsLoginInfo() {
	}

	/**
	 * Takes four Strings in the order username, password, mainUrl, uuid; passing two of them
	 * swapped still compiles, so callers must keep this order.
	 */
	public OpdsLoginInfo(String username, String password, String mainUrl, String uuid) {
		this.username = username;
		this.password = password;
		this.mainUrl = mainUrl;
		this.uuid = uuid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMainUrl() {
		return mainUrl;
	}

	public void setMainUrl(String mainUrl) {
		this.mainUrl = mainUrl;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
