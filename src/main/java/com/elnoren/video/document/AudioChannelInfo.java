/*
 * Serializable holder for a channel's fields, exposed through plain getters and setters with no
 * validation or derived values.
 */
package com.elnoren.video.document;

import java.io.Serializable;

public class AudioChannelInfo implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized instances be read back while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String dxid;
	private String name;
	private String author;
	private String cataid;
	private String describe;
	/**
	 * Kept as an unparsed string, in whatever form it was set.
	 */
	private String inserttime;
	/**
	 * Defaults to 0 until set.
	 */
	private int itemCount;

	public String getDxid() {
		return dxid;
	}

	public void setDxid(String dxid) {
		this.dxid = dxid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCataid() {
		return cataid;
	}

	public void setCataid(String cataid) {
		this.cataid = cataid;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

}
