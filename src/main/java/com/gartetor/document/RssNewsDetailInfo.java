/*
 * Adds one boolean to the parent's parcel data, stored as an int after all of the parent's fields.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 新闻详情：在新闻条目的字段之外记录是否已收藏
 */
public class RssNewsDetailInfo extends RssChannelItemInfo {

	private boolean favorite;

	public RssNewsDetailInfo() {
	}

	public RssNewsDetailInfo(Parcel source) {
		super(source);
		// Read after super(source) because writeToParcel writes the flag after the parent's data;
		// any value other than 1 reads as false.
		favorite = source.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(favorite ? 1 : 0);
	}

	/**
	 * Its own CREATOR makes unmarshalling return this subclass, through the parcel constructor
	 * that reads the extra flag.
	 */
	public static final Parcelable.Creator<RssNewsDetailInfo> CREATOR = new Parcelable.Creator<RssNewsDetailInfo>() {

		@Override
		public RssNewsDetailInfo[] newArray(int size) {
			return new RssNewsDetailInfo[size];
		}

		@Override
		public RssNewsDetailInfo createFromParcel(Parcel source) {
			return new RssNewsDetailInfo(source);
		}
	};

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
