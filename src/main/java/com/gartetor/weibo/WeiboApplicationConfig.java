/*
 * Static holder for app-wide weibo sharing settings; its one field stays empty until something
 * assigns it.
 */
package com.gartetor.weibo;

public class WeiboApplicationConfig {
	/**
	 * 分享时附带的应用下载地址，由应用启动时设置
	 */
	public static String APP_DOWNLOAD_URL = "";
}
