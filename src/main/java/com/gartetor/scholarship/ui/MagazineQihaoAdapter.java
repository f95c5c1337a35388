/*
 * Fills a grid of issue cells from JourCatalogInfo entries and shows each entry's name. The caller
 * picks the cell layout, which must contain a TextView with id tvQihao.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.JourCatalogInfo;

import java.util.List;

/**
 * 期刊某年各期的格子，每格显示期号
 */
public class MagazineQihaoAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<JourCatalogInfo> list;
	private final int layout;

	public MagazineQihaoAdapter(Context context, List<JourCatalogInfo> list, int layout) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated with the caller's layout. Recycled cells are reused
		// and their text is overwritten.
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvQihao)).setText(list.get(position).getName());
		return convertView;
	}
}
