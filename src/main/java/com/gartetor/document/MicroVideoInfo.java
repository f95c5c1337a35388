/*
 * Holds the descriptive fields of one video entry: identifier, title, author and author text,
 * keyword, cover, several address and path strings, source, summary and unit, plus play and
 * download counters and an insert time. It is a plain mutable holder with paired getters and
 * setters and no logic or validation. Fields that are not set stay null for strings and zero for
 * numbers.
 */
package com.gartetor.document;

public class MicroVideoInfo {
	private String videodxid;
	private String videoName;
	private String author;
	private String authorIntroductor;
	private String keyword;
	private String cover;
	/**
	 * downloadTimes and playtimes are plain ints starting at 0; the setters accept any value,
	 * negative included, and nothing here increments them.
	 */
	private int downloadTimes;
	/**
	 * inserttime is a long stored exactly as given, with no conversion between time units.
	 */
	private long inserttime;
	private String iphoneAddr;
	/**
	 * longer is kept as a String, not a number, so any formatting in it is left to the caller.
	 */
	private String longer;
	private String path;
	private int playtimes;
	private String source;
	private String summary;
	private String unit;

	public String getVideodxid() {
		return videodxid;
	}

	public void setVideodxid(String videodxid) {
		this.videodxid = videodxid;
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

	public String getAuthorIntroductor() {
		return authorIntroductor;
	}

	public void setAuthorIntroductor(String authorIntroductor) {
		this.authorIntroductor = authorIntroductor;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getDownloadTimes() {
		return downloadTimes;
	}

	public void setDownloadTimes(int downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	public long getInserttime() {
		return inserttime;
	}

	public void setInserttime(long inserttime) {
		this.inserttime = inserttime;
	}

	public String getIphoneAddr() {
		return iphoneAddr;
	}

	public void setIphoneAddr(String iphoneAddr) {
		this.iphoneAddr = iphoneAddr;
	}

	public String getLonger() {
		return longer;
	}

	public void setLonger(String longer) {
		this.longer = longer;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getPlaytimes() {
		return playtimes;
	}

	public void setPlaytimes(int playtimes) {
		this.playtimes = playtimes;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
