package com.gartetor.util;

/**
 * 数据加载完成的回调（由宿主 Activity 实现）
 */
public interface onDataReadyCallBack {
	void onDataReady();
}
