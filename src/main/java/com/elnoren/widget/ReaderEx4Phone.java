/*
 * Copies the intent that started this activity and retargets the copy by action to a handler
 * inside this app's own package. The activity then finishes whether or not a handler was found; a
 * missing handler is only logged.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.other.util.ConstantModule;

/**
 * 手机上打开本地文件（如在线下载的 PDF）的阅读入口：把收到的 Intent（数据为 file:// 地址，
 * extras 如 title、deleteAfterRead）原样交给应用的阅读器（ConstantModule.ReaderExAction）后关闭。
 */
public class ReaderEx4Phone extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent reader = new Intent(getIntent());
		// Without clearing the component, the copy would still point at this activity.
		reader.setComponent(null);
		reader.setAction(ConstantModule.ReaderExAction);
		reader.setPackage(getPackageName());
		try {
			startActivity(reader);
		} catch (ActivityNotFoundException e) {
			Log.e("ReaderEx4Phone", "no reader for " + ConstantModule.ReaderExAction, e);
		}
		finish();
	}
}
