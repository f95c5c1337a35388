/*
 * Static settings for the video module: numeric module codes, storage folder paths and intent
 * action strings.
 */
package com.elnoren.video.util;

import android.os.Environment;

public class VideoModuleConfig {
	public static final int MODULE_OPEN_COURSE = 1;
	public static final int MODULE_MICRO_VIDEO = 2;
	public static final int MODULE_VIDEO_SUBSCRIPTION = 3;
	public static final int MODULE_VIDEO_SCHOLARSHIP = 4;
	public static final int MODULE_AUDIO_SUBSCRIPTION = 5;
	public static final int MODULE_VIDEO_WEB_APP = 6;
	public static final int MODULE_AUDIO_WEB_APP = 7;
	
	public static boolean isVisibleAudioBg = false;//判断audio有没有图片
	/**
	 * Resolved once when the class loads. The two folder paths below are built from it at that
	 * moment, so changing sdcardPath later does not change them.
	 */
	public static String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The trailing slash lets a file name be appended directly.
	 */
	public static String videoFolderPath = sdcardPath + "/ssvideo/";
	public static String coverFolderPath = sdcardPath + "/covers/";	
	
	public static String ACTION_PLAY_VIDEO = "com.elnoren.video.action.PLAY_VIDEO";
	public static String ACTION_DOWNLAOD_VIDEO = "com.elnoren.video.action.DOWNLOAD_VIDEO";
	public static String ACTION_PLAY_AUDIO = "com.elnoren.video.action.PLAY_AUDIO";
}
