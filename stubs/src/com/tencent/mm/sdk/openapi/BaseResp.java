/* Stand-in for the old WeChat SDK's BaseResp (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
}
