/*
 * Collects the values for publishing one entry: who posts it, their department and contact
 * details, the text, and the path of an image file. It only holds them, with no checks, so any
 * field may still be null when it is read.
 */
package com.gartetor.document;

/**
 * 最美图书馆发布作品的参数：作者信息、文字和图片文件路径
 */
public class BestLibsUploadParam {
	private String displayName;
	private String department;
	private String phone;
	private String email;
	private String content;
	private String file;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 图片文件的本地路径 */
	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
