/*
 * Default bind listener: on success it saves the three identifiers to push preferences and shows a
 * short toast.
 */
package com.baidu.push;

import android.content.Context;
import android.widget.Toast;

public class PushActionListenerImpl implements PushActionListener {
	
	@Override
	public void onBindSuccess(Context context, String appid, String channelid, String userid) {
		// These saved values are what PushSharedPreferences.isBound checks later, so an empty
		// string for any of them reads as not bound.
		PushSharedPreferences.saveData(context, appid, channelid, userid);
		Toast.makeText(context, "Bind success", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBindFaild(Context context, int errno) {
		
	}
}
