/*
 * Holds one school's descriptive and login-hint data on top of the id and name kept by NamedInfo,
 * and carries it between Android components as a Parcelable. writeToParcel writes the parent's
 * fields first and then this class's fields in a fixed order. The Parcel constructor, reached
 * through CREATOR, reads them back in exactly that order, so both lists must change together. The
 * two field constructors fill only a subset, leaving the rest null or 0 until a setter is called.
 */
package com.gartetor.school.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.document.NamedInfo;

public class SchoolInfo extends NamedInfo{
	private String logo;
	private String opacUrl;
	private String domain;
	private int areaId;
	private int cityId;
	private String usernameNote;
	private String passwordNote;
	private String loginNote;
	private String extendfield;
	private String pinyin;
	private String simPin;
	private int uuid;
	private String type;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Rebuilds an instance from a Parcel; super(source) must consume the NamedInfo fields before
	 * these reads. Each read must match the type and position of the corresponding write in
	 * writeToParcel, or every later field would be misread.
	 */
	public SchoolInfo(Parcel source) {
		super(source);
		logo = source.readString();
		opacUrl = source.readString();
		domain = source.readString();
		areaId = source.readInt();
		cityId = source.readInt();
		usernameNote = source.readString();
		passwordNote = source.readString();
		loginNote = source.readString();
		extendfield = source.readString();
		pinyin = source.readString();
		simPin = source.readString();
		uuid = source.readInt();
		type = source.readString();
	}
	/**
	 * Leaves every field of this class at its default, null for strings and 0 for ints, plus
	 * whatever NamedInfo's no-argument constructor sets.
	 */
	public SchoolInfo() {
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(logo);
		dest.writeString(opacUrl);
		dest.writeString(domain);
		dest.writeInt(areaId);
		dest.writeInt(cityId);
		dest.writeString(usernameNote);
		dest.writeString(passwordNote);
		dest.writeString(loginNote);
		dest.writeString(extendfield);
		dest.writeString(pinyin);
		dest.writeString(simPin);
		dest.writeInt(uuid);
		dest.writeString(type);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Used by Android to recreate instances from a Parcel; the array factory only allocates, so
	 * each slot starts null.
	 */
	public static final Parcelable.Creator<SchoolInfo> CREATOR = new Parcelable.Creator<SchoolInfo>() {
		@Override
		public SchoolInfo[] newArray(int size) {
			return new SchoolInfo[size];
		}
		@Override
		public SchoolInfo createFromParcel(Parcel source) {
			return new SchoolInfo(source);
		}
	};
	
	/**
	 * Sets only id, name, logo and opacUrl; domain, the area and city ids, the notes and the
	 * remaining fields stay null or 0.
	 */
	public SchoolInfo(int id, String name, String logo, String opacUrl) {
		super();
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.opacUrl = opacUrl;
	}
	
	/**
	 * Fills everything except pinyin, simPin, uuid and type, which stay null or 0. It assigns id
	 * and name directly, so they must be fields of NamedInfo that this class can reach.
	 */
	public SchoolInfo(int id, String name, String logo, String opacUrl,
			String domain, int areaId, int cityId, String usernameNote,
			String passwordNote, String loginNote, String extendfield) {
		super();
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.opacUrl = opacUrl;
		this.domain = domain;
		this.cityId = cityId;
		this.areaId = areaId;
		this.usernameNote = usernameNote;
		this.passwordNote = passwordNote;
		this.loginNote = loginNote;
		this.extendfield = extendfield;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getOpacUrl() {
		return opacUrl;
	}
	public void setOpacUrl(String opacUrl) {
		this.opacUrl = opacUrl;
	}
	
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public String getUsernameNote() {
		return usernameNote;
	}
	public void setUsernameNote(String usernameNote) {
		this.usernameNote = usernameNote;
	}
	public String getPasswordNote() {
		return passwordNote;
	}
	public void setPasswordNote(String passwordNote) {
		this.passwordNote = passwordNote;
	}
	public String getLoginNote() {
		return loginNote;
	}
	public void setLoginNote(String loginNote) {
		this.loginNote = loginNote;
	}
	/**
	 * Lists id, name, logo, opacUrl, domain, areaId and the three notes; cityId, extendfield,
	 * pinyin, simPin, uuid and type do not appear in the text.
	 */
	@Override
	public String toString() {
		return "SchoolInfo [id=" + id + ", name=" + name + ", logo="
				+ logo + ", opacUrl=" + opacUrl + ", domain=" + domain
				+ ", areaId=" + areaId + ", usernameNote="
				+ usernameNote + ", passwordNote=" + passwordNote
				+ ", loginNote=" + loginNote + "]";
	}
	public String getExtendfield() {
		return extendfield;
	}
	public void setExtendfield(String extendfield) {
		this.extendfield = extendfield;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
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
	public int getUuid() {
		return uuid;
	}
	public void setUuid(int uuid) {
		this.uuid = uuid;
	}
	
}
