package com.elnoren.download.util;

public class DownloadConfig {
	/** 下载前是否提示流量：0 不提示，1 仅移动网络下提示，3 总是提示 */
	public static int confirmDownloadNetType = 1;
}
