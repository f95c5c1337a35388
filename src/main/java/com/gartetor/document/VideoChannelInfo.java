/*
 * Mutable record of one video entry: its dxid, name, author, cover, insert time, keyword and
 * series id, all kept as strings with plain getters and setters.
 */
package com.gartetor.document;

public class VideoChannelInfo {
	private String dxid;
	private String videoName;
	private String author;
	private String cover;
	/**
	 * Stored as a string; nothing here parses it as a date.
	 */
	private String inserttime;
	private String keyword;
	private String seriesId;

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

}
