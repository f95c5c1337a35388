package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A layout that tells its listener when it is laid out and when its size changes (as when the
 * soft keyboard opens or closes).
 */
public class ResizeLayout extends LinearLayout {

	public interface OnSizeChangedListener {
		void onLayout();

		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangedListener listener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (listener != null) {
			listener.onLayout();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
