/*
 * Pairs an int id with a name, can travel as a Parcelable, and offers a check that both are
 * usable.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedInfo implements Parcelable {
	protected int id;
	protected String name;

	public NamedInfo() {
	}

	/**
	 * Reads id and then name, the order in which writeToParcel writes them.
	 */
	public NamedInfo(Parcel source) {
		id = source.readInt();
		name = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NamedInfo> CREATOR = new Parcelable.Creator<NamedInfo>() {

		@Override
		public NamedInfo[] newArray(int size) {
			return new NamedInfo[size];
		}

		@Override
		public NamedInfo createFromParcel(Parcel source) {
			return new NamedInfo(source);
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 名称和id都有效时才可用 */
	public boolean ensure() {
		// Whitespace-only names fail: id 5 with name "  " trims to length 0 and returns false, and
		// id 0 fails whatever the name.
		return id != 0 && name != null && name.trim().length() > 0;
	}

}
