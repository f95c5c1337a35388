/*
 * Holds one varargs check over JSON arrays; calling it with no arrays, or with a null array list,
 * returns true.
 */
package com.gartetor.util;

import org.json.JSONArray;

public class JsonUtil {

	/** 所有数组都为null或长度为0时返回true */
	public static boolean isAllEmpty(JSONArray... arrays) {
		if (arrays == null) {
			return true;
		}
		for (JSONArray array : arrays) {
			if (array != null && array.length() > 0) {
				return false;
			}
		}
		return true;
	}
}
