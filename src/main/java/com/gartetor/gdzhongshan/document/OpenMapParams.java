/*
 * Extends CorpInfo with a nearby URL and a short introduction, both starting as empty strings, and
 * appends them to the parcel after every CorpInfo field. getName and setName read and write the
 * inherited name field directly. describeContents returns 0, declaring no file descriptors in the
 * parcel.
 */
package com.gartetor.gdzhongshan.document;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenMapParams extends CorpInfo {
	private String	nearUrl	= "";
	private String	brifIntro	= "";

	public OpenMapParams() {

	}

	public OpenMapParams(Parcel source) {
		super(source);
		// Read after super so they line up with the tail that writeToParcel writes; a null stored
		// through a setter comes back as null, not as the empty default.
		nearUrl = source.readString();
		brifIntro = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(nearUrl);
		dest.writeString(brifIntro);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getNearUrl() {
		return nearUrl;
	}

	public void setNearUrl(String nearUrl) {
		this.nearUrl = nearUrl;
	}

	public String getBrifIntro() {
		return brifIntro;
	}

	public void setBrifIntro(String brifIntro) {
		this.brifIntro = brifIntro;
	}

	public static final Parcelable.Creator<OpenMapParams>	CREATOR	= new Creator<OpenMapParams>() {

																		@Override
																		public OpenMapParams[] newArray(int size) {
																			return new OpenMapParams[size];
																		}

																		@Override
																		public OpenMapParams createFromParcel(
																				Parcel source) {
																			return new OpenMapParams(source);
																		}
																	};

}
