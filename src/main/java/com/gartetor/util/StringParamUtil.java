/*
 * Parses text of the form ClassName [k1__v1, k2__v2]: getUsefull keeps what lies between the
 * outermost brackets, and getMap splits that into a key–value map.
 */
package com.gartetor.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 解析 "ClassName [key1__value1, key2__value2]" 形式的字符串（各document的toString/分享文字）。
 */
public class StringParamUtil {

	/**
	 * 取出方括号中的内容，没有方括号时原样返回
	 */
	public static String getUsefull(String str) {
		if (str == null) {
			return null;
		}
		int start = str.indexOf('[');
		int end = str.lastIndexOf(']');
		if (start >= 0 && end > start) {
			return str.substring(start + 1, end);
		}
		return str;
	}

	/**
	 * 把 "k1__v1, k2__v2" 解析为Map。只在其后紧跟"键+键值分隔符"的位置切分，值里可以含有分隔符；值为"null"的项忽略。
	 */
	public static Map<String, String> getMap(String str, String separator, String keyValueSeparator) {
		Map<String, String> map = new HashMap<String, String>();
		if (str == null || str.length() == 0) {
			return map;
		}
		// The lookahead splits only where the separator is followed by word characters and the
		// key–value separator, so with ", " and "__" the text "a__x, y, b__z" gives a = "x, y" and
		// b = "z".
		String regex = Pattern.quote(separator) + "(?=\\w+?" + Pattern.quote(keyValueSeparator) + ")";
		for (String pair : str.split(regex)) {
			int index = pair.indexOf(keyValueSeparator);
			if (index <= 0) {
				continue;
			}
			String key = pair.substring(0, index).trim();
			String value = pair.substring(index + keyValueSeparator.length());
			if (!"null".equals(value)) {
				map.put(key, value);
			}
		}
		return map;
	}
}
