/*
 * Plain holder for one message (id, title, content and send time); no field is checked or given a
 * default.
 */
package com.gartetor.message;

/**
 * 一条消息（标题、内容、发送时间）
 */
public class MessageInfo {
	private int id;
	private String title;
	private String content;
	/**
	 * Read as milliseconds since the epoch, because MessageListAdapter wraps it in a Date.
	 */
	private long sendTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
}
