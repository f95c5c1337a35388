/*
 * Serializable answer that AsynPathRequest fills from JSON, or from an HTTP error status, and that
 * is passed between activities as an Intent extra. All fields are plain getters and setters,
 * except the two public collections, which parse fills directly. An errorCode of 0 is what
 * AsynPathRequestHelper.handleMessage requires before it calls proccesPathResponse.
 */
package com.elnoren.pathserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 路径服务器对一个书籍协议（book://...）的应答：书的信息、下载/阅读地址、页数，或错误码与错误信息。
 */
public class PathResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 各页面类型（1..9）的页数，6 为正文 */
	public HashMap<Integer, Integer> pageInfo = new HashMap<Integer, Integer>();
	/** 书中有的页面类型，按顺序 */
	public ArrayList<Integer> pageType = new ArrayList<Integer>();

	private String ssid;
	private String bookName;
	private String author;
	private String publisher;
	private String publishDate;
	/**
	 * Stays 0 when the JSON has no pages field.
	 */
	private int pages;
	/**
	 * Defaults to 1, the same default parse uses when startPage is missing.
	 */
	private int startPage = 1;
	private String mediaType;
	private String pdzUrl;
	private String bookUrl;
	/** 0 表示成功 */
	private int errorCode;
	/**
	 * Null when the JSON lacks errorMsg or holds JSON null. On a non-200 status it holds the HTTP
	 * reason phrase.
	 */
	private String errorMsg;

	public String getSSId() {
		return ssid;
	}

	public void setSSId(String ssid) {
		this.ssid = ssid;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public int getPages() {
		return pages;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public int getStartPage() {
		return startPage;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public String getPdzUrl() {
		return pdzUrl;
	}

	public void setPdzUrl(String pdzUrl) {
		this.pdzUrl = pdzUrl;
	}

	public String getBookUrl() {
		return bookUrl;
	}

	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * A nonzero value is either the server's errorCode or the HTTP status, for example 404.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
