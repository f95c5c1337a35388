/*
 * Carries the fields of one site entry as private fields whose getters and setters store and
 * return values unchanged, without checks; NPSiteInfo extends it and adds nothing. Unset object
 * fields read null and numeric ones 0.
 */
package com.gartetor.document;

public class RssSiteInfo {
	private String id;
	private String title;
	private String cover;
	/**
	 * Kept as a raw long; nothing here converts it to a date or fills it in.
	 */
	private long insertTime;
	/**
	 * A String, unlike insertTime, so no parsing or date check is done on it.
	 */
	private String pubData;
	private String abstracts;
	private String article;
	private String articleLink;
	private int resourceType;
	private String source;
	private String sourceUrl;
	/**
	 * version is an int and reversion a String; neither setter reads or updates the other.
	 */
	private int version;
	private String reversion;
	/**
	 * Held as one String; the class does not split it into users.
	 */
	private String alreadyReadedUsers;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getPubData() {
		return pubData;
	}

	public void setPubData(String pubData) {
		this.pubData = pubData;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getArticleLink() {
		return articleLink;
	}

	public void setArticleLink(String articleLink) {
		this.articleLink = articleLink;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getReversion() {
		return reversion;
	}

	public void setReversion(String reversion) {
		this.reversion = reversion;
	}

	public String getAlreadyReadedUsers() {
		return alreadyReadedUsers;
	}

	public void setAlreadyReadedUsers(String alreadyReadedUsers) {
		this.alreadyReadedUsers = alreadyReadedUsers;
	}

}
