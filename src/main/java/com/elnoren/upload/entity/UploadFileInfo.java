/*
 * Holds one upload task's fields as plain getters and setters. It is Serializable so that
 * UploadService can read it from an Intent extra, and SqliteUploadingDao stores each field in its
 * own column.
 */
package com.elnoren.upload.entity;

import java.io.Serializable;

/**
 * 一个上传的文件（文档或音频）及其表单信息；也用于上传历史列表。
 */
public class UploadFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 资源类型：文档 */
	public static final int bookType = 1;
	/** 资源类型：音频 */
	public static final int audioType = 2;

	/** 任务id */
	private String upid;
	private String uploadUrl;
	/** bookType 或 audioType，上传时作为 restype */
	private int fileType = bookType;
	private String localPath;
	private String title;
	private String autor;
	private String booksource;
	private String abstracts;
	/**
	 * Stored as an integer column; SqliteUploadingDao.getAllUploading orders tasks by it, earliest
	 * first.
	 */
	private long uploadTime;

	/**
	 * The primary key in SqliteUploadingDao, so two infos with the same upid share one stored row.
	 */
	public String getUpid() {
		return upid;
	}

	public void setUpid(String upid) {
		this.upid = upid;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	/**
	 * Defaults to bookType when never set; SqliteUploadingDao.getAllUploading filters rows on this
	 * value.
	 */
	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAutor() {
		return autor;
	}

	public void setAutor(String autor) {
		this.autor = autor;
	}

	public String getBooksource() {
		return booksource;
	}

	public void setBooksource(String booksource) {
		this.booksource = booksource;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public long getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}
}
