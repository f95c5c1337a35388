/* Stand-in for the old WeChat SDK's IWXAPIEventHandler (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
