package com.gartetor.ui;

import android.os.Bundle;

import com.gartetor.document.WebViewerParams;

/**
 * A plain titled web viewer (no client tool bar) for the web apps whose useClientTool is 2;
 * takes the extra "webViewerParams".
 */
public class WebAppCommonViewer extends TitledWebViewer {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		WebViewerParams webViewerParams = getIntent().getParcelableExtra("webViewerParams");
		if (webViewerParams != null) {
			getIntent().putExtra("url", webViewerParams.getUrl());
			getIntent().putExtra("title", webViewerParams.getTitle());
		}
		super.onCreate(savedInstanceState);
	}
}
