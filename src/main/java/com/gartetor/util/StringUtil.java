/*
 * Null-tolerant string helpers: blank checks, int parsing that falls back to 0, formatting, and
 * joining and splitting on a literal separator.
 */
package com.gartetor.util;

import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isEmpty(CharSequence str) {
		// Whitespace-only text also counts as empty, e.g. "  " gives true.
		return str == null || str.toString().trim().length() == 0;
	}

	public static int parseInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String format(String format, Object... args) {
		return String.format(format, args);
	}

	public static String join(String[] items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}

	public static String[] split(String str, String separator) {
		// The separator is quoted so it is matched literally, and limit -1 keeps trailing empty
		// items: "a,,b," gives four items.
		return str.split(Pattern.quote(separator), -1);
	}
}
