/*
 * A LinearLayout that adds nothing but its two constructors, plus a callback interface that hands
 * the refreshing view to its listener.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 下拉刷新容器的类型及其回调接口（最美图书馆“最新”页以 PullToRefreshGridView 实现下拉刷新）
 */
public class PullToRefreshView extends LinearLayout {

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}
}
