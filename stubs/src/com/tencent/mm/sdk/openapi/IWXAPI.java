/* Stand-in for the old WeChat SDK's IWXAPI (the real SDK can't be had here): only what this app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean openWXApp();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
