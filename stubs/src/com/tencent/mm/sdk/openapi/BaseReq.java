/* Stand-in for the old WeChat SDK's BaseReq (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
