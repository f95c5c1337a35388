/*
 * Plain mutable record of one posted entry. It holds author and school details, text and an image
 * URL, a review state with its message, and counters and ordering values exactly as set. It has
 * only getters and setters: no validation, no derived values, and no defaults other than Java's
 * zero and null.
 */
package com.gartetor.document;

public class BestLibsInfo {
	private int id;
	private String content;
	private String userName;
	private int goodSize;
	private String imageUrl;
	/**
	 * A long with no unit fixed by this class; it is stored and returned unchanged.
	 */
	private long insertTime;
	private String number;
	private String phone;
	private int schoolId;
	private String schoolName;
	/**
	 * An int rather than a boolean, so whatever code value a caller sets is kept as-is.
	 */
	private int isCheck;
	private String checkMsg;
	/**
	 * Held as text, so this class applies no numeric ordering to it.
	 */
	private String orders;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getGoodSize() {
		return goodSize;
	}

	public void setGoodSize(int goodSize) {
		this.goodSize = goodSize;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}

	public String getCheckMsg() {
		return checkMsg;
	}

	public void setCheckMsg(String checkMsg) {
		this.checkMsg = checkMsg;
	}

	public String getOrders() {
		return orders;
	}

	public void setOrders(String orders) {
		this.orders = orders;
	}

}
