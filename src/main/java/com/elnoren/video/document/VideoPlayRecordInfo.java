/*
 * Carries one series' playback record between SqliteVideoRecordDao and its callers, mapping one
 * field to each column of the play record table. Being Serializable lets it go into an Intent
 * extra or a Bundle.
 */
package com.elnoren.video.document;

import java.io.Serializable;

/**
 * 一条视频播放记录（每个系列一条：播放到的集和进度）
 */
public class VideoPlayRecordInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key of the record row. insertOrupdateRecordInfo rejects an info whose seriesId is
	 * null.
	 */
	private String seriesId;
	private String name;
	private String videoName;
	/**
	 * When this is null, the DAO fills it from the series or play list tables, and stores an empty
	 * string if neither has a cover.
	 */
	private String videoCover;
	private int videoEpisode;
	/**
	 * Read and written as the column totla_length.
	 */
	private int totlaLength;
	private int playLength;

	public String getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(String seriesId) {
		this.seriesId = seriesId;
	}

	/** 系列名称 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 本集名称 */
	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}

	/** 从 0 开始的集序号 */
	public int getVideoEpisode() {
		return videoEpisode;
	}

	public void setVideoEpisode(int videoEpisode) {
		this.videoEpisode = videoEpisode;
	}

	public int getTotlaLength() {
		return totlaLength;
	}

	public void setTotlaLength(int totlaLength) {
		this.totlaLength = totlaLength;
	}

	/** 播放到的位置（毫秒） */
	public int getPlayLength() {
		return playLength;
	}

	public void setPlayLength(int playLength) {
		this.playLength = playLength;
	}
}
