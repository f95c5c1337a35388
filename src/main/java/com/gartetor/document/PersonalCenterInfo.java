/*
 * Holds a display name and a second string, and can be passed between Android components as a
 * Parcelable.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class PersonalCenterInfo implements Parcelable {
	private String showName;
	private String opaclendurl;

	public PersonalCenterInfo() {
	}

	/**
	 * Reads showName and then opaclendurl; both are Strings, so swapping the order here or in
	 * writeToParcel would not fail but would exchange the two values.
	 */
	public PersonalCenterInfo(Parcel source) {
		showName = source.readString();
		opaclendurl = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(showName);
		dest.writeString(opaclendurl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The Parcelable framework looks up this CREATOR field to rebuild instances and arrays.
	 */
	public static final Parcelable.Creator<PersonalCenterInfo> CREATOR = new Parcelable.Creator<PersonalCenterInfo>() {

		@Override
		public PersonalCenterInfo[] newArray(int size) {
			return new PersonalCenterInfo[size];
		}

		@Override
		public PersonalCenterInfo createFromParcel(Parcel source) {
			return new PersonalCenterInfo(source);
		}
	};

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getOpaclendurl() {
		return opaclendurl;
	}

	public void setOpaclendurl(String opaclendurl) {
		this.opaclendurl = opaclendurl;
	}

}
