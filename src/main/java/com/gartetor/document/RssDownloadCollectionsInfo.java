/*
 * Wraps a collection entry with a download percentage, copying selected fields from an existing
 * instance.
 */
package com.gartetor.document;

/**
 * 离线下载列表中的一个订阅频道及其下载进度：
 * percent为-1等待下载，0~100下载中/已完成，-2下载失败
 */
public class RssDownloadCollectionsInfo extends RssCollectionsInfo {

	private int percent = -1;

	/**
	 * Copies fourteen fields through the inherited setters; needLogin, needRegist, accountId,
	 * focus, useClientTool, audioEpisode and msg are not copied and keep a new instance's values.
	 */
	public RssDownloadCollectionsInfo(RssCollectionsInfo info) {
		setCataId(info.getCataId());
		setSiteId(info.getSiteId());
		setSiteName(info.getSiteName());
		setCover(info.getCover());
		setDate(info.getDate());
		setLastUpdate(info.getLastUpdate());
		setAbstracts(info.getAbstracts());
		setReadOffline(info.getReadOffline());
		setOwner(info.getOwner());
		setOrder(info.getOrder());
		setResourceType(info.getResourceType());
		setAvailable(info.getAvailable());
		setUrl(info.getUrl());
		setSchoolId(info.getSchoolId());
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
