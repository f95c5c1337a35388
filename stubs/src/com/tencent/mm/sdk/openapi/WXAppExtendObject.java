/* Stand-in for the old WeChat SDK's WXAppExtendObject (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
	public byte[] fileData;
}
