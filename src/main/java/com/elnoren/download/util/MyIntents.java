/*
 * Holds the broadcast action name sent when a cover download finishes.
 */
package com.elnoren.download.util;

public class MyIntents {
	/** 封面下载完成的广播，extra "id" 为任务id */
	public static final String ACTION_COVER_FINISHED = "com.elnoren.download.ACTION_COVER_FINISHED";
}
