package com.gartetor.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.L;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;

import java.io.File;

/**
 * Started after a login: fetches the signed-in reader's head pictures (the big one and the
 * thumbnail whose addresses the login saved) into their local files when they are not there
 * yet, then stops.
 */
public class CoverService extends Service {

	public static final String ACTION = CoverService.class.getName();
	private static final String TAG = CoverService.class.getSimpleName();

	private Thread worker;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (worker == null || !worker.isAlive()) {
			worker = new Thread() {
				@Override
				public void run() {
					fetch(SaveLoginInfo.getAvatarUrl(CoverService.this),
							SaveLoginInfo.getAvatarPathUTF8Encode(CoverService.this));
					fetch(SaveLoginInfo.getMiniAvatarUrl(CoverService.this),
							SaveLoginInfo.getMiniAvatarPathUTF8Encode(CoverService.this));
					stopSelf(startId);
				}
			};
			worker.start();
		}
		return START_NOT_STICKY;
	}

	private void fetch(String url, String path) {
		if (StringUtil.isEmpty(url) || !url.startsWith("http") || new File(path).exists()) {
			return;
		}
		boolean saved = NetUtil.downloadCover(url, path);
		L.i(TAG, "head picture " + url + (saved ? " saved to " + path : " not fetched"));
	}
}
