/* Stand-in for the old WeChat SDK's ShowMessageFromWX (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {

	/** WeChat asks the app to show a message (type 4 in the app's WXEntryActivity2). */
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}
	}
}
