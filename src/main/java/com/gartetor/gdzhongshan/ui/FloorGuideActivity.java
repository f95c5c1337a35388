/*
 * Shows a floor guide web page inside a WebAppViewerFragment and, when the near button is tapped,
 * opens LibraryMapActivity at the library's coordinates. The coordinates are fetched once on a
 * background thread, parsed from the first entry of a JSON "corps" array and cached in
 * mOpenMapParams. Results come back to the UI thread as FloorGuideHandler messages, which hide the
 * loading view and then either start the map screen or show a failure toast. Back presses step
 * back through the web history before leaving the activity.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.util.StringUtil;
import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.WebInterfacesZS;
import com.gartetor.gdzhongshan.document.OpenMapParams;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorGuideActivity extends DefaultFragmentActivity{

	
	private Button mBtnBack;
	private Button mBtnNear;
	private WebAppViewerFragment mWebAppViewerFragment;
	private Handler mHandler;
	private View mViewLoading;
	
	/**
	 * Filled by the download thread on the first successful parse; once it is set, later taps
	 * reuse it and skip the network.
	 */
	OpenMapParams mOpenMapParams = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_floor_guide);
		// Created on the main thread, so messages posted from the download thread are handled on
		// the UI thread, where the views may be touched.
		mHandler = new FloorGuideHandler();
		
		WebViewerParams webViewerParams = (WebViewerParams) getIntent().getParcelableExtra("webViewerParams");
		
		// Without this extra no views are bound and no fragment is added, so the buttons get no
		// listeners.
		if(null != webViewerParams){
			initView();
			
			mWebAppViewerFragment = WebAppViewerFragment.newInstance(webViewerParams);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.flWebViewContainer, mWebAppViewerFragment)
					.commit();
		}
	}
	
	private void initView(){
		mBtnBack = (Button) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBtnNear = (Button) findViewById(R.id.btnNear);
		mBtnNear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				openMap();
			}
		});
		mViewLoading = findViewById(R.id.viewLoading);
	}
	
	private void openMap(){
		
			// Cached coordinates go straight to the handler as a success message, with no loading
			// view shown.
			if(mOpenMapParams != null){
				mHandler.obtainMessage(FloorGuideHandler.WHAT_LOAD_COORDINATE_SUCCESS, mOpenMapParams).sendToTarget();
			}else{
				mViewLoading.setVisibility(View.VISIBLE);
			Thread thread = new Thread(new Runnable(){

				@Override
				public void run() {
					String url = WebInterfacesZS.LIBRARY_COORDINATE;
					String result = NetUtil.getString(url);
					// An empty response counts as a failure.
					if(StringUtil.isEmpty(result)){
						mHandler.sendEmptyMessage(FloorGuideHandler.WHAT_LOAD_COORDINATE_FAILED);
					}else{
						try {
							JSONObject jo = new JSONObject(result);
							JSONArray jaCorps = jo.optJSONArray("corps");
							if(null != jaCorps && jaCorps.length() > 0){
								JSONObject joCorp = jaCorps.optJSONObject(0);
								String corpname = joCorp.optString("corpname");
								double longitude = joCorp.optDouble("longitude");
								double latitude = joCorp.optDouble("latitude");
								// A zero latitude or longitude, or an empty or absent corps array,
								// leaves mOpenMapParams null. The success message below then
								// carries null, and the handler turns it into a failure.
								if(latitude == 0 || longitude == 0){
									
								}else{
								mOpenMapParams = new OpenMapParams();
								mOpenMapParams.setCorpid(0);
								mOpenMapParams.setName(corpname);
								mOpenMapParams.setLongitude(longitude);
								mOpenMapParams.setLatitude(latitude);
								mOpenMapParams.setShortname(corpname);
								mOpenMapParams.setCorptype(0);
								mOpenMapParams.setLogoImage(null);
								}
							}
							mHandler.obtainMessage(FloorGuideHandler.WHAT_LOAD_COORDINATE_SUCCESS, mOpenMapParams).sendToTarget();
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(FloorGuideHandler.WHAT_LOAD_COORDINATE_FAILED);
						}
					}
				}
				
			});
			thread.start();
			}
	}
	
	@Override
	public void onBackPressed() {
		// Back first moves through the web page's history; the activity closes only when the page
		// has nothing left to go back to.
		if (mWebAppViewerFragment != null && mWebAppViewerFragment.canGoBack()) {
			mWebAppViewerFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so the activity closes with this scale and slide pair instead
		// of the default transition.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	private class FloorGuideHandler extends Handler{

		public static final int WHAT_LOAD_COORDINATE_SUCCESS = 1;
		public static final int WHAT_LOAD_COORDINATE_FAILED = 2;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_COORDINATE_SUCCESS:
				mViewLoading.setVisibility(View.GONE);
				// This local shadows the activity field and holds whatever the download produced,
				// which may be null.
				OpenMapParams mOpenMapParams = (OpenMapParams) msg.obj;
				if(null == mOpenMapParams){
					sendEmptyMessage(WHAT_LOAD_COORDINATE_FAILED);
					break;
				}
				Intent in = new Intent(FloorGuideActivity.this, LibraryMapActivity.class);
				in.putExtra("OpenMapParams", mOpenMapParams);
				startActivity(in);
				overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
				break;
			case WHAT_LOAD_COORDINATE_FAILED:
				mViewLoading.setVisibility(View.GONE);
				Toast.makeText(FloorGuideActivity.this, "获取坐标失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
		
	}
	
}
