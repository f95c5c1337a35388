/*
 * Binds rows of maps to a journal row layout. Each map's "categoryInfo" value is cast to
 * JourCategoryInfo; its name fills the title, its unit fills a second line, and ISSN and period
 * are joined on a third line. Lines with empty text are hidden.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 某一分类下的期刊列表：刊名、主办单位、ISSN 与刊期（每项的 "categoryInfo" 为 JourCategoryInfo）
 */
public class JourOneCategoryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<Map<String, Object>> list;

	public JourOneCategoryAdapter(Context context, List<Map<String, Object>> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jour_one_category_item, parent, false);
		}
		// Each map must hold a JourCategoryInfo under the "categoryInfo" key.
		JourCategoryInfo info = (JourCategoryInfo) list.get(position).get("categoryInfo");
		((TextView) convertView.findViewById(R.id.tvName)).setText(info.getMagname());
		setText((TextView) convertView.findViewById(R.id.tvUnit), info.getKunit());
		// With both fields set, the line reads "ISSN: " plus the issn, two spaces, then the
		// period. With only a period it is the period alone, and with neither it is empty and
		// hidden.
		StringBuilder sb = new StringBuilder();
		if (!StringUtil.isEmpty(info.getIssn())) {
			sb.append("ISSN: ").append(info.getIssn());
		}
		if (!StringUtil.isEmpty(info.getPeriod())) {
			if (sb.length() > 0) {
				sb.append("  ");
			}
			sb.append(info.getPeriod());
		}
		setText((TextView) convertView.findViewById(R.id.tvIssn), sb.toString());
		return convertView;
	}

	/**
	 * Visibility is set on every bind because rows are recycled, so a line hidden for one item is
	 * shown again for the next.
	 */
	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(StringUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
