/*
 * Shows a pushed title and message, read from the launching intent's "title" and "message" extras,
 * in a dialog with only an OK button, and closes the activity once that dialog is dismissed.
 */
package com.gartetor.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elnoren.core.DefaultActivity;

/**
 * 显示一条推送通知(标题和内容)的对话框页面
 */
public class PushNotificationActivity extends DefaultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		String message = getIntent().getStringExtra("message");

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
		// Any dismissal, including the OK button whose click listener is null, runs this, so the
		// activity does not stay open behind a closed dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
	}
}
