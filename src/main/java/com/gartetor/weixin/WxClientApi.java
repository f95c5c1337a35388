/*
 * Keeps one process-wide wrapper around the WeChat IWXAPI, created from the application context
 * rather than the caller's context. Every getInstance call registers the app ID again before
 * returning the wrapper. The two send methods wrap either an app-extension object or a web page in
 * a WXMediaMessage. They put it in a SendMessageToWX.Req with a time-based transaction tag,
 * choosing the timeline scene when isShareFriends is true and the chat session scene otherwise.
 * WXEntryActivity2 uses the same instance to receive the replies.
 */
package com.gartetor.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.elnoren.share.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WxClientApi {

	private static WxClientApi mInstance = null;
	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	private IWXAPI api;
	private Context mContext;

	private WxClientApi(Context mcContext) {
		mContext = mcContext;
		api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID_WEIXIN, false);
	}

	public static synchronized WxClientApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WxClientApi(context.getApplicationContext());
		}
		// Registration is attempted on every call, not only when the instance is first created.
		mInstance.registerApp();
		return mInstance;
	}

	public boolean registerApp() {
		boolean isReg = false;
		if (api != null) {
			isReg = api.registerApp(Constants.APP_ID_WEIXIN);
			Log.d("WxClientApi", "registerApp:" + isReg);
		}
		return isReg;
	}

	/**
	 * Returns true as soon as an API object exists; the outcome of openWXApp itself is not
	 * consulted.
	 */
	public boolean openWXApp() {
		boolean isOpen = false;
		if (api != null) {
			api.openWXApp();
			isOpen = true;
		}
		return isOpen;
	}

	/**
	 * Rebuilds the API lazily if it is null, so the caller gets an object created with the same
	 * app ID as the constructor.
	 */
	public IWXAPI getApi() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID_WEIXIN, false);
		}
		return api;
	}

	public boolean sendAppData(byte[] fileDate, String extinfo, String title,
			Bitmap bitmap, String descrip, boolean isShareFriends) {
		// 初始化一个WXAppExtendObject对象
		WXAppExtendObject appdata = new WXAppExtendObject();
		// This custom scheme prefix is what WXEntryActivity2.goToShowMsg parses back into a URI
		// and opens through a VIEW intent.
		appdata.extInfo = "chaoxingshare://info?" + extinfo;
		appdata.fileData = fileDate;
		// 初始化一个WXMediaMessage对象，并放入WXAppExtendObject对象
		WXMediaMessage msg = new WXMediaMessage();
		// 设置缩略图
		if (bitmap != null) {
			// The thumbnail is optional; without a bitmap the message carries only title,
			// description and the extension object.
			msg.setThumbImage(bitmap);
		}
		msg.title = title;
		msg.description = descrip;
		msg.mediaObject = appdata;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("appdata"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = isShareFriends ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;

		// 调用api接口发送数据到微信
		boolean flag = api.sendReq(req);
		return flag;
	}

	// isShareFriends true--分享到朋友圈 false--进入聊天界面
	public boolean sendWebPage(String url, String title, Bitmap bitmap,
			String descrip, boolean isShareFriends) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = descrip;
		if (bitmap != null) {
			// The thumbnail is converted to bytes by WxUtil only when a bitmap is supplied.
			msg.thumbData = WxUtil.bmpToByteArray(bitmap, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = (isShareFriends) ? SendMessageToWX.Req.WXSceneTimeline :
			SendMessageToWX.Req.WXSceneSession;
		boolean flag = api.sendReq(req);
		return flag;
	}

	/**
	 * Tags a request with its type followed by the current time in milliseconds, e.g. "webpage" at
	 * 12345 ms gives "webpage12345", and a null type gives just "12345". Two requests of the same
	 * type in the same millisecond get the same tag.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System
				.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
