/*
 * A home screen built on a subscription list: it hides the add button, opens settings from the
 * settings button, and sends taps on four specially identified channels to their own screens. Any
 * other tap goes to the parent's handling. A channel is matched by comparing its UUID with a
 * string resource. A screen that needs login is stored in tempIntent instead of being started.
 * After a delete succeeds, a broadcast asks for the static fragment tagged "subscription" to be
 * removed.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebViewerParams;
import com.gartetor.gdzhongshan.R;
import com.gartetor.ui.ActivityIntent;
import com.gartetor.ui.WebAppViewerActivity;
import com.gartetor.ui.settings.SettingsActivity;
import com.gartetor.ui.MainHandler;

public class MainFragment extends com.gartetor.ui.SubscriptionFragment {
	
	/**
	 * getShownTag reads back the "tag" argument set here, so instances built another way would not
	 * carry it.
	 */
	public static MainFragment newInstance() {
		MainFragment f = new MainFragment();
		Bundle args = new Bundle();
		args.putString("tag", "home");
		f.setArguments(args);
		return f;
	}

	public String getShownTag() {
		return getArguments().getString("tag");
	}

	@Override
	protected boolean subscriptionBackgroundIsRandom() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// This runs after the parent has built the view, so the inherited add button exists to
		// hide.
		ibtnAdd.setVisibility(View.GONE);
		setContentCenterIsFragment(true);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtnSetting) {
			startActivity(new Intent(getActivity(), SettingsActivity.class));
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	public void onItemClick(int position) {
		RssChannelInfo channelInfo = getChannelInfo(position);
		if(channelInfo != null) {
			ActivityIntent activityIntent = null;
			// Scan returns at once with no login check. The other three matched channels each
			// build an ActivityIntent with the same slide-in and scale-out animations.
			if(channelInfo.getUuid().equals(getString(R.string.site_id_shake))) {
				Intent intent = new Intent(getActivity(), ShakeActivity.class);
				activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
			} else if(channelInfo.getUuid().equals(getString(R.string.site_id_scan))) {
				scan();
				return;
			} else if(getString(R.string.site_id_huodonggonggao).equals(channelInfo.getUuid())) {
				int useClientTool = channelInfo.getUseClientTool();
				Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
				WebViewerParams webViewerParams = new WebViewerParams();
				webViewerParams.setScalability(true);
				webViewerParams.setUseClientTool(useClientTool);
				webViewerParams.setUrl(channelInfo.getUrl());
				webViewerParams.setTitle(channelInfo.getChannel());
				intent.putExtra("webViewerParams", webViewerParams);
				activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
			} else if(channelInfo.getUuid().equals(getString(R.string.site_id_floor_guide))) {
				Intent intent = new Intent(getActivity(), FloorGuideActivity.class);

				WebViewerParams webViewerParams = new WebViewerParams();
				webViewerParams.setScalability(true);
				// Floor guide always passes 0 here rather than the channel's own client-tool
				// value.
				webViewerParams.setUseClientTool(0);
				webViewerParams.setUrl(channelInfo.getUrl());
				webViewerParams.setTitle(channelInfo.getChannel());
				intent.putExtra("webViewerParams", webViewerParams);
				activityIntent = new ActivityIntent(intent, R.anim.slide_in_right, R.anim.scale_out_left);
			}
			if(activityIntent != null) {
				// Only a channel flagged 1 is deferred, and only when a login service is bound and
				// reports that login is needed.
				if(channelInfo.getNeedLogin() == 1 && loginServiceBinder != null && loginServiceBinder.checkNeedLogin(getActivity(), MainHandler.LOGIN_REQUEST_CODE)) {
					tempIntent = activityIntent;
					return;
				}
				startActivity(activityIntent);
				return;
			}
		}
		// An unmatched UUID, or no channel info at that position, falls through to the parent's
		// item handling.
		super.onItemClick(position);
	}
	
	@Override
	protected void onDeleteSuccess() {
		getActivity().sendBroadcast(new Intent("action_br_remove_static_fragment")
			.putExtra("tag", "subscription"));
	}
	
}
