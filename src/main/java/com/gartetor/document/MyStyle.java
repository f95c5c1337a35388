/*
 * Maps the current style index to a colour resource id.
 */
package com.gartetor.document;

import com.gartetor.R;

/**
 * 订阅页面的配色风格
 */
public class MyStyle {
	public static final int DEFAULT_STYLE = 0;

	/** 当前风格，是STYLE_COLORS的下标 */
	public static int MY_STYLE = DEFAULT_STYLE;

	/** 与设置页的风格按钮次序一致：蓝、绿、黄、红、紫、粉 */
	private static final int[] STYLE_COLORS = { R.color.blue_style,
			R.color.green_style, R.color.yellow_style, R.color.red_style,
			R.color.purple_style, R.color.pink_style };

	public static int getStylesLenght() {
		return STYLE_COLORS.length;
	}

	public static int getColorResId() {
		// Falls back to the default colour when the index is out of range; with six colours,
		// MY_STYLE 6 or -1 both return STYLE_COLORS[0].
		if (MY_STYLE < 0 || MY_STYLE >= STYLE_COLORS.length) {
			return STYLE_COLORS[DEFAULT_STYLE];
		}
		return STYLE_COLORS[MY_STYLE];
	}
}
