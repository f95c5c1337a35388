/*
 * Web viewer screen with a title bar: the title comes from the "title" intent extra, the layout
 * and views are looked up by name through Res, and the Done button is hidden. Both back paths step
 * back in web history first; only the system back key closes the screen, with a slide-out
 * animation.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.Res;

public class TitledWebViewer extends WebViewer {
	protected TextView tvTitle;
	protected View vTitleBar;
	protected String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		tvTitle.setText(title);
	}
	
	@Override
	protected void setContentLayout() {
		setContentView(Res.getResourceId(this, "layout", "titled_webview"));
	}
	
	@Override
	protected void injectViews() {
		super.injectViews();
		vTitleBar = findViewById(Res.getResourceId(this, "id", "title"));
		tvTitle = (TextView) findViewById(Res.getResourceId(this, "id",
				"tvTitle"));
		
		View btnDone = findViewById(Res.getResourceId(this, "id", "btnDone"));
		btnDone.setVisibility(View.GONE);
	}
	@Override
	protected void onBackBtnPressed() {
		// The title-bar back button only steps back in history and does nothing on the first page.
		if (webClient.canGoBack()) {
			webClient.goBack();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (webClient.canGoBack()) {
			webClient.goBack();
		} else {
			finish();
			overridePendingTransition(Res.getResourceId(this, "anim", "scale_in_left"), Res.getResourceId(this, "anim", "slide_out_right"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
