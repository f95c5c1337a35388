/*
 * A ListView whose vertical scrolling can be stopped while the flag is set, so horizontal drags
 * inside its items are left alone.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 可暂时禁止上下滚动的ListView（列表项内横向滑动时用）
 */
public class ForbidenScrollListView extends ListView {
	private boolean forbidenScroll = false;

	public ForbidenScrollListView(Context context) {
		super(context);
	}

	public ForbidenScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForbidenScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setForbidenScroll(boolean forbidenScroll) {
		this.forbidenScroll = forbidenScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves the gesture with the child that already has it.
		return !forbidenScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While scrolling is forbidden, moves that reach the list are swallowed so it cannot
		// scroll; DOWN, UP and other actions still go to ListView.
		if (forbidenScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
