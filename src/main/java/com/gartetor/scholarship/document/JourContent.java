/*
 * Plain bean for one article in a journal or newspaper table of contents: bibliographic fields,
 * cover, PDF and page links, all as strings, with no behavior beyond getters and setters.
 */
package com.gartetor.scholarship.document;

/**
 * 期刊（或报纸）目录中的一篇文章
 */
public class JourContent {
	/**
	 * Every field starts as null and changes only through its setter, so callers must null-check
	 * before use.
	 */
	private String author;
	private String coverUrl;
	private String pdfUrl;
	private String title;
	private String url;
	/**
	 * The year stays a String exactly as set; nothing here parses or checks it.
	 */
	private String year;
	private String id;
	private String qihao;
	private String kname;
	private String from;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQihao() {
		return qihao;
	}

	public void setQihao(String qihao) {
		this.qihao = qihao;
	}

	public String getKname() {
		return kname;
	}

	public void setKname(String kname) {
		this.kname = kname;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
}
