/* Stand-in for the old WeChat SDK's WXAPIFactory (the real SDK can't be had here): only what this app calls.
 * The api it makes: registerApp() always succeeds; sendReq() returns false when WeChat (package com.tencent.mm) is
 * not installed, as the SDK does; else WeChat takes the message (kept in SENT, last one at the end) and answers as it
 * does after a share: it starts the app's *.wxapi.WXEntryActivity with the response "wx_err_code" ERR_OK;
 * openWXApp() starts WeChat's launcher activity if WeChat is installed; handleIntent() hands the request or response
 * carried by the intent's extras to the app's handler:
 *   "wx_err_code" (int)                      -> onResp(BaseResp with that errCode)
 *   "wx_req_type" (int), "wx_ext_info" (String) -> onReq(type 4: ShowMessageFromWX.Req whose message holds a
 *                                               WXAppExtendObject with that extInfo; other types: a BaseReq of that type) */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {

	private static final String WX_PACKAGE = "com.tencent.mm";

	/** The requests the stand-in WeChat has taken, in order. */
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id != null ? id : appId;
				return true;
			}

			@Override
			public boolean openWXApp() {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(WX_PACKAGE);
				if (launch == null) {
					return false;
				}
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registeredAppId == null || req == null) {
					return false;
				}
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					SENT.add(req);
					for (ActivityInfo activity : context.getPackageManager().getPackageInfo(context.getPackageName(),
							PackageManager.GET_ACTIVITIES).activities) {
						if (activity.name.endsWith(".wxapi.WXEntryActivity")) {
							Intent answer = new Intent().setClassName(context, activity.name);
							answer.putExtra("wx_err_code", BaseResp.ErrCode.ERR_OK);
							context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					}
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null) {
					return false;
				}
				if (intent.hasExtra("wx_err_code")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("wx_err_code", 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra("wx_req_type")) {
					final int type = intent.getIntExtra("wx_req_type", 0);
					BaseReq req;
					if (type == 4) {
						WXAppExtendObject obj = new WXAppExtendObject();
						obj.extInfo = intent.getStringExtra("wx_ext_info");
						ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
						show.message = new WXMediaMessage(obj);
						req = show;
					} else {
						req = new BaseReq() {
							@Override
							public int getType() {
								return type;
							}
						};
					}
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
