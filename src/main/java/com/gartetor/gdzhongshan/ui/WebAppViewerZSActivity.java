/*
 * Hosts the web viewer fragment full-screen, taking its parameters from the intent and sending
 * back presses to the page history first.
 */
package com.gartetor.gdzhongshan.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.core.Res;
import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.R;

public class WebAppViewerZSActivity extends DefaultFragmentActivity {

	protected WebViewerParams mWebViewerParams;
	private WebAppViewerFragmentZS mWebAppViewerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web_app_viewer);

		// Parcelable parameters win; otherwise a non-empty url extra, with an optional title, is
		// wrapped into new parameters. With neither, no fragment is added and the container stays
		// empty.
		mWebViewerParams = getIntent().getParcelableExtra("webViewerParams");
		if (mWebViewerParams == null) {
			String url = getIntent().getStringExtra("url");
			if (!TextUtils.isEmpty(url)) {
				String title = getIntent().getStringExtra("title");
				mWebViewerParams = new WebViewerParams();
				mWebViewerParams.setUrl(url);
				mWebViewerParams.setTitle(title);
			}
		}
		if (mWebViewerParams != null) {
			mWebAppViewerFragment = getWebAppViewerFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, mWebAppViewerFragment).commit();
		}
	}

	/**
	 * Protected hook that supplies the fragment built from mWebViewerParams.
	 */
	protected WebAppViewerFragmentZS getWebAppViewerFragment() {
		return WebAppViewerFragmentZS.newInstance_2(mWebViewerParams);
	}

	@Override
	public void onBackPressed() {
		// Back steps through web history and closes the screen only when the page cannot go back.
		if (mWebAppViewerFragment != null && mWebAppViewerFragment.canGoBack()) {
			mWebAppViewerFragment.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

    @Override
    public void finish() {
        super.finish();
        // Exit animations are looked up by name at run time through Res.
        overridePendingTransition(Res.getResourceId(this, "anim", "scale_in_left"), Res.getResourceId(this, "anim", "slide_out_right"));
    }
}
