/*
 * Carries one newspaper issue's cover, dxid, timestamps, mark, name, order value and URL as a
 * Parcelable, mixing seven strings with one int. writeToParcel and the Parcel constructor follow
 * the same order, with sorder as the only int, and CREATOR rebuilds instances from a Parcel.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPChannelInfo implements Parcelable {
	/** 报纸 */
	public static final String NEWPAPER = "报纸";
	private String cover;
	private String dxid;
	private String insertTime;
	private String mark;
	private String npName;
	private String pubDate;// 期刊:时间
	private int sorder;
	private String url;

	/**
	 * sorder is read with readInt between pubDate and url, exactly where writeToParcel writes it.
	 * Moving either call breaks every value after it.
	 */
	public NPChannelInfo(Parcel source) {
		this.cover = source.readString();
		this.dxid = source.readString();
		this.insertTime = source.readString();
		this.mark = source.readString();
		this.npName = source.readString();
		this.pubDate = source.readString();
		this.sorder = source.readInt();
		this.url = source.readString();
	}

	/**
	 * Strings start null and sorder starts at 0.
	 */
	public NPChannelInfo() {
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cover);
		dest.writeString(dxid);
		dest.writeString(insertTime);
		dest.writeString(mark);
		dest.writeString(npName);
		dest.writeString(pubDate);
		dest.writeInt(sorder);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<NPChannelInfo> CREATOR = new Parcelable.Creator<NPChannelInfo>() {

		@Override
		public NPChannelInfo[] newArray(int size) {
			return new NPChannelInfo[size];
		}

		@Override
		public NPChannelInfo createFromParcel(Parcel source) {
			return new NPChannelInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNpName() {
		return npName;
	}

	public void setNpName(String npName) {
		this.npName = npName;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * Returns whatever int was set or unparcelled; this class places no range on it.
	 */
	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
