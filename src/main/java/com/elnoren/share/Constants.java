package com.elnoren.share;

/**
 * 分享用到的常量：微信开放平台的应用号，以及微信回调后在应用内转发用的动作。
 */
public class Constants {

	/** 微信开放平台分配给本应用的 AppID（发布时换成登记所得的号） */
	public static final String APP_ID_WEIXIN = "wx0000000000000000";

	public static class WxAction {
		/** 微信向本应用请求消息（WXEntryActivity2 转给 WxDataGetActivity，extras 中带 extInfo） */
		public static final String WxToolBarCallBackAction = "com.superlib.action.WX_TOOLBAR_CALLBACK";
		/** 打开分享的资讯（ShareCallBackRssActivity，extra "id" 为资讯 uuid） */
		public static final String WxGoRssAction = "com.superlib.action.WX_GO_RSS";
	}
}
