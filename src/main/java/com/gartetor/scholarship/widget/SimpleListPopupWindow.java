/*
 * Shows a ListView as a full-width, focusable popup in single-choice mode. Tapping a row checks
 * it, closes the popup and then reports the row's position to the listener, if one is set.
 */
package com.gartetor.scholarship.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 以列表形式弹出的选择窗口，选中一项后关闭并通知监听者
 */
public class SimpleListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

	private final ListView listView;
	private ListSelectedListener listener;

	public interface ListSelectedListener {
		void onItemSelected(int position);
	}

	public SimpleListPopupWindow(ListView listView) {
		super(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.listView = listView;
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(this);
		// With setOutsideTouchable, the transparent background lets a touch outside the popup
		// dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void setListener(ListSelectedListener listener) {
		this.listener = listener;
	}

	public void setmAdapter(BaseAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void setSelection(int position) {
		// Marks the row checked and scrolls it into view; onItemClick reuses this before
		// dismissing.
		listView.setItemChecked(position, true);
		listView.setSelection(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setSelection(position);
		dismiss();
		// With no listener set, a tap only updates the checked row and closes the popup.
		if (listener != null) {
			listener.onItemSelected(position);
		}
	}
}
