/*
 * Web viewer fragment that sets the title and the client toolbar from flags in each loaded URL,
 * and turns the CLIENT_MAP notification into launching the library map screen while passing other
 * notifications to the base class.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.document.OpenMapParams;
import com.gartetor.gdzhongshan.util.JsonParser;
import com.gartetor.ui.WebAppViewerFragment;
import com.gartetor.util.StringUtil;

public class WebAppViewerFragmentZS extends WebAppViewerFragment {
	public static final String CLIENT_MAP = "CLIENT_MAP";

	/**
	 * Declared as the base type but built by newInstance_2, so callers get this subclass;
	 * parameters travel in the arguments under webViewerParams.
	 */
	public static WebAppViewerFragment newInstance(WebViewerParams webViewerParams) {
		return newInstance_2(webViewerParams);
	}

	public static WebAppViewerFragmentZS newInstance_2(WebViewerParams webViewerParams) {
		WebAppViewerFragmentZS fragment = new WebAppViewerFragmentZS();
		Bundle bundle = new Bundle();
		bundle.putParcelable("webViewerParams", webViewerParams);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onPageLoadingFinished(WebView webView,
                                      String url) {
		super.onPageLoadingFinished(webView, url);
		if (StringUtil.isEmpty(url))
			return;

		// Each flag matches as the first query parameter or a later one; the search flag is
		// checked first, and pages without either flag fall back to the title from the parameters.
		if (url.contains("&gcseach=gcseach") || url.contains("?gcseach=gcseach")) {
			setTitle("查询结果");
		} else if (url.contains("&appview=appview") || url.contains("?appview=appview")) {
			setTitle("我的预约");
		} else {
			setTitle(webViewerParams.getTitle());
		}
		// Detail pages hide the toolbar through tempShowClientTool; other pages show it only when
		// useClientTool is 1.
		if (url.contains("&gcdetail=gcdetail") || url.contains("?gcdetail=gcdetail")) {
			tempShowClientTool(false);
		} else {
			showClientTool(webViewerParams.getUseClientTool() == 1);
		}
	}

	@Override
	public void dealNotification(String action, String jsonString) {
		if (action.equals(CLIENT_MAP)) {
			openMap(jsonString);
		} else {
			super.dealNotification(action, jsonString);
		}
	}
	
	/**
	 * Parses the JSON payload, passes it under the OpenMapParams extra and slides the map screen
	 * in from the right.
	 */
	public void openMap(String jsonString) {
		OpenMapParams openMapParams = JsonParser.getOpenMapParamsFromString(jsonString);
		Intent intent = new Intent(getActivity(), LibraryMapActivity.class);
		intent.putExtra("OpenMapParams", openMapParams);
		startActivity(intent);
		
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
	}

}
