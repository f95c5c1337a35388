/*
 * Holds the fields of one recommended course video: a numeric id and period, and strings for name,
 * college, keyword, lecturer and lecturer cover, position, search tag, sort, source, summary, two
 * cover strings and instructors. It is a plain mutable holder with getters and setters and no
 * logic. Unset strings stay null and the two ints stay 0.
 */
package com.gartetor.document;

public class OpenCourseRecommendInfo {
	/**
	 * videoid is an int, so a zero value cannot be told apart from an id that was never set.
	 */
	private int videoid;
	private String videoname;
	private String college;
	private String keyword;
	private String lecturer;
	private String lecturerCover;
	/**
	 * period is the only other numeric field, and it accepts any int.
	 */
	private int period;
	private String position;
	private String searchtag;
	/**
	 * sort and position are Strings, so comparing them as text puts "10" before "9"; a caller that
	 * needs numeric order must convert them.
	 */
	private String sort;
	private String source;
	private String summary;
	private String videobigcover;
	private String videocover;
	private String instructors;

	public int getVideoid() {
		return videoid;
	}

	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}

	public String getVideoname() {
		return videoname;
	}

	public void setVideoname(String videoname) {
		this.videoname = videoname;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getLecturer() {
		return lecturer;
	}

	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}

	public String getLecturerCover() {
		return lecturerCover;
	}

	public void setLecturerCover(String lecturerCover) {
		this.lecturerCover = lecturerCover;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSearchtag() {
		return searchtag;
	}

	public void setSearchtag(String searchtag) {
		this.searchtag = searchtag;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getVideobigcover() {
		return videobigcover;
	}

	public void setVideobigcover(String videobigcover) {
		this.videobigcover = videobigcover;
	}

	public String getVideocover() {
		return videocover;
	}

	public void setVideocover(String videocover) {
		this.videocover = videocover;
	}

	public String getInstructors() {
		return instructors;
	}

	public void setInstructors(String instructors) {
		this.instructors = instructors;
	}

}
