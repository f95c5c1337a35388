/*
 * Holds one item of an RSS channel as a flat set of fields and moves it between Android components
 * through Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR is what the framework calls to reach that constructor, so both methods
 * must change together whenever a field is added, removed or reordered. The getters and setters
 * store and return values without any checking. A nested RssChannelInfo can travel inside the
 * parcel as its own Parcelable.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssChannelItemInfo implements Parcelable{

	private String adrCover;
	private String chnlUuid;
	private String description;
	private String id;
	private long insertTime;
	private String iphCover;
	private String link;
	private String pubDate;
	private String title;
	private String author;
	private int resourceType;
	private String article;
	private String isbn;
	private String deatilUrl;
	
	/**
	 * 来源，名称
	 */
	private String source;
	
	/**
	 * 来源，地址
	 */
	private String sourceUrl;
	
	private String cataId;
	
	/**
	 * 当前版本号
	 */
	private int version = 1;
	
	/**
	 * 需要重新获取数据的版本号
	 */
	private String reVersion;
	
	/**
	 * 网站名字
	 */
	private String siteName;
	
	/** 临时存的rssChannelInfo */
	private RssChannelInfo rssChannelInfo;
	
	private int zsRssShare;
	
	/**
	 * Framework entry point for rebuilding items from a Parcel: newArray only allocates an array
	 * of nulls, and createFromParcel delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<RssChannelItemInfo> CREATOR = new Parcelable.Creator<RssChannelItemInfo>() {

		@Override
		public RssChannelItemInfo[] newArray(int size) {
			return new RssChannelItemInfo[size];
		}

		@Override
		public RssChannelItemInfo createFromParcel(Parcel source) {
			return new RssChannelItemInfo(source);
		}
	};

	/**
	 * Leaves version at its declared default of 1 and every other field at null or 0; only the
	 * Parcel constructor overwrites version, with whatever value was parcelled.
	 */
	public RssChannelItemInfo() {
	}
	
	/**
	 * Reads each value in writeToParcel's order, which differs from declaration order: article
	 * comes before resourceType on both sides. A change on one side only shifts every later read,
	 * for example an int would be taken from bytes written for a string.
	 */
	public RssChannelItemInfo(Parcel source) {
		adrCover = source.readString();
		chnlUuid = source.readString();
		description = source.readString();
		id = source.readString();
		insertTime = source.readLong();
		iphCover = source.readString();
		link = source.readString();
		pubDate = source.readString();
		title = source.readString();
		author = source.readString();
		article = source.readString();
		resourceType = source.readInt();
		isbn = source.readString();
		deatilUrl = source.readString();
		this.source = source.readString();
		sourceUrl = source.readString();
		cataId = source.readString();
		version = source.readInt();
		reVersion = source.readString();
		siteName = source.readString();
		// Comes back null when null was written; the class loader of this class is handed over so
		// the nested Parcelable's Creator can be found by name.
		rssChannelInfo = source.readParcelable(RssChannelItemInfo.class.getClassLoader());
		// Read last because it is written last, after the nested channel object.
		zsRssShare = source.readInt();
	}
	
	@Override
	public int describeContents() {
		// Nothing here carries file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(adrCover);
		dest.writeString(chnlUuid);
		dest.writeString(description);
		dest.writeString(id);
		dest.writeLong(insertTime);
		dest.writeString(iphCover);
		dest.writeString(link);
		dest.writeString(pubDate);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(article);
		dest.writeInt(resourceType);
		dest.writeString(isbn);
		dest.writeString(deatilUrl);
		dest.writeString(source);
		dest.writeString(sourceUrl);
		dest.writeString(cataId);
		// Written as an int, so a default of 1 survives the round trip unchanged.
		dest.writeInt(version);
		dest.writeString(reVersion);
		dest.writeString(siteName);
		// Writes the class name and then the nested object's own fields, passing the same flags
		// through; null is allowed and is read back as null.
		dest.writeParcelable(rssChannelInfo, flags);
		dest.writeInt(zsRssShare);
	}

	public String getAdrCover() {
		return adrCover;
	}

	public void setAdrCover(String adrCover) {
		this.adrCover = adrCover;
	}

	public String getChnlUuid() {
		return chnlUuid;
	}

	public void setChnlUuid(String chnlUuid) {
		this.chnlUuid = chnlUuid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getIphCover() {
		return iphCover;
	}

	public void setIphCover(String iphCover) {
		this.iphCover = iphCover;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public String getArticle() {
		return article;
	}

	public void setArticle(String article) {
		this.article = article;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getDeatilUrl() {
		return deatilUrl;
	}

	public void setDeatilUrl(String deatilUrl) {
		this.deatilUrl = deatilUrl;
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

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getReVersion() {
		return reVersion;
	}

	public void setReVersion(String reVersion) {
		this.reVersion = reVersion;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public RssChannelInfo getRssChannelInfo() {
		return rssChannelInfo;
	}

	public void setRssChannelInfo(RssChannelInfo rssChannelInfo) {
		this.rssChannelInfo = rssChannelInfo;
	}

	public int getZsRssShare() {
		return zsRssShare;
	}

	public void setZsRssShare(int zsRssShare) {
		this.zsRssShare = zsRssShare;
	}

}
