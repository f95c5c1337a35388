/*
 * Shows a URL or an HTML string from the intent in the web viewer fragment under a title bar whose
 * back button closes the screen. The fragment is added with tag webFragment on first creation and
 * found by that tag after recreation, so the back key can step through web history first.
 */
package com.gartetor.gdzhongshan.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.R;
import com.gartetor.util.StringUtil;

public class WebContentActivity extends DefaultFragmentActivity implements
		View.OnClickListener {
	private WebAppViewerFragmentZS fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.btnDone).setVisibility(View.GONE);
		View v = findViewById(R.id.btnBack);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getIntent().getStringExtra("title"));

		FragmentManager fm = getSupportFragmentManager();
		// The url extra takes precedence over htmlContent; with neither, no fragment is created.
		String url = getIntent().getStringExtra("url");
		String content = getIntent().getStringExtra("htmlContent");
		WebViewerParams webViewerParams = new WebViewerParams();
		if (!StringUtil.isEmpty(url)) {
			webViewerParams.setUrl(url);
			fragment = WebAppViewerFragmentZS.newInstance_2(webViewerParams);
		} else if (!StringUtil.isEmpty(content)) {
			webViewerParams.setHtml(content);
			fragment = WebAppViewerFragmentZS.newInstance_2(webViewerParams);
		} else {
			fragment = null;
		}
		// On recreation the fragment manager has already restored the fragment, so the newly built
		// one is dropped and the restored one is looked up, which avoids adding a second copy.
		if (savedInstanceState != null) {
			fragment = (WebAppViewerFragmentZS) fm.findFragmentByTag("webFragment");
		} else if (fragment != null) {
			fm.beginTransaction()
					.add(R.id.webContent, fragment, "webFragment")
					.commit();
		}
	}

	@Override
	public void onBackPressed() {
		if (fragment != null && fragment.canGoBack()) {
			fragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// The title-bar back button closes the screen outright, skipping web history.
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}
}
