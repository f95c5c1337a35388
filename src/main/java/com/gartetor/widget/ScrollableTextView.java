/*
 * A TextView that scrolls its own text by touch and, when a gesture handler is set, posts one
 * empty message as each touch starts and another when it ends or is cancelled.
 */
package com.gartetor.widget;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 内容可上下滚动的TextView；滚动时通知 GestureHandler（1 开始、3 结束），让外层列表暂停滚动
 */
public class ScrollableTextView extends TextView {
	private GestureViewFlipper.GestureHandler gestureHandler;

	public ScrollableTextView(Context context) {
		super(context);
		// Both constructors set the scrolling movement method; without it the text would not
		// scroll by touch.
		setMovementMethod(new ScrollingMovementMethod());
	}

	public ScrollableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(new ScrollingMovementMethod());
	}

	public void setGestureHandler(GestureViewFlipper.GestureHandler gestureHandler) {
		this.gestureHandler = gestureHandler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureHandler != null) {
			// getAction() is compared whole, so a second finger's pointer down or up matches
			// neither branch.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				gestureHandler.sendEmptyMessage(GestureViewFlipper.MSG_SCROLL_START);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				gestureHandler.sendEmptyMessage(GestureViewFlipper.MSG_SCROLL_END);
			}
		}
		// The event still goes to TextView, so the messages only observe the touch and never
		// consume it.
		return super.onTouchEvent(event);
	}
}
