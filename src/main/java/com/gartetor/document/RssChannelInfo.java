/*
 * Describes one subscribable channel: its uuid and name, catalogue id and name, image and link
 * URLs, a resource type, a sort order, a set of int flags and counters, a message and a video
 * owner string. It can be passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel handle the same eighteen fields in the same order, and changing
 * one without the other misreads every field after the change. Apart from that it is a plain
 * mutable holder with no logic.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssChannelInfo implements IResourceInfo, Parcelable {
	private String uuid;
	private String channel;
	private String cataId;
	private String cataName;
	private String imgUrl;
	private String url;
	private int resourceType;
	private int sorder;
	private int addState;
	/**
	 * available starts at 1 while every other int field starts at 0, so a new channel carries
	 * available 1 until setAvailable changes it.
	 */
	private int available = 1;
	private int focus;
	/**
	 * needLogin and needRegist are ints, not booleans; nothing in this class limits them to 0 and
	 * 1.
	 */
	private int needLogin;
	private int needRegist;
	private int accountId;
	private int useClientTool;
	private int episode;
	private String msg;
	private String videoOwner;

	public RssChannelInfo() {
	}

	/**
	 * Reads six Strings, then ten ints from resourceType to episode, then msg and videoOwner.
	 */
	public RssChannelInfo(Parcel source) {
		uuid = source.readString();
		channel = source.readString();
		cataId = source.readString();
		cataName = source.readString();
		imgUrl = source.readString();
		url = source.readString();
		resourceType = source.readInt();
		sorder = source.readInt();
		addState = source.readInt();
		// The value from the parcel replaces the default of 1, so a parcelled channel keeps
		// whatever available value was written.
		available = source.readInt();
		focus = source.readInt();
		needLogin = source.readInt();
		needRegist = source.readInt();
		accountId = source.readInt();
		useClientTool = source.readInt();
		episode = source.readInt();
		msg = source.readString();
		videoOwner = source.readString();
	}

	/**
	 * Writes in exactly the order the parcel constructor reads. Strings may be null, and Parcel
	 * writes them and reads them back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uuid);
		dest.writeString(channel);
		dest.writeString(cataId);
		dest.writeString(cataName);
		dest.writeString(imgUrl);
		dest.writeString(url);
		dest.writeInt(resourceType);
		dest.writeInt(sorder);
		dest.writeInt(addState);
		dest.writeInt(available);
		dest.writeInt(focus);
		dest.writeInt(needLogin);
		dest.writeInt(needRegist);
		dest.writeInt(accountId);
		dest.writeInt(useClientTool);
		dest.writeInt(episode);
		dest.writeString(msg);
		dest.writeString(videoOwner);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The framework uses this CREATOR to rebuild channels from a parcel through the parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<RssChannelInfo> CREATOR = new Parcelable.Creator<RssChannelInfo>() {

		@Override
		public RssChannelInfo[] newArray(int size) {
			return new RssChannelInfo[size];
		}

		@Override
		public RssChannelInfo createFromParcel(Parcel source) {
			return new RssChannelInfo(source);
		}
	};

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getCataId() {
		return cataId;
	}

	public void setCataId(String cataId) {
		this.cataId = cataId;
	}

	public String getCataName() {
		return cataName;
	}

	public void setCataName(String cataName) {
		this.cataName = cataName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public int getAddState() {
		return addState;
	}

	public void setAddState(int addState) {
		this.addState = addState;
	}

	public int getAvailable() {
		return available;
	}

	public void setAvailable(int available) {
		this.available = available;
	}

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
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

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public int getEpisode() {
		return episode;
	}

	public void setEpisode(int episode) {
		this.episode = episode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVideoOwner() {
		return videoOwner;
	}

	public void setVideoOwner(String videoOwner) {
		this.videoOwner = videoOwner;
	}

}
