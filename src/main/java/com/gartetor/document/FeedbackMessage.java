/*
 * Serializable holder for one feedback message as SqliteFeedbackDao reads and writes it, so it can
 * also be passed around in serialized form. It carries two identities: _id, the local row id, and
 * id, the server-assigned id, which stays 0 until it is known. SqliteFeedbackDao maps every field
 * to the column of the same name.
 */
package com.gartetor.document;

import java.io.Serializable;

public class FeedbackMessage implements Serializable {
	/**
	 * Fixed at 1 so that serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Local row id in feedback.sqlite3; SqliteFeedbackDao.update skips negative values, and the
	 * default 0 matches no stored row.
	 */
	private int _id;
	/**
	 * Server id; SqliteFeedbackDao.insert merges with a stored row only when this is above 0.
	 */
	private int id;
	private int messageType;
	private int mediaType;
	private int state;
	private long time;
	private String content;
	/**
	 * Path of the local image file; when insert merges a server message, a null here keeps the
	 * stored path.
	 */
	private String imagePath;
	private String imageName;
	private String imageUrl;
	private int sign;
	private String info;
	/**
	 * SqliteFeedbackDao saves a null owner as an empty string, so a message read back has "" where
	 * null was set.
	 */
	private String owner;
	private int schoolId;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getSign() {
		return sign;
	}

	public void setSign(int sign) {
		this.sign = sign;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	@Override
	public String toString() {
		// imageName is not included in this text, although every other field is.
		return "FeedbackMessage [_id=" + _id + ", id=" + id + ", messageType=" + messageType
				+ ", mediaType=" + mediaType + ", state=" + state + ", time=" + time
				+ ", content=" + content + ", imagePath=" + imagePath + ", imageUrl=" + imageUrl
				+ ", sign=" + sign + ", info=" + info + ", owner=" + owner + ", schoolId=" + schoolId + "]";
	}

}
