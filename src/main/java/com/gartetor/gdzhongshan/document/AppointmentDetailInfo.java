/*
 * Extends ArticleNewsInfo with two string counts, a total and a current one, and carries them
 * through Parcel round trips. The Parcel constructor lets the parent read its fields first, then
 * reads the two counts in the same order that writeToParcel appends them. CREATOR rebuilds
 * instances through that constructor.
 */
package com.gartetor.gdzhongshan.document;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointmentDetailInfo extends ArticleNewsInfo {

	public AppointmentDetailInfo(Parcel source) {
		super(source);
		// Order must match writeToParcel: total before current, both after everything the
		// superclass reads.
		totalCount = source.readString();
		currentCount = source.readString();
	}

	public AppointmentDetailInfo() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(totalCount);
		dest.writeString(currentCount);
	}
	
	public String getCurrentCount() {
		return currentCount;
	}

	public void setCurrentCount(String currentCount) {
		this.currentCount = currentCount;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	private String	totalCount;
	private String	currentCount;

	/**
	 * Parcel looks up CREATOR on the concrete class, so this one is what yields
	 * AppointmentDetailInfo rather than a parent type.
	 */
	public static final Parcelable.Creator<AppointmentDetailInfo>	CREATOR	= new Creator<AppointmentDetailInfo>() {

																				@Override
																				public AppointmentDetailInfo[] newArray(
																						int size) {
																					return new AppointmentDetailInfo[size];
																				}

																				@Override
																				public AppointmentDetailInfo createFromParcel(
																						Parcel source) {
																					return new AppointmentDetailInfo(
																							source);
																				}
																			};

}
