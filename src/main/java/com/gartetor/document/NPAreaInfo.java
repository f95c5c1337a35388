/*
 * Holds an area's id, name and paper size, and can be passed between Android components as a
 * Parcelable that is written and read field by field.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPAreaInfo implements Parcelable {
	private int areaId;
	private String areaName;
	private int paperSize;

	public NPAreaInfo() {
	}

	/**
	 * Reads int, String, int in the same order writeToParcel writes them; changing the order in
	 * one method without the other scrambles the fields.
	 */
	public NPAreaInfo(Parcel source) {
		areaId = source.readInt();
		areaName = source.readString();
		paperSize = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(areaId);
		dest.writeString(areaName);
		dest.writeInt(paperSize);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the object carries no file descriptors.
		return 0;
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

	public int getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(int paperSize) {
		this.paperSize = paperSize;
	}

	@Override
	public String toString() {
		// Gives a readable line for logging; a null name prints as null.
		return "[NPAreaInfo: areaId=" + areaId + ", areaName=" + areaName + ", paperSize=" + paperSize + "]";
	}

}
