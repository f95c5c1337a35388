/*
 * Audio screen of the content centre: it runs the video screen's categories and flow unchanged and
 * adds an audio upload button. An upload tap checks login through a bound LoginService, then opens
 * FileUploadActivity with the audio upload type.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.elnoren.upload.entity.UploadFileInfo;
import com.gartetor.school.LoginService;
import com.gartetor.upload.FileUploadActivity;
import com.superlib.R;

/**
 * 有声读物点播：内容中心的音频分类和频道（extra "cata" 的 resourceType 为 4），
 * 与影视点播同一界面和流程；标题栏的上传按钮在登录后打开音频上传
 */
public class ContentCenterAudioActivity extends ContentCenterVideoActivity {

	private LoginService.LoginServiceBinder loginServiceBinder;

	private final ServiceConnection loginServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder stays null until the service connects; until then an upload tap does
			// nothing.
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View btnAudioUpload = findViewById(R.id.btnaudioUpload);
		btnAudioUpload.setVisibility(View.VISIBLE);
		btnAudioUpload.setOnClickListener(this);
		// Flag 0 binds without creating the service, so the binder arrives only while LoginService
		// is running.
		bindService(new Intent(this, LoginService.class), loginServiceConn, 0);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any other view keep the parent's handling.
		if (v.getId() != R.id.btnaudioUpload) {
			super.onClick(v);
		} else if (loginServiceBinder != null && !loginServiceBinder.checkNeedLogin(this)) {
			Intent intent = new Intent(this, FileUploadActivity.class);
			intent.putExtra("uploadType", UploadFileInfo.audioType);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	protected void onDestroy() {
		// This unbinds to match the bind in onCreate, before the parent's teardown.
		unbindService(loginServiceConn);
		super.onDestroy();
	}
}
