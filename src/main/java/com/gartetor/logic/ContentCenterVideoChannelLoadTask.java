/*
 * Loads one page of a video-category listing and copies each parsed video channel into an
 * RssChannelInfo, so the channel-page flow of ChannelPageLoadTask can handle video channels like
 * any other.
 */
package com.gartetor.logic;

import android.content.Context;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.VideoChannelInfo;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心：一个影视分类下的一页频道（execute(url)），标出已订阅的，逐个回调，结果为分页信息
 */
public class ContentCenterVideoChannelLoadTask extends ChannelPageLoadTask {

	public ContentCenterVideoChannelLoadTask(Context context) {
		super(context);
	}

	/**
	 * Appends to channels in the listing's order and returns the page info JsonParser gives;
	 * nothing is appended when infos stays empty.
	 */
	@Override
	protected RssPageInfo loadPage(String url, List<RssChannelInfo> channels) {
		List<VideoChannelInfo> infos = new ArrayList<VideoChannelInfo>();
		RssPageInfo pageInfo = JsonParser.getVideoChannelList(url, infos);
		for (VideoChannelInfo info : infos) {
			RssChannelInfo channel = new RssChannelInfo();
			channel.setUuid(info.getDxid());
			channel.setChannel(info.getVideoName());
			channel.setImgUrl(info.getCover());
			channel.setVideoOwner(info.getAuthor());
			// Every copied entry gets resource type 3, whatever the listing holds.
			channel.setResourceType(3);
			channels.add(channel);
		}
		return pageInfo;
	}
}
