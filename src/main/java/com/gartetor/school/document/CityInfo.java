/*
 * Holds one city entry, on top of the fields of NamedInfo, in a form that can be written to and
 * read from an Android Parcel. The Parcel constructor and writeToParcel handle the same seven
 * fields in the same order, each after the parent's own data, so a record written by one is read
 * back intact by the other; the other members only get and set those fields.
 */
package com.gartetor.school.document;

import android.os.Parcel;
import android.os.Parcelable;
import com.gartetor.document.NamedInfo;

public class CityInfo extends NamedInfo {
	private int uuid;
	private String pinyin;
	private String simPin;
	private int level;
	private int parentId;
	private int schoolNum;
	private String type;

	public CityInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; super must run first
	 * because the parent's data comes before these fields in the parcel.
	 */
	public CityInfo(Parcel source) {
		super(source);
		uuid = source.readInt();
		pinyin = source.readString();
		simPin = source.readString();
		level = source.readInt();
		parentId = source.readInt();
		schoolNum = source.readInt();
		type = source.readString();
	}

	/**
	 * Any change to the order or type of these writes needs the same change in the Parcel
	 * constructor, or every later field is read shifted.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(uuid);
		dest.writeString(pinyin);
		dest.writeString(simPin);
		dest.writeInt(level);
		dest.writeInt(parentId);
		dest.writeInt(schoolNum);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this to rebuild instances, and arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<CityInfo> CREATOR = new Parcelable.Creator<CityInfo>() {

		@Override
		public CityInfo[] newArray(int size) {
			return new CityInfo[size];
		}

		@Override
		public CityInfo createFromParcel(Parcel source) {
			return new CityInfo(source);
		}
	};

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSimPin() {
		return simPin;
	}

	public void setSimPin(String simPin) {
		this.simPin = simPin;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getSchoolNum() {
		return schoolNum;
	}

	public void setSchoolNum(int schoolNum) {
		this.schoolNum = schoolNum;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
