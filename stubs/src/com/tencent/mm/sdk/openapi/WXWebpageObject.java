/* Stand-in for the old WeChat SDK's WXWebpageObject (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
