/*
 * Holds one downloaded or downloading video in the form SqliteLocalVideoDao stores, and can be
 * built from a play-list entry.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * 一个下载到本地（或正在下载）的视频
 */
public class SSVideoLocalVideoBean implements Serializable {
	/**
	 * Fixed, so that changing the class does not by itself break reading beans serialized earlier.
	 */
	private static final long serialVersionUID = 1L;

	private String videoId;
	private String seriesId;
	private String videoName;
	private String fileName;
	private String remoteUrl;
	private String localPath;
	private String coverUrl;
	/**
	 * An int, so lengths above 2147483647 bytes don't fit.
	 */
	private int fileLength;
	/** -1 未下载, 0 已完成, 1 下载中, 2 已暂停, 3 等待中 */
	private int downloadStatus = -1;
	/**
	 * The module the video belongs to; SqliteLocalVideoDao lists downloads per module.
	 */
	private int moduleId;

	/**
	 * Leaves downloadStatus at -1 (not downloaded); SqliteLocalVideoDao.fromCursor uses it and
	 * then sets every field.
	 */
	public SSVideoLocalVideoBean() {
	}

	public SSVideoLocalVideoBean(SSVideoPlayListBean playListBean) {
		videoId = playListBean.getStrVideoId();
		remoteUrl = playListBean.getStrVideoRemoteUrl();
		// Without an id, the hash code of the remote URL is used as a decimal string, which may
		// start with '-'; when there is no URL either, the id is "0".
		if (videoId == null || videoId.length() == 0) {
			videoId = String.valueOf(remoteUrl == null ? 0 : remoteUrl.hashCode());
		}
		seriesId = playListBean.getStrSeriesId();
		videoName = playListBean.getStrVideoFileName();
		// fileName falls back to the entry's file name when its name is null.
		fileName = playListBean.getStrVideoName() != null ? playListBean.getStrVideoName() : playListBean
				.getStrVideoFileName();
		localPath = playListBean.getStrVideoLocalPath();
		coverUrl = playListBean.getStrRemoteCoverUrl();
		// fileLength and downloadStatus are not copied, so they keep 0 and -1.
		moduleId = playListBean.getModuleId();
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	/** 所属系列的名称 */
	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	/** 本集的名称 */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
}
