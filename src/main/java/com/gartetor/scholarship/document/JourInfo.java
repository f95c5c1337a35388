/*
 * Plain bean holding one journal's title, language, ISSN, classification and image URL as strings,
 * with matching getters and setters and no validation.
 */
package com.gartetor.scholarship.document;

/**
 * 一种期刊的基本信息
 */
public class JourInfo {
	private String title;
	private String language;
	private String issn;
	/**
	 * The field and its accessors are spelled classfiy, so any code that maps values onto them by
	 * name must use that exact spelling.
	 */
	private String classfiy;
	private String imgurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getClassfiy() {
		return classfiy;
	}

	public void setClassfiy(String classfiy) {
		this.classfiy = classfiy;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
