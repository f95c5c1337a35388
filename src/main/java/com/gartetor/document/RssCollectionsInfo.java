/*
 * Describes one subscribed channel as kept in a collection: ids, name, cover, dates, abstract,
 * URLs, ordering, and int flags for access and availability. Equality is defined on a subset of
 * fields, so two instances that differ only in order, dates or flags still compare equal. hashCode
 * uses siteId alone, which keeps it consistent with equals.
 */
package com.gartetor.document;

public class RssCollectionsInfo {
	private String cataId;
	private String siteId;
	private String siteName;
	private String cover;
	private String date;
	private long lastUpdate;
	private String abstracts;
	/**
	 * readOffline is an int flag like the access fields below, and the class gives no meaning to
	 * its values.
	 */
	private int readOffline;
	private String owner;
	private int order;
	private int resourceType;
	/**
	 * available starts at 1, while the other int fields start at 0.
	 */
	private int available = 1;
	private String url;
	private int schoolId;
	private int needLogin;
	private int needRegist;
	private int accountId;
	private int focus;
	private int useClientTool;
	private int audioEpisode;
	private String msg;

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public int getReadOffline() {
		return readOffline;
	}

	public void setReadOffline(int readOffline) {
		this.readOffline = readOffline;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public int getNeedLogin() {
		return needLogin;
	}

	public void setNeedLogin(int needLogin) {
		this.needLogin = needLogin;
	}

	public int getNeedRegist() {
		return needRegist;
	}

	public void setNeedRegist(int needRegist) {
		this.needRegist = needRegist;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public int getAudioEpisode() {
		return audioEpisode;
	}

	public void setAudioEpisode(int audioEpisode) {
		this.audioEpisode = audioEpisode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Treats null and the empty string as equal: same(null, "") compares "" with "" and returns
	 * true, while same(null, "a") returns false.
	 */
	private static boolean same(String a, String b) {
		return (a == null ? "" : a).equals(b == null ? "" : b);
	}

	/** 比较云端会给出的字段，用于判断订阅是否有变化 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof also accepts subclasses, so an RssDownloadCollectionsInfo equals a plain
		// instance with the same compared fields; its percent is not compared.
		if (!(o instanceof RssCollectionsInfo)) {
			return false;
		}
		RssCollectionsInfo other = (RssCollectionsInfo) o;
		// Compares siteId, siteName, url and cover as strings and resourceType and audioEpisode as
		// ints; order, lastUpdate, available, msg and the other fields do not affect equality.
		return same(siteId, other.siteId) && same(siteName, other.siteName)
				&& same(url, other.url) && same(cover, other.cover)
				&& resourceType == other.resourceType && audioEpisode == other.audioEpisode;
	}

	@Override
	public int hashCode() {
		// Uses siteId alone. A null siteId gives 0, the same as "".hashCode(), so two objects that
		// same() treats as equal on siteId also hash alike.
		return siteId == null ? 0 : siteId.hashCode();
	}

}
