/*
 * Describes one journal entry in a category listing as a Parcelable: id, name, kunit, language,
 * period, ISSN and cover image link. Every field starts as an empty string. writeToParcel emits
 * the seven strings in declaration order, and the Parcel constructor reads them back in that
 * order.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class JourCategoryInfo implements Parcelable {
	/* 期刊分类信息对应的JAVA模型类，描述期刊分类集合 */
	private String magid = "";
	private String magname = "";// 期刊名字
	private String kunit = "";
	private String language = "";
	private String period = "";// 期刊:时间
	private String issn = "";// 期刊:系列号
	private String imgLink = "";/* 图片链接 */

	/**
	 * Keeps the empty-string initial values, so getters return an empty string rather than null
	 * until a setter runs.
	 */
	public JourCategoryInfo() {

	}

	/**
	 * The field initializers run first and each read then overwrites them. A null written on the
	 * sending side therefore arrives as null, not as the empty default.
	 */
	public JourCategoryInfo(Parcel source) {
		this.magid = source.readString();
		this.magname = source.readString();
		this.kunit = source.readString();
		this.language = source.readString();
		this.period = source.readString();
		this.issn = source.readString();
		this.imgLink = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(magid);
		dest.writeString(magname);
		dest.writeString(kunit);
		dest.writeString(language);
		dest.writeString(period);
		dest.writeString(issn);
		dest.writeString(imgLink);
	}

	public static final Parcelable.Creator<JourCategoryInfo> CREATOR = new Parcelable.Creator<JourCategoryInfo>() {

		@Override
		public JourCategoryInfo[] newArray(int size) {
			return new JourCategoryInfo[size];
		}

		@Override
		public JourCategoryInfo createFromParcel(Parcel source) {
			return new JourCategoryInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Prints all seven fields.
	 */
	@Override
	public String toString() {
		return "[JourCategoryInfo: magid=" + magid + ",magname=" + magname
				+ ", kunit=" + kunit + ", language=" + language + ", period="
				+ period + ", issn=" + issn + ", imgLink=" + imgLink + "]";
	}

	public String getMagid() {
		return magid;
	}

	/**
	 * Like every setter here, stores the argument as given; passing null replaces the empty
	 * default.
	 */
	public void setMagid(String magid) {
		this.magid = magid;
	}

	public String getMagname() {
		return magname;
	}

	public void setMagname(String magname) {
		this.magname = magname;
	}

	public String getKunit() {
		return kunit;
	}

	public void setKunit(String kunit) {
		this.kunit = kunit;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}
}
