/*
 * A RadioButton that drops its standard mark and draws one drawable centred over its content,
 * following the button's drawable state.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A radio button whose mark is one drawable drawn in its centre (the theme colour choices of the
 * settings screen); the drawable follows the checked state.
 */
public class RadioButtonCenter extends RadioButton {

	private Drawable centerDrawable;

	public RadioButtonCenter(Context context) {
		super(context);
	}

	public RadioButtonCenter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioButtonCenter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCenterDrawable(Drawable drawable) {
		if (centerDrawable != null) {
			centerDrawable.setCallback(null);
		}
		centerDrawable = drawable;
		if (drawable != null) {
			// The callback together with verifyDrawable lets the drawable ask this view to redraw;
			// the old drawable is detached first so it no longer can.
			drawable.setCallback(this);
			drawable.setState(getDrawableState());
		}
		// Removing the button drawable leaves the centre drawable as the only mark.
		setButtonDrawable(null);
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (centerDrawable != null) {
			centerDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == centerDrawable || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (centerDrawable != null) {
			int w = centerDrawable.getIntrinsicWidth();
			int h = centerDrawable.getIntrinsicHeight();
			// A drawable with no intrinsic size fills the whole view; otherwise it is centred, so
			// 40x40 in an 80x60 view sits at left 20, top 10.
			if (w <= 0 || h <= 0) {
				w = getWidth();
				h = getHeight();
			}
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			centerDrawable.setBounds(left, top, left + w, top + h);
			centerDrawable.draw(canvas);
		}
	}
}
