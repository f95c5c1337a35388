/*
 * Reads the display metrics of the context's resources to convert dp and sp to pixels, report the
 * screen size in pixels or dp, and find the status bar height.
 */
package com.gartetor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/sp/px 换算
 */
public class DisplayUtil {

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static float getDensity(Context context) {
		return getDisplayMetrics(context).density;
	}

	public static int dp2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 9 dp at density 1.5 is 13.5,
		// which becomes 14.
		return (int) (dpValue * getDensity(context) + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * getDisplayMetrics(context).scaledDensity + 0.5f);
	}

	public static int getScreenWidthInPx(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getScreenHeightInPx(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	public static int getScreenWidthInDp(Context context) {
		return (int) (getScreenWidthInPx(context) / getDensity(context));
	}

	public static int getScreenHeightInDp(Context context) {
		return (int) (getScreenHeightInPx(context) / getDensity(context));
	}

	/** 状态栏高度（px） */
	public static int getScreenTitleBarHeight(Context context) {
		// Looks up the framework's status_bar_height dimen by name; when it is not found, the
		// result falls back to 25 dp.
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			return context.getResources().getDimensionPixelSize(resId);
		}
		return dp2px(context, 25);
	}
}
