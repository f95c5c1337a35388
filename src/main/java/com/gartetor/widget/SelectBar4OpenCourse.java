/*
 * A bar whose child views act as tabs. After inflation each child gets its index as tag and this
 * bar as click listener, and only the child at curItem is marked selected. A click selects the
 * clicked child by its tag and then passes the view to the listener; setCurItem selects without
 * that call.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 公开课列表项中的选项条（课程介绍 / 教师信息）：子控件为各个选项，选中的一项 selected；
 * 点击选项时把其序号作为 tag 交给 SelectedViewOnClickListener
 */
public class SelectBar4OpenCourse extends LinearLayout implements View.OnClickListener {
	private SelectedViewOnClickListener selectedViewOnClickListener;
	/**
	 * Stays 0 until set, so onFinishInflate selects the first child unless setCurItem ran earlier.
	 */
	private int curItem;

	public SelectBar4OpenCourse(Context context) {
		super(context);
	}

	public SelectBar4OpenCourse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// onClick reads this Integer tag back; a child whose tag is later replaced by a
			// non-Integer no longer selects on click.
			child.setTag(i);
			child.setOnClickListener(this);
		}
		changeSelectedView(curItem);
	}

	public void setSelectedViewOnClickListener(SelectedViewOnClickListener selectedViewOnClickListener) {
		this.selectedViewOnClickListener = selectedViewOnClickListener;
	}

	public void setCurItem(int item) {
		changeSelectedView(item);
	}

	public void changeSelectedView(int item) {
		curItem = item;
		for (int i = 0; i < getChildCount(); i++) {
			// An item outside 0..childCount-1 leaves no child selected.
			getChildAt(i).setSelected(i == item);
		}
		if (selectedViewOnClickListener != null) {
			// Runs on every selection change, including setCurItem, not only after clicks.
			selectedViewOnClickListener.moveAnimationOver();
		}
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof Integer) {
			changeSelectedView((Integer) tag);
			if (selectedViewOnClickListener != null) {
				selectedViewOnClickListener.onClick(v);
			}
		}
	}

	public interface SelectedViewOnClickListener {
		void onClick(View view);

		void moveAnimationOver();
	}
}
