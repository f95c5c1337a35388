/*
 * Reads the system brightness setting through an instance made by Builder. It changes only the
 * given activity's window brightness through a static method, leaving the system setting as it is.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度：读取系统亮度，设置当前窗口亮度
 */
public class ScreenBrightnessTool {

	private static final int DEFAULT_BRIGHTNESS = 255;

	private final Context context;

	private ScreenBrightnessTool(Context context) {
		this.context = context;
	}

	public static ScreenBrightnessTool Builder(Context context) {
		return new ScreenBrightnessTool(context);
	}

	/** 系统亮度 0~255 */
	public int getSystemBrightness() {
		try {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			// A missing setting reads as 255, the top of the range.
			return DEFAULT_BRIGHTNESS;
		}
	}

	/** 按百分比（0~1）设置当前窗口的亮度 */
	public static void brightnessPreviewFromPercent(Activity activity, float percent) {
		if (activity == null) {
			return;
		}
		// Clamps to 0.01..1: 1.5 becomes 1, and 0 or any negative becomes 0.01, so the window
		// never gets a negative value.
		float value = Math.max(0.01f, Math.min(1f, percent));
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = value;
		// The edited attributes take effect only once set back on the window.
		activity.getWindow().setAttributes(lp);
	}
}
