/*
 * Tells whether a string, once trimmed, is an http or https URL whose parsed host is non-empty;
 * null gives false.
 */
package com.gartetor.util;

import java.net.URI;

public class StringHelper {

	/** True for an absolute http(s) URL with a host. */
	public static boolean isValidateUrl(String url) {
		if (url == null) {
			return false;
		}
		url = url.trim();
		String lower = url.toLowerCase();
		if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
			return false;
		}
		try {
			// URI.create throws IllegalArgumentException on bad syntax, which the catch turns into
			// false.
			String host = URI.create(NetUtil.encodeUrl(url)).getHost();
			return host != null && host.length() > 0;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
