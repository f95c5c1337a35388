/*
 * Extends the platform month layout so paging steps only between months that CalendarData lists.
 * The query methods scan the loaded lists for the nearest value before or after the current one.
 * nextMonthL and previousMonthL pick a target from them and step the base class one month at a
 * time. Without calendar data, queries return -1 and hasData returns false.
 */
package com.gartetor.scholarship.widget;

import android.util.MonthDisplayHelper;

import java.util.List;

/**
 * 月历排版，翻月只在有报纸的年月之间进行（数据见 CalendarData）。
 * query* 方法返回上/下一个有数据的月份或年份，没有时返回 -1。
 */
public class MyMonthDisplayHelper extends MonthDisplayHelper {

	private CalendarData calendarData;

	public MyMonthDisplayHelper(int year, int month) {
		super(year, month);
	}

	public void setCalendarData(CalendarData calendarData) {
		this.calendarData = calendarData;
	}

	/** 当月这一天是否有报纸 */
	public boolean hasData(int day) {
		if (calendarData == null) {
			return false;
		}
		List<Integer> days = calendarData.getDayRangeList(getYear(), getMonth());
		return days != null && days.contains(day);
	}

	/** 本年中上一个有数据的月份 */
	public int queryPreviousMonthL() {
		List<Integer> months = calendarData == null ? null : calendarData.getMonthList(getYear());
		int result = -1;
		if (months != null) {
			for (int m : months) {
				// Keeps the largest month below the current one, so the list need not be sorted.
				// For example, months [1,4,7] with current month 6 give 4.
				if (m < getMonth() && m > result) {
					result = m;
				}
			}
		}
		return result;
	}

	/** 本年中下一个有数据的月份 */
	public int queryNextMonthL() {
		List<Integer> months = calendarData == null ? null : calendarData.getMonthList(getYear());
		int result = -1;
		if (months != null) {
			for (int m : months) {
				// result < 0 means none found yet. The first month above the current one is taken,
				// and later ones only if smaller.
				if (m > getMonth() && (result < 0 || m < result)) {
					result = m;
				}
			}
		}
		return result;
	}

	/** 上一个有数据的年份 */
	public int queryPreviousYearL() {
		List<Integer> years = calendarData == null ? null : calendarData.getYearList();
		int result = -1;
		if (years != null) {
			for (int y : years) {
				if (y < getYear() && y > result) {
					result = y;
				}
			}
		}
		return result;
	}

	/** 下一个有数据的年份 */
	public int queryNextYearL() {
		List<Integer> years = calendarData == null ? null : calendarData.getYearList();
		int result = -1;
		if (years != null) {
			for (int y : years) {
				if (y > getYear() && (result < 0 || y < result)) {
					result = y;
				}
			}
		}
		return result;
	}

	/** 翻到下一个有数据的月份（可跨年），没有时不动并返回 false */
	public boolean nextMonthL() {
		int targetYear = getYear();
		int targetMonth = queryNextMonthL();
		if (targetMonth < 0) {
			targetYear = queryNextYearL();
			// Crossing into another year uses that year's earliest listed month. If that year's
			// months are not loaded, paging stops and returns false.
			List<Integer> months = targetYear < 0 ? null : calendarData.getMonthList(targetYear);
			if (months == null || months.isEmpty()) {
				return false;
			}
			targetMonth = months.get(0);
			for (int m : months) {
				targetMonth = Math.min(targetMonth, m);
			}
		}
		// Reaches the target through the base class's single-month steps. For example, moving from
		// 2019 month 10 to 2020 month 1 takes three calls.
		while (getYear() < targetYear || (getYear() == targetYear && getMonth() < targetMonth)) {
			nextMonth();
		}
		return true;
	}

	/** 翻到上一个有数据的月份（可跨年），没有时不动并返回 false */
	public boolean previousMonthL() {
		int targetYear = getYear();
		int targetMonth = queryPreviousMonthL();
		if (targetMonth < 0) {
			targetYear = queryPreviousYearL();
			List<Integer> months = targetYear < 0 ? null : calendarData.getMonthList(targetYear);
			if (months == null || months.isEmpty()) {
				return false;
			}
			targetMonth = months.get(0);
			for (int m : months) {
				targetMonth = Math.max(targetMonth, m);
			}
		}
		while (getYear() > targetYear || (getYear() == targetYear && getMonth() > targetMonth)) {
			previousMonth();
		}
		return true;
	}
}
