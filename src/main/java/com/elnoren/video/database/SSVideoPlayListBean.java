/*
 * Holds one playable item of a play list plus the play position of its series, as a plain
 * Serializable bean read and written only through getters and setters. A bean made with the
 * no-argument constructor starts with nVideoType 1, every int field 0 and every String null. The
 * copying constructor fills the identity, location, cover, series and module fields from an
 * SSVideoLocalVideoBean and sets nVideoType to 0. It leaves the abstract, score, category,
 * play-count and progress fields at null or 0. No method checks or derives a value, so callers
 * keep the fields consistent with one another.
 */
package com.elnoren.video.database;

import java.io.Serializable;

/**
 * 播放列表中的一集视频/音频，以及某个系列的播放进度（一个系列一行存入播放记录表）
 */
public class SSVideoPlayListBean implements Serializable {
	/**
	 * Fixed so a stream written by one build of this class can still be read by another after
	 * fields are added or removed; fields missing from the stream read back as null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String strVideoId;
	private String strVideoName;
	private String strVideoFileName;
	private String strVideoRemoteUrl;
	private String strVideoLocalPath;
	private String strSeriesId;
	private String strAbstract;
	private String strScore;
	private String strScoreCount;
	private String strCateName;
	private String strRemoteCoverUrl;
	private String strCoverName;
	private String strPlayTimes;
	/**
	 * Boxed, so setnVideoType can store null and getnVideoType then returns null; it starts at 1
	 * for beans from the no-argument constructor and is 0 for beans copied from a downloaded
	 * video.
	 */
	private Integer nVideoType = 1;
	/**
	 * The progress fields are primitive ints, so a fresh bean reads 0 for each and cannot show
	 * them as unset.
	 */
	private int nCurrentPlay;
	private int nCurrentPlayTime;
	private int lastPlay;
	private int totalCount;
	private int moduleId;

	public SSVideoPlayListBean() {
	}

	/** 由已下载的视频生成（播放本地文件） */
	public SSVideoPlayListBean(SSVideoLocalVideoBean localVideo) {
		// Each value is read from localVideo once; a null localVideo makes this first getter call
		// throw NullPointerException.
		strVideoId = localVideo.getVideoId();
		strVideoName = localVideo.getFileName();
		strVideoFileName = localVideo.getVideoName();
		strVideoRemoteUrl = localVideo.getRemoteUrl();
		strVideoLocalPath = localVideo.getLocalPath();
		strSeriesId = localVideo.getSeriesId();
		strRemoteCoverUrl = localVideo.getCoverUrl();
		moduleId = localVideo.getModuleId();
		// Runs after the field initialiser, so it replaces the default of 1 for every bean built
		// from a downloaded video.
		nVideoType = 0;
	}

	public String getStrVideoId() {
		return strVideoId;
	}

	public void setStrVideoId(String strVideoId) {
		this.strVideoId = strVideoId;
	}

	public String getStrVideoName() {
		return strVideoName;
	}

	public void setStrVideoName(String strVideoName) {
		this.strVideoName = strVideoName;
	}

	public String getStrVideoFileName() {
		return strVideoFileName;
	}

	public void setStrVideoFileName(String strVideoFileName) {
		this.strVideoFileName = strVideoFileName;
	}

	public String getStrVideoRemoteUrl() {
		return strVideoRemoteUrl;
	}

	public void setStrVideoRemoteUrl(String strVideoRemoteUrl) {
		this.strVideoRemoteUrl = strVideoRemoteUrl;
	}

	public String getStrVideoLocalPath() {
		return strVideoLocalPath;
	}

	public void setStrVideoLocalPath(String strVideoLocalPath) {
		this.strVideoLocalPath = strVideoLocalPath;
	}

	public String getStrSeriesId() {
		return strSeriesId;
	}

	public void setStrSeriesId(String strSeriesId) {
		this.strSeriesId = strSeriesId;
	}

	public String getStrAbstract() {
		return strAbstract;
	}

	public void setStrAbstract(String strAbstract) {
		this.strAbstract = strAbstract;
	}

	public String getStrScore() {
		return strScore;
	}

	public void setStrScore(String strScore) {
		this.strScore = strScore;
	}

	public String getStrScoreCount() {
		return strScoreCount;
	}

	public void setStrScoreCount(String strScoreCount) {
		this.strScoreCount = strScoreCount;
	}

	public String getStrCateName() {
		return strCateName;
	}

	public void setStrCateName(String strCateName) {
		this.strCateName = strCateName;
	}

	public String getStrRemoteCoverUrl() {
		return strRemoteCoverUrl;
	}

	public void setStrRemoteCoverUrl(String strRemoteCoverUrl) {
		this.strRemoteCoverUrl = strRemoteCoverUrl;
	}

	public String getStrCoverName() {
		return strCoverName;
	}

	public void setStrCoverName(String strCoverName) {
		this.strCoverName = strCoverName;
	}

	public String getStrPlayTimes() {
		return strPlayTimes;
	}

	public void setStrPlayTimes(String strPlayTimes) {
		this.strPlayTimes = strPlayTimes;
	}

	/**
	 * Returns whatever was last set, including null; unboxing a null result into an int throws
	 * NullPointerException.
	 */
	public Integer getnVideoType() {
		return nVideoType;
	}

	public void setnVideoType(Integer nVideoType) {
		this.nVideoType = nVideoType;
	}

	public int getnCurrentPlay() {
		return nCurrentPlay;
	}

	public void setnCurrentPlay(int nCurrentPlay) {
		this.nCurrentPlay = nCurrentPlay;
	}

	public int getnCurrentPlayTime() {
		return nCurrentPlayTime;
	}

	public void setnCurrentPlayTime(int nCurrentPlayTime) {
		this.nCurrentPlayTime = nCurrentPlayTime;
	}

	public int getLastPlay() {
		return lastPlay;
	}

	public void setLastPlay(int lastPlay) {
		this.lastPlay = lastPlay;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getModuleId() {
		return moduleId;
	}

	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
}
