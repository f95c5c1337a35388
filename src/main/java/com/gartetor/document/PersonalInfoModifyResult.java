/*
 * Holds an int result, which starts at 0, and a message string, with plain getters and setters.
 */
package com.gartetor.document;

public class PersonalInfoModifyResult {
	private int result;
	private String msg;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
