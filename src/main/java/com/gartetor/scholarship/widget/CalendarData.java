/*
 * Holds the years, months and days that have data, plus the selected year and month. Years live in
 * two lists kept in the same ascending order: the year numbers and the Year objects. Each Year has
 * its month list and twelve slots filled by setMonthRange. Selection indexes fall back to the last
 * entry when unset or out of range.
 */
package com.gartetor.scholarship.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 报纸日历的数据：有报纸的年份、每年有报纸的月份、每月有报纸的日期，以及当前选中的年月。
 * 年、月都按从小到大排列；月份从 0 开始。未取到的数据为 null。
 */
public class CalendarData {

	/** 某月：月份与有数据的日期 */
	public static class Month {
		public final int month;
		public List<Integer> days;

		public Month(int month) {
			this.month = month;
		}
	}

	/** 某年：有数据的月份、各月已取到的日期和当前月 */
	public static class Year {
		public final int year;
		private List<Integer> months;
		private final List<Month> monthList = new ArrayList<Month>();
		private int monthIndex = -1;

		public Year(int year) {
			this.year = year;
			// Twelve null slots let set(month, ...) and get(month) work for any month 0-11.
			for (int i = 0; i < 12; i++) {
				monthList.add(null);
			}
		}

		/** 按月份（0-11）放置的月数据，未取到日期的月为 null */
		public List<Month> getMonthList() {
			return monthList;
		}

		/** 当前月；未设时为最后一个有数据的月 */
		public Month thisMonth() {
			int m;
			if (months == null || months.isEmpty()) {
				// With no months known it falls back to month 0. An empty slot yields a fresh
				// Month whose days are null.
				m = 0;
			} else {
				if (monthIndex < 0 || monthIndex >= months.size()) {
					monthIndex = months.size() - 1;
				}
				m = months.get(monthIndex);
			}
			Month month = monthList.get(m);
			return month != null ? month : new Month(m);
		}
	}

	private List<Integer> yearList;
	private final List<Year> years = new ArrayList<Year>();
	private int yearIndex = -1;

	public void initYearList(List<Integer> list) {
		yearList = new ArrayList<Integer>(list);
		years.clear();
		for (Integer y : yearList) {
			years.add(new Year(y));
		}
		yearIndex = years.size() - 1;
	}

	public List<Integer> getYearList() {
		return yearList;
	}

	public List<Integer> getYearListI() {
		return yearList == null ? new ArrayList<Integer>() : yearList;
	}

	/** 当前年；未设时为最后一年 */
	public Year thisYear() {
		if (years.isEmpty()) {
			return new Year(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
		}
		if (yearIndex < 0 || yearIndex >= years.size()) {
			yearIndex = years.size() - 1;
		}
		return years.get(yearIndex);
	}

	/** 取某年的数据；年份不在列表中时新建并加入 */
	public Year getYear(int year) {
		for (Year y : years) {
			if (y.year == year) {
				return y;
			}
		}
		Year y = new Year(year);
		int i = 0;
		// The insertion point is the first year not below the new one. For example, years 2010 and
		// 2012 with a new 2011 give index 1, keeping the order. yearList takes the year at the
		// same index.
		while (i < years.size() && years.get(i).year < year) {
			i++;
		}
		years.add(i, y);
		if (yearList == null) {
			yearList = new ArrayList<Integer>();
		}
		if (!yearList.contains(year)) {
			yearList.add(i, year);
		}
		return y;
	}

	/** 按年份、月份在列表中的位置选中某年某月 */
	public boolean setDate(int yearIndex, int monthIndex) {
		if (yearIndex < 0 || yearIndex >= years.size()) {
			return false;
		}
		Year year = years.get(yearIndex);
		// monthIndex counts positions in the year's month list, not month numbers. A year whose
		// months are not yet set cannot be selected.
		if (year.months == null || monthIndex < 0 || monthIndex >= year.months.size()) {
			return false;
		}
		this.yearIndex = yearIndex;
		year.monthIndex = monthIndex;
		return true;
	}

	public void setMonthList(int year, List<Integer> months) {
		getYear(year).months = new ArrayList<Integer>(months);
	}

	/** 某年有数据的月份，未取到时为 null */
	public List<Integer> getMonthList(int year) {
		for (Year y : years) {
			if (y.year == year) {
				return y.months;
			}
		}
		return null;
	}

	public List<Integer> getMonthListI(int year) {
		List<Integer> list = getMonthList(year);
		return list == null ? new ArrayList<Integer>() : list;
	}

	public void setMonthRange(int year, int month, List<Integer> days) {
		Month m = new Month(month);
		m.days = new ArrayList<Integer>(days);
		// Replaces any earlier days for that month. A month outside 0-11 makes set throw
		// IndexOutOfBoundsException.
		getYear(year).monthList.set(month, m);
	}

	/** 某月有数据的日期，未取到时为 null */
	public List<Integer> getDayRangeList(int year, int month) {
		if (month < 0 || month > 11) {
			return null;
		}
		for (Year y : years) {
			if (y.year == year) {
				Month m = y.monthList.get(month);
				return m == null ? null : m.days;
			}
		}
		return null;
	}
}
