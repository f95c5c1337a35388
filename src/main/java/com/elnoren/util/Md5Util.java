package com.elnoren.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	private static byte[] md5(String str) {
		try {
			return MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Full 32-char lower-case hex MD5 of str. */
	public static String strToMd5_32(String str) {
		StringBuilder sb = new StringBuilder();
		for (byte b : md5(str)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 16-char MD5 of str (the middle of the 32-char form). */
	public static String strToMd5(String str) {
		return strToMd5_32(str).substring(8, 24);
	}

	/** Non-negative numeric id made from the MD5 of the given urls. */
	public static int buildSsidByUrl(String... urls) {
		StringBuilder sb = new StringBuilder();
		for (String url : urls) {
			sb.append(url);
		}
		byte[] d = md5(sb.toString());
		int id = ((d[0] & 0xff) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
		return id & 0x7fffffff;
	}
}
