/*
 * Global mutable push settings: the activity that opens pushed content, and an on/off switch.
 */
package com.baidu.push;

public class PushConfig {
	/**
	 * 推送内容打开的activity
	 */
	public static String APP_MAIN_ACTIVITY = "";
	
	/**
	 *push配置是否打开
	 */
	public static boolean OPEN_PUSH = true;
}
