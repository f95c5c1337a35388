/*
 * Holds the Bundle key under which channel lists pass the channel object.
 */
package com.gartetor.ui.contentcenter;

/**
 * 频道列表的共用约定：消息数据(Bundle)中频道对象的键
 */
public class ChannelAdapter {

	public static final String CHANNEL = "channel";
}
