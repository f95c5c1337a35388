/*
 * Holds one catalogue entry (id, name, insert time, sort order, introduction, child URL and
 * resource type) and can be passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must stay in step, because the parcel carries only values, not
 * field names.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class RssCataInfo implements IResourceInfo, Parcelable {
	private String cataId;
	private String cataName;
	/**
	 * insertTime is an int here and is written to the parcel with writeInt.
	 */
	private int insertTime;
	private int sorder;
	private String intro;
	private String childUrl;
	private int resourceType;

	public RssCataInfo() {
	}

	/**
	 * Reads seven values in the order String, String, int, int, String, String, int; a new field
	 * must be added at the same position here and in writeToParcel.
	 */
	public RssCataInfo(Parcel source) {
		cataId = source.readString();
		cataName = source.readString();
		insertTime = source.readInt();
		sorder = source.readInt();
		intro = source.readString();
		childUrl = source.readString();
		resourceType = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cataId);
		dest.writeString(cataName);
		dest.writeInt(insertTime);
		dest.writeInt(sorder);
		dest.writeString(intro);
		dest.writeString(childUrl);
		dest.writeInt(resourceType);
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	/**
	 * Required for Parcelable; createFromParcel hands the parcel to the parcel constructor.
	 */
	public static final Parcelable.Creator<RssCataInfo> CREATOR = new Parcelable.Creator<RssCataInfo>() {

		@Override
		public RssCataInfo[] newArray(int size) {
			return new RssCataInfo[size];
		}

		@Override
		public RssCataInfo createFromParcel(Parcel source) {
			return new RssCataInfo(source);
		}
	};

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

	public int getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(int insertTime) {
		this.insertTime = insertTime;
	}

	public int getSorder() {
		return sorder;
	}

	public void setSorder(int sorder) {
		this.sorder = sorder;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getChildUrl() {
		return childUrl;
	}

	public void setChildUrl(String childUrl) {
		this.childUrl = childUrl;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

}
