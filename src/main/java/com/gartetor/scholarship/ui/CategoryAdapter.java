/*
 * Feeds a list view from a list of CateInfo entries and shows each entry's name in the platform's
 * one-line text row. Positions double as item ids.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.document.CateInfo;

import java.util.List;

/**
 * 资源分类列表，每项显示分类名
 */
public class CategoryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<CateInfo> cateList;

	public CategoryAdapter(Context context, List<CateInfo> cateList) {
		this.inflater = LayoutInflater.from(context);
		this.cateList = cateList;
	}

	@Override
	public int getCount() {
		return cateList.size();
	}

	@Override
	public Object getItem(int position) {
		return cateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated. A recycled row is reused, and its text is reset on
		// every call so it never keeps an older name.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(cateList.get(position).getName());
		return convertView;
	}
}
