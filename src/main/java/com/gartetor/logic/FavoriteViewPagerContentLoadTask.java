/*
 * Publishes every favorite starting from the first, whatever pageNo is, while the page info still
 * follows pageNo.
 */
package com.gartetor.logic;

import android.content.Context;

/**
 * 收藏的翻页阅读：从第一条起读取全部收藏（最新的在前）供ViewPager逐篇显示，
 * 使ViewPager的位置与收藏列表中的位置一致；分页信息与FavoriteLoadTask相同
 */
public class FavoriteViewPagerContentLoadTask extends FavoriteLoadTask {

	public FavoriteViewPagerContentLoadTask(Context context) {
		super(context);
	}

	@Override
	protected int getStartIndex() {
		return 0;
	}
}
