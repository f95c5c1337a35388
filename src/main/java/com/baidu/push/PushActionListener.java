/*
 * Callback contract for push binding results: success carries three identifiers, failure carries
 * an error number.
 */
package com.baidu.push;

import android.content.Context;

/**
 * 使用此监听需要设置
 */
public interface PushActionListener {
	
	void onBindSuccess(Context context, String appid, String channelid, String userid);
	
	void onBindFaild(Context context, int errno);

}
