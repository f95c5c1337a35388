/*
 * Adds an integer id, coordinates, a short name, a type code and type name, a logo image, a region
 * code and a description to NamedInfo, and makes the whole record Parcelable. Parcel stores no
 * field names, so the Parcel constructor and writeToParcel must visit these nine fields in the
 * same order and with the same types, each after the superclass's own part. CREATOR rebuilds plain
 * instances through that constructor, and toString prints a subset of the fields.
 */
package com.gartetor.gdzhongshan.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.NamedInfo;

/**
 * @功能描述 单位（服务窗口）信息
 */
public class CorpInfo extends NamedInfo {
	

	public CorpInfo(Parcel source) {
		super(source);
		// Reads go int, double, double, string, int, then four strings; a new field must be
		// inserted at the same position here and in writeToParcel, or every later field is read
		// from the wrong bytes.
		corpid = source.readInt();
		longitude = source.readDouble();
		latitude = source.readDouble();
		shortname = source.readString();
		corptype = source.readInt();
		corptypename = source.readString();
		logoImage = source.readString();
		regioncode = source.readString();
		description = source.readString();
	}

	public CorpInfo() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(corpid);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(shortname);
		dest.writeInt(corptype);
		dest.writeString(corptypename);
		dest.writeString(logoImage);
		dest.writeString(regioncode);
		dest.writeString(description);
	}

	public int getCorpid() {
		return corpid;
	}

	public void setCorpid(int corpid) {
		this.corpid = corpid;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}

	public int getCorptype() {
		return corptype;
	}

	public void setCorptype(int corptype) {
		this.corptype = corptype;
	}

	public String getLogoImage() {
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	/**
	 * With the no-arg constructor the numbers start at 0 and the strings at null; no range check
	 * is made on the coordinates.
	 */
	private int		corpid;
	private double	longitude;
	private double	latitude;
	private String	shortname;
	private int		corptype;
	private String	corptypename;
	private String	logoImage;
	private String	regioncode;
	private String	description;

	@Override
	public String toString() {
		// name comes from NamedInfo; the type name, region code and description are left out.
		return "[ corpid = " + corpid + ", name = " + name + ", longitude = " + longitude + ", latitude = " + latitude
				+ ", shortname = " + shortname + ", corptype = " + corptype + "\nlogoImage = " + logoImage;
	}

	/**
	 * Subclasses such as OpenMapParams declare their own CREATOR, so this one only ever builds
	 * plain CorpInfo objects.
	 */
	public static final Parcelable.Creator<CorpInfo>	CREATOR	= new Creator<CorpInfo>() {

																	@Override
																	public CorpInfo[] newArray(int size) {
																		return new CorpInfo[size];
																	}

																	@Override
																	public CorpInfo createFromParcel(Parcel source) {
																		return new CorpInfo(source);
																	}
																};

	public String getRegioncode() {
		return regioncode;
	}

	public void setRegioncode(String regioncode) {
		this.regioncode = regioncode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCorptypename() {
		return corptypename;
	}

	public void setCorptypename(String corptypename) {
		this.corptypename = corptypename;
	}

}
