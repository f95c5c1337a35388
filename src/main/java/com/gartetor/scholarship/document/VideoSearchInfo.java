/*
 * Bean for one video search result, holding identifiers, descriptive text, a picture URL and a
 * video link as strings, with plain getters and setters and no parsing or checks.
 */
package com.gartetor.scholarship.document;

/**
 * 视频搜索结果中的一条
 */
public class VideoSearchInfo {
	/**
	 * All nine fields stay null until their setters are called.
	 */
	private String catedoc;
	private String dxid;
	private String introduction;
	private String keyword;
	private String other;
	private String picurl;
	private String subtitles;
	private String videolink;
	private String videotitle;

	public String getCatedoc() {
		return catedoc;
	}

	public void setCatedoc(String catedoc) {
		this.catedoc = catedoc;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(String subtitles) {
		this.subtitles = subtitles;
	}

	public String getVideolink() {
		return videolink;
	}

	public void setVideolink(String videolink) {
		this.videolink = videolink;
	}

	public String getVideotitle() {
		return videotitle;
	}

	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}
}
