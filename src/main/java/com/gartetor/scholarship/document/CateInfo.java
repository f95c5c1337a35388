/*
 * Pairs a category id with its display name and carries both across components as a Parcelable,
 * always in the order cId then name.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class CateInfo implements Parcelable {
	/**
	 * 这个数据模型不具体到图书，而是一个类别的描述
	 */
	private String cId; /* 分类Id */
	private String name; /* 具体描述 */

	/**
	 * cId must be read before name, as writeToParcel writes them; swapping the order on one side
	 * silently swaps the two values.
	 */
	public CateInfo(Parcel source) {
		this.cId = source.readString();
		this.name = source.readString();
	}

	/**
	 * Both fields start null.
	 */
	public CateInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cId);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<CateInfo> CREATOR = new Parcelable.Creator<CateInfo>() {

		@Override
		public CateInfo[] newArray(int size) {
			return new CateInfo[size];
		}

		@Override
		public CateInfo createFromParcel(Parcel source) {
			return new CateInfo(source);
		}
	};

	public String getcId() {
		return cId;
	}

	public void setcId(String cId) {
		this.cId = cId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "[CateInfo: cId=" + cId + ", name=" + name + "]";
	}
}
