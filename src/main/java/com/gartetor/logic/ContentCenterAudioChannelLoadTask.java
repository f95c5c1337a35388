/*
 * Adapts the audio-book channel list to the shared channel-page flow. The parser fills audio
 * channel records and the page info, and each record is copied into a channel entry with resource
 * type 4, so subscription marking uses its dxid as the uuid.
 */
package com.gartetor.logic;

import android.content.Context;

import com.elnoren.video.document.AudioChannelInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.util.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容中心：一个有声读物分类下的一页频道（execute(url)），标出已订阅的，逐个回调，结果为分页信息
 */
public class ContentCenterAudioChannelLoadTask extends ChannelPageLoadTask {

	public ContentCenterAudioChannelLoadTask(Context context) {
		super(context);
	}

	@Override
	protected RssPageInfo loadPage(String url, List<RssChannelInfo> channels) {
		List<AudioChannelInfo> infos = new ArrayList<AudioChannelInfo>();
		RssPageInfo pageInfo = JsonParser.getAudioChannelList(url, infos);
		for (AudioChannelInfo info : infos) {
			RssChannelInfo channel = new RssChannelInfo();
			channel.setUuid(info.getDxid());
			channel.setChannel(info.getName());
			channel.setVideoOwner(info.getAuthor());
			// 有声读物的列表没有封面：空地址（频道列表按地址取图，不接受 null）
			channel.setImgUrl("");
			channel.setResourceType(4);
			channels.add(channel);
		}
		return pageInfo;
	}
}
