package com.gartetor.fragment.bestbeautiful;

/**
 * 最美图书馆各页之间的通知
 */
public interface BestBeautifulLibsNotifyCallback {

	/** 发布成功后刷新“我的作品” */
	void publishSuccess2RefreshMyBestLibs();

	/** “我的作品”为空时点击，切换到发布页 */
	void noInfoSwitchToPublish();

	/** 排行榜第 position 位（从 0 起）的作品有变化，刷新排行榜 */
	void reFreshRanking(int position);
}
