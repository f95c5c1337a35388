/*
 * Immutable update kind and id for one entry, plus a mutable Sign saying whether it applies to an
 * area, a province or a school.
 */
package com.gartetor.document;

/**
 * 服务器返回的学校/地区更新信息(dnodeList中的一项)
 */
public class UpdateSchDelInfo {

	/** 更新的对象：地区、省份(城市)、学校 */
	public enum Sign {
		Area, Province, School
	}

	/** 更新方式，如"delete" */
	private String updateSchool;
	private int id;
	/**
	 * The constructor does not set this, so it stays null until setSign is called.
	 */
	private Sign sign;

	public UpdateSchDelInfo(String updateSchool, int id) {
		this.updateSchool = updateSchool;
		this.id = id;
	}

	public String getUpdateSchool() {
		return updateSchool;
	}

	public int getId() {
		return id;
	}

	public Sign getSign() {
		return sign;
	}

	public void setSign(Sign sign) {
		this.sign = sign;
	}
}
