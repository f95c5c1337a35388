/* Stand-in for the SlidingMenu library's SlidingMenu (the real library can't be had here): only what this app calls.
 * A plain ViewGroup; the app only switches whether a touch on the content may open the menu. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private int touchModeAbove = TOUCHMODE_MARGIN;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}
}
