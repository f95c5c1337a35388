/*
 * Feeds a wheel widget from a list of JourCatalogInfo, showing each item's name and reporting the
 * widest label.
 */
package com.gartetor.scholarship.ui;

import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.widget.WheelAdapter;

import java.util.List;

/**
 * 期刊年份滚轮的数据：每项显示目录项的名称
 */
public class ArrayWheelAdapter implements WheelAdapter {

	private final List<JourCatalogInfo> items;
	private final int length;

	public ArrayWheelAdapter(List<JourCatalogInfo> items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index yields null instead of throwing.
		if (index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index).getName();
	}

	@Override
	public int getMaximumLength() {
		// Example: length 4 with the names "2019" and "Spring 2020" gives 11. The length argument
		// acts as a minimum width, and null names are skipped.
		int max = length;
		for (JourCatalogInfo item : items) {
			if (item.getName() != null) {
				max = Math.max(max, item.getName().length());
			}
		}
		return max;
	}
}
