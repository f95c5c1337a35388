/*
 * Carries the outcome of a login together with the account's profile: a numeric result, an error
 * code and text, a registration code, account id, phone, email, two picture strings, department,
 * name and uid. It also holds four flags for which profile fields may be edited. It is a plain
 * mutable holder with getters and setters and no logic. Each setter overwrites its field without
 * checks, so whoever fills it decides what values are valid.
 */
package com.gartetor.document;

public class LoginResultInfo {
	/**
	 * Starts at -1 rather than the int default 0, so an instance whose result was never set
	 * reports -1.
	 */
	private int result = -1;
	private String errorCode;
	private String stringResult;
	private String regCode;
	private int accountId;
	/**
	 * Held as a long, so only the digits survive; a leading zero or a plus sign cannot be kept in
	 * this field.
	 */
	private long phoneNumber;
	private String email;
	private String headpic;
	private String minheadpic;
	private String department;
	private String name;
	private String uid;
	/**
	 * All four editable flags start true, so a new instance allows every field to be edited until
	 * a setter turns one off.
	 */
	private boolean departmentEditable = true;
	private boolean emailEditable = true;
	private boolean nameEditable = true;
	private boolean phoneEditable = true;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getStringResult() {
		return stringResult;
	}

	public void setStringResult(String stringResult) {
		this.stringResult = stringResult;
	}

	public String getRegCode() {
		return regCode;
	}

	public void setRegCode(String regCode) {
		this.regCode = regCode;
	}

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public long getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(long phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getMinheadpic() {
		return minheadpic;
	}

	public void setMinheadpic(String minheadpic) {
		this.minheadpic = minheadpic;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isDepartmentEditable() {
		return departmentEditable;
	}

	public void setDepartmentEditable(boolean departmentEditable) {
		this.departmentEditable = departmentEditable;
	}

	public boolean isEmailEditable() {
		return emailEditable;
	}

	public void setEmailEditable(boolean emailEditable) {
		this.emailEditable = emailEditable;
	}

	public boolean isNameEditable() {
		return nameEditable;
	}

	public void setNameEditable(boolean nameEditable) {
		this.nameEditable = nameEditable;
	}

	public boolean isPhoneEditable() {
		return phoneEditable;
	}

	public void setPhoneEditable(boolean phoneEditable) {
		this.phoneEditable = phoneEditable;
	}

}
