/*
 * Describes one newspaper entry as a Parcelable: id, name, period, ISSN and cover image link, with
 * all five strings defaulting to empty. writeToParcel and the Parcel constructor move them in
 * declaration order, and CREATOR rebuilds instances through that constructor.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class NPCategoryInfo implements Parcelable {
	/* 报纸分类信息对应的JAVA模型类，描述报纸分类类别 */
	private String npid = "";/* 报纸id */
	private String npname = "";/* 报纸名字 */
	private String period = "";/* 期刊:时间 */
	private String issn = "";/* 期刊:系列号 */
	private String imgLink = "";/* 图片链接 */

	/**
	 * Keeps the empty-string defaults, so getters return an empty string rather than null until
	 * set.
	 */
	public NPCategoryInfo() {
	
	}

	/**
	 * These reads overwrite the initializers, so a null written by the sender arrives as null.
	 */
	public NPCategoryInfo(Parcel source) {
		this.npid = source.readString();
		this.npname = source.readString();
		this.period = source.readString();
		this.issn = source.readString();
		this.imgLink = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is unused. The order npid, npname, period, issn, imgLink must match the constructor's
	 * reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(npid);
		dest.writeString(npname);
		dest.writeString(period);
		dest.writeString(issn);
		dest.writeString(imgLink);
	}

	public static final Parcelable.Creator<NPCategoryInfo> CREATOR = new Parcelable.Creator<NPCategoryInfo>() {

		@Override
		public NPCategoryInfo[] newArray(int size) {
			return new NPCategoryInfo[size];
		}

		@Override
		public NPCategoryInfo createFromParcel(Parcel source) {
			return new NPCategoryInfo(source);
		}
	};

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}

	public String getNpname() {
		return npname;
	}

	public void setNpname(String npname) {
		this.npname = npname;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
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
