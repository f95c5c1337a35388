/*
 * Holds one subscription record: ids for itself, its catalogue, user and channel; a cover, name
 * and publication date; a subscription type; unread and item counts; a link URL and an insert
 * time. It is a plain mutable holder with getters and setters and no logic or validation.
 */
package com.gartetor.document;

public class RssCloudSubscriptionInfo {
	private String id;
	private String cataId;
	private String cover;
	/**
	 * insertTime is a long, while pubDate below is kept as a String exactly as given.
	 */
	private long insertTime;
	private String name;
	private String pubDate;
	/**
	 * scribeType is a plain int, and the class defines no constants for its values.
	 */
	private int scribeType;
	/**
	 * unread and itemCount are independent ints; nothing here keeps unread at or below itemCount.
	 */
	private int unread;
	private String userId;
	private String uuid;
	private String dxid;
	private int itemCount;
	private String linkUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public int getScribeType() {
		return scribeType;
	}

	public void setScribeType(int scribeType) {
		this.scribeType = scribeType;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

}
