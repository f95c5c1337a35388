/*
 * Supplies RSS channel pages to the shared channel-page flow. The parser fills the list and its
 * return value is taken as the total page count, while count is the number of channels on this
 * page only.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.util.JsonParser;

import java.util.List;

/**
 * 内容中心：从网络读取一个分类下一页RSS频道（execute(url)），标出当前用户已订阅的频道，逐个回调，结果为分页信息
 */
public class ContentCenterChannelsLoadTask extends ChannelPageLoadTask {

	public ContentCenterChannelsLoadTask(Context context) {
		super(context);
	}

	@Override
	protected RssPageInfo loadPage(String url, List<RssChannelInfo> channels) {
		RssPageInfo pageInfo = new RssPageInfo();
		pageInfo.setTotalPage(JsonParser.getRssChannelList(url, channels));
		pageInfo.setCount(channels.size());
		return pageInfo;
	}
}
