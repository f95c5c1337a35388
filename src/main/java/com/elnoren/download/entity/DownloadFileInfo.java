/*
 * Serializable holder for one download, with no logic of its own: an id, the source URL, the
 * target file path, and two byte counts, existLen (already present) and totalLen (expected in
 * all), both 0 until they are set.
 */
package com.elnoren.download.entity;

import java.io.Serializable;

public class DownloadFileInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String url;
	private String filePath;
	private long existLen;
	private long totalLen;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getExistLen() {
		return existLen;
	}

	public void setExistLen(long existLen) {
		this.existLen = existLen;
	}

	public long getTotalLen() {
		return totalLen;
	}

	public void setTotalLen(long totalLen) {
		this.totalLen = totalLen;
	}
}
