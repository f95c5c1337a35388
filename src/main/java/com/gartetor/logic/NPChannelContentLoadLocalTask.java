/*
 * Reuses the cached-page loading unchanged and only tags each converted item with resource type 2.
 */
package com.gartetor.logic;

import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssSiteInfo;

/**
 * 从本地数据库读取报纸频道的一页缓存新闻（报纸资源类型为2）
 */
public class NPChannelContentLoadLocalTask extends ChannelContentLoadLocalTask {

	@Override
	protected RssChannelItemInfo toItem(RssSiteInfo site) {
		RssChannelItemInfo item = super.toItem(site);
		item.setResourceType(2);
		return item;
	}
}
