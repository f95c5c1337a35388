/*
 * Lazily created singleton that starts and stops the Baidu push service and passes bind results to
 * one optional listener. bind hands PushManager.startWork the application context and the value
 * found under api_key. The bindSuccess overloads either parse a JSON response or take the
 * identifiers directly. Both overloads, and bindError, forward to whatever listener
 * setPushActionListener installed. If no listener is set, every result is dropped.
 */
package com.baidu.push;

import android.content.Context;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送的manager
 *
 */
public class PushMessageManager {
	/**
	 * Only one listener is held; setting another replaces it, and null silences all bind
	 * callbacks.
	 */
	private PushActionListener pushActionListener;
	
	private PushMessageManager() {
	}
	
	private static PushMessageManager pushMessageManager;
	
	/**
	 * The method is synchronized, so concurrent first calls still create just one instance.
	 */
	public static synchronized PushMessageManager getIntstance() {
		if (null == pushMessageManager) {
			pushMessageManager = new PushMessageManager();
		}
		return pushMessageManager;
	}
	
	/**
	 * 启动推送,绑定百度消息推送
	 * @param context
	 */
	public void bind(Context context) {
		// The key is looked up under the name api_key, and the application context, not the
		// caller's context, is passed to startWork.
		PushManager.startWork(context.getApplicationContext(), 0,
				Utils.getMetaValue(context, "api_key"));
	}
	
	/**
	 * 解绑消息推送
	 * @param context
	 */
	public void unbind(Context context) {
		PushManager.stopWork(context);
	}
	
	/**
	 * 绑定成功
	 * @param context
	 */
	public void bindSuccess(Context context, String content) {
		//解析Json
		String appid = "";
		String channelid = "";
		String userid = "";
		// The code expects {"response_params":{"appid","channel_id","user_id"}}. If parsing fails
		// partway, any field read before the failure keeps its value and the rest stay empty, yet
		// the listener is still told of success. Example: a missing user_id gives appid and
		// channel_id filled and userid "".
		try {
			JSONObject jsonContent = new JSONObject(content);
			JSONObject params = jsonContent.getJSONObject("response_params");
			appid = params.getString("appid");
			channelid = params.getString("channel_id");
			userid = params.getString("user_id");
		} catch (JSONException e) {
			Log.e("PushDemoActivity", "Parse bind json infos error: " + e);
		}
		
		if (null != pushActionListener) {
			pushActionListener.onBindSuccess(context, appid, channelid, userid);
		}
		
	}
	
	public void bindSuccess(Context context, String appid, String channelid, String userid) {
		if (null != pushActionListener) {
			pushActionListener.onBindSuccess(context, appid, channelid, userid);
		}
	}
	
	public void bindError(Context context, int errorCode) {
		// Code 30607 only adds a debug log; every code, this one included, is still forwarded to
		// the listener.
		if (errorCode == 30607) {
			Log.d("Bind Fail", "update channel token-----!");
		}
		if (null != pushActionListener) {
			pushActionListener.onBindFaild(context, errorCode);
		}
	}
	
	/**
	 * 获取 PushMessageManager 的 pushActionListener
	 * @return
	 */
	public PushActionListener getPushActionListener() {
		return pushActionListener;
	}
	
	/**
	 * 设置 PushMessageManager 的 pushActionListener
	 * @param pushActionListener
	 */
	public void setPushActionListener(PushActionListener pushActionListener) {
		this.pushActionListener = pushActionListener;
	}
}
