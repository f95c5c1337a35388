/*
 * Holds one listing entry's links, title, author and identifier strings as a Parcelable, so it can
 * be passed between Android components in an Intent or Bundle. writeToParcel emits the twelve
 * strings in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * calls that constructor when the framework rebuilds an instance. Everything else is getters and
 * setters with no validation, so any field may be null.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class BookInfo implements Parcelable {
	private String href; /* 跳转至详情的链接 */
	private String imgLink; /* 图片链接 */
	private String title;
	private String author;
	private String dxid;
	private String ssnum;
	private String isbn;
	private String issn;
	private String period;
	private String seriesName;// 期刊:系列号
	private String npid;
	private String magid;

	/**
	 * Parcel strings carry no names, so these reads are positional and must stay in exactly the
	 * order writeToParcel uses. Adding a field means adding it at the same position on both sides;
	 * otherwise every later field shifts.
	 */
	public BookInfo(Parcel source) {
		this.href = source.readString();
		this.imgLink = source.readString();
		this.title = source.readString();
		this.author = source.readString();
		this.dxid = source.readString();
		this.ssnum = source.readString();
		this.isbn = source.readString();
		this.issn = source.readString();
		this.period = source.readString();
		this.seriesName = source.readString();
		this.npid = source.readString();
		this.magid = source.readString();
	}

	/**
	 * Every field stays null until a setter fills it; this is how instances are built outside of
	 * unparcelling.
	 */
	public BookInfo() {
	}

	/**
	 * flags is ignored. A null field is written as a null marker and comes back as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(href);
		dest.writeString(imgLink);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(dxid);
		dest.writeString(ssnum);
		dest.writeString(isbn);
		dest.writeString(issn);
		dest.writeString(period);
		dest.writeString(seriesName);
		dest.writeString(npid);
		dest.writeString(magid);
	}

	/**
	 * newArray only allocates an array of null slots; createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<BookInfo> CREATOR = new Parcelable.Creator<BookInfo>() {

		@Override
		public BookInfo[] newArray(int size) {
			return new BookInfo[size];
		}

		@Override
		public BookInfo createFromParcel(Parcel source) {
			return new BookInfo(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getImgLink() {
		return imgLink;
	}

	public void setImgLink(String imgLink) {
		this.imgLink = imgLink;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getSsnum() {
		return ssnum;
	}

	public void setSsnum(String ssnum) {
		this.ssnum = ssnum;
	}

	public String getIsbn() {
		return isbn;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public String getIssn() {
		return issn;
	}

	public void setIssn(String issn) {
		this.issn = issn;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public String getNpid() {
		return npid;
	}

	public void setNpid(String npid) {
		this.npid = npid;
	}

	public String getMagid() {
		return magid;
	}

	public void setMagid(String magid) {
		this.magid = magid;
	}

	/**
	 * Lists every field except href, in an order unrelated to the parcel order.
	 */
	@Override
	public String toString() {
		return "[BookInfo: title=" + title + ", ssnum=" + ssnum + ", dxid="
				+ dxid + ", npid=" + npid + ", seriesName=" + seriesName
				+ ", magid=" + magid + ", author=" + author + ", imgLink="
				+ imgLink + ", issn=" + issn + ", period=" + period + ", isbn="
				+ isbn + "]";
	}
}
