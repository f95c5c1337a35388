/*
 * A ViewPager whose swipe paging can be switched off at run time: canScroll combines the two
 * flags, and both touch hooks check it on every event, so a change takes effect from the next
 * event.
 */
package com.gartetor.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关闭手势滑动的ViewPager：setSupportGestures(false) 或 setForbidenScroll(true) 时不能滑动翻页；
 * setExpenseOnTouch(true) 时禁止滑动的触摸事件也由本控件消耗，不交给父控件
 */
public class ExtViewPager extends ViewPager {

	private boolean supportGestures = true;
	private boolean forbidenScroll = false;
	private boolean expenseOnTouch = false;

	public ExtViewPager(Context context) {
		super(context);
	}

	public ExtViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSupportGestures(boolean supportGestures) {
		this.supportGestures = supportGestures;
	}

	public void setForbidenScroll(boolean forbidenScroll) {
		this.forbidenScroll = forbidenScroll;
	}

	public void setExpenseOnTouch(boolean expenseOnTouch) {
		this.expenseOnTouch = expenseOnTouch;
	}

	private boolean canScroll() {
		return supportGestures && !forbidenScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When paging is off, no event reaches ViewPager; returning true claims the gesture here,
		// so it does not go on to the parent's onTouchEvent.
		if (!canScroll()) {
			return expenseOnTouch;
		}
		return super.onTouchEvent(ev);
	}
}
