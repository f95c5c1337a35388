/*
 * Carries one review's text, author name, timestamp and two int ids as a Parcelable. writeToParcel
 * and the Parcel constructor mirror each other call for call, and CREATOR rebuilds instances
 * through that constructor.
 */
package com.gartetor.scholarship.document;

import android.os.Parcel;
import android.os.Parcelable;

public class BookReview implements Parcelable {
	private String dxid;
	private String title;
	private String detail;
	private int userId;
	private int id;
	private String inserttime;
	private String username;

	/**
	 * inserttime is read before userId and id, matching writeToParcel rather than the field
	 * declaration order. The string and int reads must line up exactly, because reading an int
	 * where a string was written corrupts every later value.
	 */
	public BookReview(Parcel source) {
		this.dxid = source.readString();
		this.title = source.readString();
		this.detail = source.readString();
		this.inserttime = source.readString();
		this.userId = source.readInt();
		this.id = source.readInt();
		this.username = source.readString();
	}

	/**
	 * Strings stay null, and userId and id stay 0, until set.
	 */
	public BookReview() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(dxid);
		dest.writeString(title);
		dest.writeString(detail);
		dest.writeString(inserttime);
		dest.writeInt(userId);
		dest.writeInt(id);
		dest.writeString(username);
	}

	public static final Parcelable.Creator<BookReview> CREATOR = new Parcelable.Creator<BookReview>() {

		@Override
		public BookReview[] newArray(int size) {
			return new BookReview[size];
		}

		@Override
		public BookReview createFromParcel(Parcel source) {
			return new BookReview(source);
		}
	};

	/**
	 * Shows every field except userId.
	 */
	@Override
	public String toString() {
		return "[BookReview: dxid=" + dxid + " , title=" + title + ", id="
				+ id + ", detail=" + detail + ", inserttime=" + inserttime
				+ ", username=" + username + "]";
	}

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
