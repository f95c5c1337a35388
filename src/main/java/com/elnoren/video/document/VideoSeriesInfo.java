/*
 * Holds series metadata, with each field mapped one to one to a text column of the video series
 * table by SqliteVideoSeriesDao. Every field is a String, including the score fields, and nothing
 * is checked or converted here.
 */
package com.elnoren.video.document;

import java.io.Serializable;

public class VideoSeriesInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Primary key of the series table. SqliteVideoSeriesDao.get sets it from its argument rather
	 * than from the row.
	 */
	private String serid;
	private String title;
	/**
	 * SqliteVideoRecordDao prefers this value over the play list cover when filling a record's
	 * cover.
	 */
	private String cover;
	private String subject;
	private String abstracts;
	private String keySpeaker;
	private String speakerPosition;
	private String speakerIntroduction;
	/**
	 * Stored as TEXT, so any numeric use has to parse it first.
	 */
	private String score;
	private String scoreCount;

	public String getSerid() {
		return serid;
	}

	public void setSerid(String serid) {
		this.serid = serid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getAbstracts() {
		return abstracts;
	}

	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}

	public String getKeySpeaker() {
		return keySpeaker;
	}

	public void setKeySpeaker(String keySpeaker) {
		this.keySpeaker = keySpeaker;
	}

	public String getSpeakerPosition() {
		return speakerPosition;
	}

	public void setSpeakerPosition(String speakerPosition) {
		this.speakerPosition = speakerPosition;
	}

	public String getSpeakerIntroduction() {
		return speakerIntroduction;
	}

	public void setSpeakerIntroduction(String speakerIntroduction) {
		this.speakerIntroduction = speakerIntroduction;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(String scoreCount) {
		this.scoreCount = scoreCount;
	}

}
