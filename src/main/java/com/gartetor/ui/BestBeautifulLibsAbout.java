/*
 * Shows the details of a library event. On creation it fetches a description map on a background
 * thread and posts the outcome to a main-thread Handler, which fills the text views and WebView
 * and starts a cover image download. It also binds to LoginService. The action button closes the
 * activity with isAction set to true only when the binder is connected and reports that no login
 * is needed. Every exit goes through finish(), which returns the flag to the caller.
 */
package com.gartetor.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.L;
import com.gartetor.WebInterfaces;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.school.LoginService;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.util.HashMap;

public class BestBeautifulLibsAbout extends DefaultActivity implements
		View.OnClickListener {
	/**
	 * These are the message codes that the fetch thread posts to handler, and DATA_FAIL works out
	 * to 2.
	 */
	private static final int DATA_OK = 1;
	private static final int DATA_FAIL = DATA_OK + 1;
	/**
	 * This value is passed to setResult as the result code, so the caller receives 2457 as
	 * resultCode in onActivityResult.
	 */
	public static final int REQUSETCODE = 2457;
	public static final String ISACTION = "isAction";
	private TextView tvTitle = null;
	private ImageView ivDone = null;
	private Button btnAction = null;
	private LinearLayout llContent = null;
	private TextView tvTip = null;
	private FrameLayout loadStateContainer = null;
	private View pbWait = null;

	private ImageView ivActivity = null;
	private TextView tvStartDate = null;
	private TextView tvEndDate = null;
	private TextView tvRule = null;
	private TextView tvReward = null;
	private WebView wvContent = null;
	private LoginService.LoginServiceBinder loginServiceBinder;
	private LoginServiceConnection loginServiceConn;
	/**
	 * This flag is sent back by finish(). It stays false unless the action button succeeds, and
	 * the done button sets it back to false.
	 */
	private boolean isAction = false;
	/**
	 * JsonParser fills this map on the fetch thread, and the main thread reads it after DATA_OK
	 * using the keys image, des, reward, startTime and endTime.
	 */
	HashMap<String, StringBuffer> aboutInfo = null;
	ImageCache imageCache = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_most_beautiful_library_about);
		imageCache = ImageCache.getInstance();
		findViews();
		setListeners();
		getAboutInfo();
		loginServiceConn = new LoginServiceConnection();
		// With flags 0 the service is not auto-created, so loginServiceBinder is set only once
		// LoginService is running.
		bindService(new Intent(this, LoginService.class), loginServiceConn, 0);

	}

	private void getAboutInfo() {
		aboutInfo = new HashMap<String, StringBuffer>();
		Thread aboutThread = new Thread() {
			public void run() {
				int parseResult = JsonParser.getBestLibrariesAboutnfo(
						WebInterfaces.BESTLIBS_ACTIVITY_DESCRIBE, aboutInfo);
				// A result of 0 posts DATA_FAIL and 1 posts DATA_OK. Any other value posts
				// nothing, so the wait view stays visible.
				if (parseResult == 0) {
					handler.obtainMessage(DATA_FAIL).sendToTarget();
				} else if (parseResult == 1) {
					handler.obtainMessage(DATA_OK).sendToTarget();
				}
			}

		};

		// Without a network the thread never starts and handler never runs. The content becomes
		// INVISIBLE, keeping its layout space, while the tip shows the no-network text.
		if (NetUtil.checkNetwork(this)) {
			llContent.setVisibility(View.GONE);
			tvTip.setVisibility(View.GONE);
			aboutThread.start();
		} else {
			llContent.setVisibility(View.INVISIBLE);
			tvTip.setText(this.getString(R.string.message_no_network));

		}
	}

	private void downloadCover() {
		final String url = aboutInfo.get("image").toString();
		if (!StringUtil.isEmpty(url)) {
			// The local path is derived from the URL, so the listener can read back the bitmap
			// that the task saves there.
			final String imagePath = PathUtil.getImageLocalPath(url);
			WebImgDownlaodTask task = new WebImgDownlaodTask(this);
			task.setFromResource(true);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object object) {
					// The listener ignores the task's result object and reloads the bitmap from
					// the cache path. A null bitmap leaves the image view unchanged.
					Bitmap cacheBmp = imageCache.getLocalImgByPath(imagePath);
					
					if (cacheBmp != null) {
						BestBeautifulLibsAbout.this.ivActivity
								.setImageBitmap(cacheBmp);
					}

				}

			});
			task.execute(url, imagePath);
		}
	}

	/**
	 * This Handler is created with the no-argument constructor during activity construction, so it
	 * uses the main looper and handleMessage runs on the UI thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			// Both outcomes hide the wait view, and the content visibility is then set according
			// to the outcome.
			pbWait.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
			if (what == DATA_FAIL) {
				llContent.setVisibility(View.GONE);
				tvTip.setText("加载失败");
			} else if (what == DATA_OK) {
				llContent.setVisibility(View.VISIBLE);
				L.e(aboutInfo.toString());
				downloadCover();
				String rule = aboutInfo.get("des").toString();
				String reward = aboutInfo.get("reward").toString();
				String startTime = aboutInfo.get("startTime").toString();
				String endTime = aboutInfo.get("endTime").toString();
				tvRule.setText(rule);
				tvReward.setText(reward);
				tvStartDate.setText(startTime);
				tvEndDate.setText(endTime);
				// The des text is rendered as HTML with external storage as the base URL, so
				// relative references resolve against files there. The same text also appears
				// unrendered in tvRule.
				wvContent.loadDataWithBaseURL("file://"

				+ Environment.getExternalStorageDirectory().getAbsolutePath(),
						rule, "text/html", "utf-8", null);
			}

		}

	};

	private void findViews() {
		llContent = (LinearLayout) view(R.id.aboutContent);
		tvTip = (TextView) view(R.id.tvTip);
		loadStateContainer = (FrameLayout) view(R.id.loadStateContainer);
		btnAction = (Button) view(R.id.btnAction);
		tvTitle = (TextView) view(R.id.tvTitle);
		ivDone = (ImageView) view(R.id.btnDone);
		tvEndDate = (TextView) view(R.id.tvEndDate);
		tvStartDate = (TextView) view(R.id.tvStartDate);
		tvRule = (TextView) view(R.id.tvRule);
		tvReward = (TextView) view(R.id.tvreward);
		wvContent = (WebView) view(R.id.wvContent);
		ivActivity = (ImageView) view(R.id.ivActivity);
		tvTip = (TextView) view(R.id.tvTip);
		pbWait = view(R.id.pbWait);
	}

	private void setListeners() {
		tvTitle.setText("活动详情");
		btnAction.setOnClickListener(this);
		ivDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			isAction = false;
			this.finish();
			break;
		case R.id.btnAction:
			// A tap before the service connects does nothing, and the activity also stays open
			// when checkNeedLogin returns true.
			if (loginServiceBinder != null) {
				if (!loginServiceBinder.checkNeedLogin(BestBeautifulLibsAbout.this)) {
					isAction = true;
					this.finish();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		Intent chooseIntent = new Intent();
		chooseIntent.putExtra(ISACTION, isAction);
		setResult(REQUSETCODE, chooseIntent);
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
	}

	@Override
	protected void onDestroy() {
		// This undoes the bind from onCreate using the same connection object.
		unbindService(loginServiceConn);
		super.onDestroy();
	}

	class LoginServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			loginServiceBinder = (LoginService.LoginServiceBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

	}
}
