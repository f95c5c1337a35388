/* Stand-in for the XG push SDK's XGIOperateCallback (the real SDK can't be had here): the result of registerPush. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	/** data: the device token (a String) */
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
