/*
 * Holds one message's body text with its message id, category id and type id, as
 * LoadMessageBodyTask fills it from the detail reply.
 */
package com.gartetor.messagecenter;

/**
 * 消息正文（按消息类型 typeId 解析 body）
 */
public class MessageBody {
	private int cateId;
	private int msgId;
	private int typeId;
	private String body;

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
