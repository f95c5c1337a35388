/*
 * Pairs an integer area id with an area name so they can be passed between components as a
 * Parcelable, written as the int first and then the string.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPAreaInfo implements Parcelable {
	/* 报纸地域信息对应的的JAVA模型类，描述报纸地域集合 */
	private int areaId;/* 地域id */
	private String areaName;/* 地域名称 */

	/**
	 * readInt then readString mirrors writeToParcel; reading them in the other order would misread
	 * the parcel data.
	 */
	public NPAreaInfo(Parcel source) {
		this.areaId = source.readInt();
		this.areaName = source.readString();
	}

	/**
	 * areaId starts at 0 and areaName at null until set.
	 */
	public NPAreaInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(areaId);
		dest.writeString(areaName);
	}

	public static final Parcelable.Creator<NPAreaInfo> CREATOR = new Parcelable.Creator<NPAreaInfo>() {

		@Override
		public NPAreaInfo[] newArray(int size) {
			return new NPAreaInfo[size];
		}

		@Override
		public NPAreaInfo createFromParcel(Parcel source) {
			return new NPAreaInfo(source);
		}

	};

	@Override
	public String toString() {
		// Includes both fields, so logs show the id alongside its name.
		return "[NPAreaInfo: areaId=" + areaId + ", areaName=" + areaName + "]";
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

}
