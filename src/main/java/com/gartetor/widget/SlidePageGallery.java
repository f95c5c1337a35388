/*
 * A Gallery whose fling moves exactly one item, whatever its speed, by turning the fling into a
 * left or right key press.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次快速滑动只翻一页的 Gallery
 */
@SuppressWarnings("deprecation")
public class SlidePageGallery extends Gallery {

	public SlidePageGallery(Context context) {
		super(context);
	}

	public SlidePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidePageGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Without both events the direction is unknown, so the fling is left unhandled.
		if (e1 == null || e2 == null) {
			return false;
		}
		// A finger moving right (e2 x greater than e1 x) acts as DPAD_LEFT, showing the previous
		// item; otherwise DPAD_RIGHT shows the next, so equal x counts as the next.
		onKeyDown(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		return true;
	}
}
