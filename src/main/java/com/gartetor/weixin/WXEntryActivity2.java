/*
 * Receives callbacks from the WeChat SDK and turns them into actions inside this app. onCreate and
 * onNewIntent pass each incoming intent to the shared WxClientApi instance. Its API then calls
 * onReq for requests coming from WeChat, or onResp for the outcome of a share this app sent. Every
 * handled path ends by finishing the activity.
 */
package com.gartetor.weixin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.elnoren.share.Constants;
import com.gartetor.util.ToastManager;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity2 extends Activity implements IWXAPIEventHandler {

	private static final String tag = WXEntryActivity2.class.getClass().getSimpleName().toString();
	private static final int THUMB_SIZE = 150;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	private WxClientApi mClientApi = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClientApi = WxClientApi.getInstance(this);
		mClientApi.getApi().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent matters because goToGetMsg copies extras from getIntent(),
		// which would otherwise still return the first launch intent.
		setIntent(intent);
		mClientApi.getApi().handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // 微信向第三方应用请求消息
			goToGetMsg();
			break;
		case 4: // 微信请求第三方应用展示消息
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System
				.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ToastManager.showTextToast(this, "分享成功");
			break;
		// A user cancel shows no toast, while any code other than OK or cancel counts as a
		// failure.
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			break;
		default:
			ToastManager.showTextToast(this, "分享失败");
			break;
		}
		finish();
	}

	private void goToGetMsg() {
		Intent goIntent = new Intent(Constants.WxAction.WxToolBarCallBackAction);
		// Copies every extra of the intent WeChat delivered, so the receiving screen gets the
		// request data.
		goIntent.putExtras(getIntent());
		startActivity(goIntent);
		finish();
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		Uri uri = Uri.parse(obj.extInfo);
		toMainActivity(uri);
		finish();
	}

	private void toMainActivity(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Restricting the VIEW intent to this app's own package keeps the URI from resolving to
		// other apps.
		intent.setPackage(getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}
}
