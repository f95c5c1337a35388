/*
 * A WebViewer screen that shows barcode-scan results from the "gcUrl" extra, titled "条码扫描结果", with
 * the footer hidden. Back navigates the page history first.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.superlib.R;

/**
 * 显示条码扫描结果的网页
 * */

public class CaptureISBNResult extends WebViewer {

	protected TextView tvTitle;

	 
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// tvTitle must already be set by injectViews by the time super.onCreate returns.
		tvTitle.setText("条码扫描结果");

	}
	
	
	protected void getUrl() {
		url=getIntent().getStringExtra("gcUrl");
	}

	 
	protected void onBackBtnPressed(){
		if(webClient.canGoBack())
			webClient.goBack();
		else
			finish();
	}
	
	 
	/**
	 * When there is no page history, this falls back to the parent's back-button handling rather
	 * than this class's override.
	 */
	public void onBackPressed(){
		if(webClient.canGoBack())
			webClient.goBack();
		else
			super.onBackBtnPressed();
	}

	 
	protected void setContentLayout() {
		setContentView(R.layout.newspaper_webview);
		
	}

	 
	protected void injectViews() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		View footer=findViewById(R.id.footer);
		if(footer!=null)
			footer.setVisibility(View.GONE);			
	}
	
}
