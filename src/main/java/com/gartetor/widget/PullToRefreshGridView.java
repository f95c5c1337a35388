/*
 * Supplies a GridView to the pull-to-refresh container and tells it when the grid is scrolled to
 * its top.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.superlib.R;

/**
 * 可下拉刷新的 GridView（内部 GridView 的 id 为 gridview，列数等属性取自本控件的布局属性）
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = attrs == null ? new GridView(context) : new GridView(context, attrs);
		// The grid is built from this control's attributes, so it may carry the same id; giving it
		// its own id keeps the two apart.
		gridView.setId(R.id.gridview);
		return gridView;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView gridView = getRefreshableView();
		// An empty grid can always be pulled; otherwise the first item must be visible with its
		// top not above the top padding.
		if (gridView.getCount() == 0) {
			return true;
		}
		View first = gridView.getChildAt(0);
		return gridView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= gridView.getPaddingTop();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}
}
