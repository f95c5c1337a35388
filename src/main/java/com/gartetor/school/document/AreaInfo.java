/*
 * Carries an area's uuid, logo, type and set of service domains, and can be passed between screens
 * as a Parcelable; SchoolDistrictActivity sends one as its areaInfo extra. The id and name are
 * inherited from NamedInfo, whose part of the parcel comes first. The parcel constructor then
 * reads the remaining fields in exactly the order writeToParcel writes them.
 */
package com.gartetor.school.document;

import android.os.Parcel;
import android.os.Parcelable;
import com.gartetor.document.NamedInfo;

public class AreaInfo extends NamedInfo {
	private int uuid;
	private String logo;
	private String domain;
	private String bookDomain;
	private String engDomain;
	private String jourDomain;
	private String npDomain;
	private String qwDomain;
	private String wapDomain;
	private String type;

	/**
	 * Leaves every field at its default until the setters fill it.
	 */
	public AreaInfo() {
	}

	/**
	 * Reads must mirror writeToParcel field for field; adding, removing or reordering a field on
	 * one side only shifts every later value.
	 */
	public AreaInfo(Parcel source) {
		super(source);
		uuid = source.readInt();
		logo = source.readString();
		domain = source.readString();
		bookDomain = source.readString();
		engDomain = source.readString();
		jourDomain = source.readString();
		npDomain = source.readString();
		qwDomain = source.readString();
		wapDomain = source.readString();
		type = source.readString();
	}

	/**
	 * Sets the inherited id and name directly; with this constructor uuid stays 0 and type stays
	 * null.
	 */
	public AreaInfo(int id, String logo, String name, String domain, String bookDomain,
			String engDomain, String jourDomain, String npDomain, String qwDomain, String wapDomain) {
		this.id = id;
		this.logo = logo;
		this.name = name;
		this.domain = domain;
		this.bookDomain = bookDomain;
		this.engDomain = engDomain;
		this.jourDomain = jourDomain;
		this.npDomain = npDomain;
		this.qwDomain = qwDomain;
		this.wapDomain = wapDomain;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass part is written first because the parcel constructor reads it first,
		// through super(source).
		super.writeToParcel(dest, flags);
		dest.writeInt(uuid);
		dest.writeString(logo);
		dest.writeString(domain);
		dest.writeString(bookDomain);
		dest.writeString(engDomain);
		dest.writeString(jourDomain);
		dest.writeString(npDomain);
		dest.writeString(qwDomain);
		dest.writeString(wapDomain);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so this returns 0.
		return 0;
	}

	/**
	 * Lets Parcel and Intent extras rebuild AreaInfo objects; createFromParcel calls the parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<AreaInfo> CREATOR = new Parcelable.Creator<AreaInfo>() {

		@Override
		public AreaInfo[] newArray(int size) {
			return new AreaInfo[size];
		}

		@Override
		public AreaInfo createFromParcel(Parcel source) {
			return new AreaInfo(source);
		}
	};

	public int getUuid() {
		return uuid;
	}

	public void setUuid(int uuid) {
		this.uuid = uuid;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getBookDomain() {
		return bookDomain;
	}

	public void setBookDomain(String bookDomain) {
		this.bookDomain = bookDomain;
	}

	public String getEngDomain() {
		return engDomain;
	}

	public void setEngDomain(String engDomain) {
		this.engDomain = engDomain;
	}

	public String getJourDomain() {
		return jourDomain;
	}

	public void setJourDomain(String jourDomain) {
		this.jourDomain = jourDomain;
	}

	public String getNpDomain() {
		return npDomain;
	}

	public void setNpDomain(String npDomain) {
		this.npDomain = npDomain;
	}

	public String getQwDomain() {
		return qwDomain;
	}

	public void setQwDomain(String qwDomain) {
		this.qwDomain = qwDomain;
	}

	public String getWapDomain() {
		return wapDomain;
	}

	public void setWapDomain(String wapDomain) {
		this.wapDomain = wapDomain;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Logo and type are left out of this text.
		return "AreaInfo [id=" + id + ", uuid=" + uuid + ", name=" + name + ", domain=" + domain
				+ ", bookDomain=" + bookDomain + ", engDomain=" + engDomain + ", jourDomain=" + jourDomain
				+ ", npDomain=" + npDomain + ", qwDomain=" + qwDomain + ", wapDomain=" + wapDomain + "]";
	}

}
