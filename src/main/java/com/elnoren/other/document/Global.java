package com.elnoren.other.document;

/**
 * Process-wide mutable statics. Fields start at zero or empty until assigned.
 */
public class Global {
	public static int localVersion = 0; // 本地应用版本
	public static int serverVersion = 0; // 最新应用版本
	public static String appName = ""; // 应用名称
	public static String apkName = ""; // 应用包名称
	public static String localVerName = ""; //本地版本名称
	public static String verName = ""; //服务器版本名称
	public static String updateInfo = ""; // 更新信息
	public static String downloadUrl = ""; // 下载地址

	/**
	 * Update checking starts enabled (1).
	 */
	public static int checkUpdate = 1; // 检测升级使能标志
}
