package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of the settings and transfer screens: a two-state toggle
 * (a CompoundButton) reporting through CompoundButton.OnCheckedChangeListener.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
