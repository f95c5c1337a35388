/*
 * Carries what one share sends: subject, content, address, an image path or bitmap, a type and the
 * target platform. Each accessor stores or returns its field as given, except getUrl, which can
 * build the address from listParm.
 */
package com.elnoren.share.document;

import android.graphics.Bitmap;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 一次分享的内容
 */
public class ShareBean {
	private int type;
	private int platform;
	private String url;
	private List<NameValuePair> listParm;
	private String subject;
	private String content;
	private String imgPath;
	private Bitmap image;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	/**
	 * 分享地址；未设置时由 listParm 拼成 name=value&name=value
	 */
	public String getUrl() {
		// A set url always wins. Otherwise the pairs are joined in order, so [(id, 5), (k, null)]
		// gives id=5&k= with nothing encoded, and an empty list gives an empty string rather than
		// null.
		if (url == null && listParm != null) {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair pair : listParm) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(pair.getName()).append('=').append(pair.getValue() == null ? "" : pair.getValue());
			}
			return sb.toString();
		}
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setListParm(List<NameValuePair> listParm) {
		this.listParm = listParm;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
