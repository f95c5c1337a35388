/*
 * Carries one statistics request: its local row id, target URL, request parameters, HTTP method,
 * and the user and school it belongs to. It moves between the database helper and the sending task
 * and can be packed into a Parcel, where the constructor reads the six fields in the order
 * writeToParcel writes them.
 */
package com.gartetor.statistics.dao;

import android.os.Parcel;
import android.os.Parcelable;

public class StatisticInfo implements Parcelable {
	/**
	 * Row id set by the database helper on insert or read; 0 until then.
	 */
	private int id;
	private String url;
	private String params;
	private String method;
	private String username;
	private int schoolId;

	public StatisticInfo() {
	}

	/**
	 * Must read in the same order writeToParcel writes, or values come back in the wrong fields.
	 */
	public StatisticInfo(Parcel source) {
		id = source.readInt();
		url = source.readString();
		params = source.readString();
		method = source.readString();
		username = source.readString();
		schoolId = source.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(url);
		dest.writeString(params);
		dest.writeString(method);
		dest.writeString(username);
		dest.writeInt(schoolId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<StatisticInfo> CREATOR = new Parcelable.Creator<StatisticInfo>() {

		@Override
		public StatisticInfo[] newArray(int size) {
			return new StatisticInfo[size];
		}

		@Override
		public StatisticInfo createFromParcel(Parcel source) {
			return new StatisticInfo(source);
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

}
