/*
 * Shows a loading screen for a pushed message. It reads the MessageProfile from the pushMessage
 * extra and lets OpenMessageDelegate open it with the injected uniqueId. It finishes itself when
 * the delegate reports the message as opened.
 */
package com.gartetor.message.push;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.messagecenter.MessageProfile;
import com.gartetor.messagecenter.OpenMessageDelegate;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.superlib.R;

/**
 * 打开推送来的消息（intent 的 "pushMessage"）：显示加载中，由 OpenMessageDelegate 取消息正文并打开对应的界面，
 * 之后关闭自己
 */
public class LoadingMessageBodyDlg extends DefaultActivity {

	@Inject
	@Named("uniqueId")
	public String uniqueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MessageProfile msg = (MessageProfile) getIntent().getSerializableExtra("pushMessage");
		// Without a message there is nothing to open, so the activity closes before any layout is
		// set.
		if (msg == null) {
			finish();
			return;
		}
		setContentView(R.layout.wait_circle_bar_with_text);
		((TextView) findViewById(R.id.tvLoading)).setText(R.string.loading);

		OpenMessageDelegate delegate = new OpenMessageDelegate(this);
		delegate.setUniqueId(uniqueId);
		delegate.setOpenMessageListener(new OpenMessageDelegate.OpenMessageListener() {
			@Override
			public void onMessageOpend() {
				// Finishing only here keeps the loading screen up until the delegate has opened
				// the message.
				finish();
			}
		});
		delegate.openMessage(msg);
	}
}
