/*
 * Opens the quick-search web page in the shared web viewer fragment, configured with an app title,
 * client tools, home and back buttons on the front page, and a broadcast action for returning
 * home.
 */
package com.gartetor.gdzhongshan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.WebInterfacesZS;

public class SearchFragment extends WebAppViewerFragmentZS {
	private static final String APP_NAME = "示例书苑";
	/**
	 * All settings travel in the arguments Bundle under "webViewerParams", so they survive the
	 * fragment being recreated.
	 */
	public static SearchFragment newInstance() {
		WebViewerParams webViewerParams = new WebViewerParams();
		webViewerParams.setUrl(WebInterfacesZS.QUICK_SEARCH);
		webViewerParams.setTitle(APP_NAME);
		webViewerParams.setUseClientTool(1);
		webViewerParams.setShowWebHomeBtn(1);
		webViewerParams.setShowWebHomeBtnOnFrontPage(1);
		webViewerParams.setShowBackBtnOnFrontPage(1);
		webViewerParams.setHomeBroadcastAction("action_br_switch_to_home");
		
		SearchFragment fragment = new SearchFragment();
		Bundle arguments = new Bundle();
		arguments.putString("tag", "search");
		arguments.putParcelable("webViewerParams", webViewerParams);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	public String getShownTag() {
		// Returns "search", the tag set in newInstance.
		return getArguments().getString("tag");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		return v;
	}
}
