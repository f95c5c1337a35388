/*
 * Carries the state of one book transfer to TransferProgressActivity. The code doing the transfer
 * fills it through the setters, it travels serialized in the broadcast intent, and the receiver
 * reads it back through the getters.
 */
package com.elnoren.booktransfer;

import java.io.Serializable;

/**
 * The progress of one book being sent or received, broadcast with the action
 * "com.elnoren.showtransferprogress" (extra "pInfo").
 */
public class ProgressInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ssid;
	private String bookTitle;
	/** 0 sending, 1 receiving */
	private int transfer_direction;
	private int bookSize;
	/**
	 * Out of bookSize. The activity shows 100 * curProgress / bookSize in long arithmetic, so 512
	 * of 2048 shows 25%. A bookSize of 0 shows 0%.
	 */
	private int curProgress;

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public void setTransfer_direction(int transfer_direction) {
		this.transfer_direction = transfer_direction;
	}

	public void setBookSize(int bookSize) {
		this.bookSize = bookSize;
	}

	public void setCurProgress(int curProgress) {
		this.curProgress = curProgress;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public int getTransfer_direction() {
		return transfer_direction;
	}

	public int getBookSize() {
		return bookSize;
	}

	public int getCurProgress() {
		return curProgress;
	}

	@Override
	public String toString() {
		// Prints the counts as curProgress/bookSize, e.g. "512/2048".
		return "ProgressInfo[" + ssid + " " + bookTitle + " direction=" + transfer_direction + " "
				+ curProgress + "/" + bookSize + "]";
	}
}
