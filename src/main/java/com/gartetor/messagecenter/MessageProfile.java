/*
 * Serializable summary of one message-center message. It carries sender, timing, description,
 * body, logo and read state, plus its category, a list selection flag and the server's total count
 * for that category. LoadMessageBodyTask takes its id, uid, cataid and typeid to request the full
 * text and uses them as fallbacks for missing reply fields.
 */
package com.gartetor.messagecenter;

import java.io.Serializable;

/**
 * 消息中心的一条消息（列表中显示的概要，正文另存为 MessageBody）
 */
public class MessageProfile implements Serializable {
	/**
	 * Being Serializable lets it travel as the pushMessage intent extra that LoadingMessageBodyDlg
	 * reads; the fixed version id keeps that form stable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Sent in the detail request by LoadMessageBodyTask, which uses the signed-in uid instead when
	 * this is null.
	 */
	private String uid;
	private int cataid;
	private int typeid;
	private String typename;
	private String title;
	private String sender;
	private String sendername;
	private long sendtime;
	private long endtime;
	private long updatetime;
	private String description;
	private String body;
	private String logoimg;
	private int invaild;
	private int unread;
	/**
	 * Serialized along with the profile, which works because MessageCategory is Serializable too.
	 */
	private MessageCategory category;
	/**
	 * List state only; tb_message_profile has no column for it, and none for totalCount either.
	 */
	private boolean selected;
	// 服务器上该分类的消息总数（列表接口 msg.totalCount），用于判断能否加载更多
	private int totalCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getCataid() {
		return cataid;
	}

	public void setCataid(int cataid) {
		this.cataid = cataid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendername() {
		return sendername;
	}

	public void setSendername(String sendername) {
		this.sendername = sendername;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public long getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(long updatetime) {
		this.updatetime = updatetime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getLogoimg() {
		return logoimg;
	}

	public void setLogoimg(String logoimg) {
		this.logoimg = logoimg;
	}

	public int getInvaild() {
		return invaild;
	}

	public void setInvaild(int invaild) {
		this.invaild = invaild;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public MessageCategory getCategory() {
		return category;
	}

	public void setCategory(MessageCategory category) {
		this.category = category;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
