/*
 * Feeds an array of strings to a ListView, one row per entry, and gives each row an id equal to
 * its position.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 弹出选择列表的适配器，每项显示一个字符串
 */
public class SimplePopListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final String[] datas;

	public SimplePopListAdapter(Context context, String[] datas) {
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.length;
	}

	@Override
	public Object getItem(int position) {
		return datas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform single-choice row is a text view with a check mark, so the list's
			// checked state shows; a recycled row only gets new text.
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		((TextView) convertView).setText(datas[position]);
		return convertView;
	}
}
