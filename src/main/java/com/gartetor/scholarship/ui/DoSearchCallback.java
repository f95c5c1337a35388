package com.gartetor.scholarship.ui;

/**
 * 搜索入口：历史记录等子界面通过它让所在的 Activity 用给定关键字搜索
 */
public interface DoSearchCallback {
	void doSearch(String keyword);
}
