/*
 * Rows for WheelView; getMaximumLength sets its measured width in digit widths.
 */
package com.gartetor.scholarship.widget;

/**
 * 滚轮的数据：项数、各项文字和最长文字的长度
 */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);

	int getMaximumLength();
}
