/*
 * Supplies a wheel widget with the list's integers as strings, read back to front and shifted by
 * an offset that stays 0 until setOffset is called.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.widget.WheelAdapter;

import java.util.List;

/**
 * 整数滚轮的数据（年份、月份）：按从大到小显示，每项加上偏移（月份从 0 开始时偏移 1）
 */
public class IntegerWheelAdapter implements WheelAdapter {

	private final List<Integer> items;
	private final int maxLength;
	private int offset;

	public IntegerWheelAdapter(List<Integer> items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.size()) {
			return null;
		}
		// Index 0 maps to the last list item. For example, items [0,1,2] with offset 1 give "3",
		// "2", "1" for indices 0, 1, 2.
		return String.valueOf(items.get(items.size() - 1 - index) + offset);
	}

	@Override
	public int getMaximumLength() {
		return maxLength;
	}
}
