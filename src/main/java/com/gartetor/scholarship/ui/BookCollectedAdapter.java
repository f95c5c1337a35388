/*
 * Two-level list adapter: groupList supplies the group headings, and childList, index-aligned with
 * it, supplies each group's entries. Both are shown as single text lines using stock Android
 * layouts. Rows cannot be selected, and ids are plain positions.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 全国馆藏：按省份分组，组内为收藏该书的图书馆
 */
public class BookCollectedAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	/**
	 * childList.get(i) holds the children of groupList.get(i); both lists are held by reference,
	 * so after changing them the list must be notified of the change.
	 */
	private final List<String> groupList;
	private final List<List<String>> childList;

	public BookCollectedAdapter(Context context, List<String> groupList, List<List<String>> childList) {
		this.inflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.childList = childList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A missing or null child list counts as zero children, so childList may be shorter than
		// groupList.
		if (groupPosition >= childList.size() || childList.get(groupPosition) == null) {
			return 0;
		}
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this has no guard; it relies on the positions it receives
		// staying within the counts getChildrenCount reported.
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they are reported as unstable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// convertView is reused when supplied; both stock layouts contain android.R.id.text1.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(groupList.get(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be clicked, so they act as static text.
		return false;
	}
}
