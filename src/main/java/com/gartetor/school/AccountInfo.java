/*
 * A plain holder for one account entry whose fields are set only through setters and stay private:
 * an id, a login URL, an encode count and type, and note info, user name and password.
 */
package com.gartetor.school;

/**
 * 个人中心返回的第三方应用登录账号信息（loginList中的一项）。
 */
public class AccountInfo {
	private int id;
	private String loginUrl;
	private int encodeTimes;
	private String encodeType;
	private String noteInfo;
	private String noteUsername;
	private String notePassword;

	public void setId(int id) {
		this.id = id;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public void setEncodeTimes(int encodeTimes) {
		this.encodeTimes = encodeTimes;
	}

	public void setEncodeType(String encodeType) {
		this.encodeType = encodeType;
	}

	public void setNoteInfo(String noteInfo) {
		this.noteInfo = noteInfo;
	}

	public void setNoteUsername(String noteUsername) {
		this.noteUsername = noteUsername;
	}

	public void setNotePassword(String notePassword) {
		this.notePassword = notePassword;
	}
}
