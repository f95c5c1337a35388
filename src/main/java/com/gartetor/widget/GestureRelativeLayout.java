package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that hands every touch event passing through it to a GestureDetector
 * (e.g. fling right to close the screen), while its children still get the events.
 */
public class GestureRelativeLayout extends RelativeLayout {

	private GestureDetector gestureDetector;

	public GestureRelativeLayout(Context context) {
		super(context);
	}

	public GestureRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Null stops the forwarding, and the detector can be swapped at any time.
	 */
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			// The detector's result is ignored, so every event still goes on to the children.
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * With a detector set, super.onTouchEvent is never called, so click and long-click listeners
	 * on this layout itself don't fire.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// keep receiving the gesture when no child takes the touch
		return gestureDetector != null || super.onTouchEvent(event);
	}
}
