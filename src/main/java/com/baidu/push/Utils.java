/*
 * Reads a string meta-data entry of this app's own application element, giving null when the
 * context, key, meta-data bundle or entry is missing.
 */
package com.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 百度推送的工具方法
 */
public class Utils {

	/** 读取 AndroidManifest 中 application 的 meta-data（如 api_key），没有时为 null */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// Bundle.getString gives null when the value is not a string, so a numeric-looking
			// entry stored as a number also comes back null.
			return metaData == null ? null : metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
