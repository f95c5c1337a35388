/*
 * Maps a server's resource type string to one of the int constants below, or to UNKNOWN when it
 * cannot be matched.
 */
package com.gartetor.document;

/**
 * 资源类型：服务器给出的类型串转换为程序中使用的resourceType
 */
public class RssSubscriptionType {
	public static final int NEWSPAPER = 2;
	public static final int VIDEO = 3;
	public static final int AUDIO = 4;
	public static final int RSS = 5;
	public static final int WEB_APP = 10;
	public static final int APP_CATA = 15;
	public static final int UNKNOWN = -1;

	/**
	 * @param resType 数字串(如"5")或类型名(如"rss")
	 * @return resourceType，无法识别时为-1
	 */
	public static int getType(String resType) {
		if (resType == null) {
			return UNKNOWN;
		}
		// Trimming and lower-casing first lets " RSS " match "rss".
		String type = resType.trim().toLowerCase();
		if (type.length() == 0) {
			return UNKNOWN;
		}
		try {
			// A numeric string is returned as parsed and is not checked against the constants, so
			// "7" gives 7 and "-1" gives UNKNOWN.
			return Integer.parseInt(type);
		} catch (NumberFormatException e) {
			// 不是数字，按名称识别
		}
		if (type.equals("rss")) {
			return RSS;
		} else if (type.equals("newspaper") || type.equals("np")) {
			return NEWSPAPER;
		} else if (type.equals("video")) {
			return VIDEO;
		} else if (type.equals("audio")) {
			return AUDIO;
		} else if (type.equals("webapp")) {
			return WEB_APP;
		} else if (type.equals("app")) {
			return APP_CATA;
		}
		return UNKNOWN;
	}
}
