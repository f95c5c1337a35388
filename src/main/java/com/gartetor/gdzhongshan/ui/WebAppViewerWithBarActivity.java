package com.gartetor.gdzhongshan.ui;

import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.ui.WebAppViewerWithBarFragment;

/**
 * A web app page with the bottom tool bar (back, home, share, favourite). The home grid's web apps
 * open their new pages here through the actions "com.gartetor.gdzhongshan.WebAppViewerWithBarActivity"
 * and "com.gartetor.gdzhongshan.ui.WebAppViewerWithBarActivity" (WebViewerParams.setAction).
 */
public class WebAppViewerWithBarActivity extends WebAppViewerActivity {

	@Override
	protected WebAppViewerFragment getWebAppViewerFragment() {
		return WebAppViewerWithBarFragment.newInstance_2(mWebViewerParams);
	}
}
