/*
 * Opens one shared article. onCreate reads id, type, channel uuid, category id, link, source and
 * share flag from the intent, builds an item marked as new-version, and shows it in a
 * NewRssArticleFragment over the content view; with an empty id nothing is shown or bound.
 * Subscription requests from the fragment go through the cloud service binder when connected, and
 * finish always reports RESULT_OK.
 */
package com.gartetor.ui.rss;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.logic.RssCloudService;
import com.gartetor.util.StringUtil;

/**
 * 分享文章阅读回调页
 * 
 */
public class ShareCallBackRssActivity extends DefaultFragmentActivity
		implements ServiceConnection,
		NewRssArticleFragment.OnAddRssSubscriptionListener {

	private final RssArticleFragment mArticleFragment = null;
	private RssCloudService.RssCloudBinder rssCloudBinder;
	public static final String SCHEME_GOETHE = "goethe";
	public static final String RSS_UUID = "id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		Intent intent = getIntent(); 
		String uuid = intent.getStringExtra("id");
		// Type defaults to -1 when absent.
		int type = intent.getIntExtra("type",-1);
		String chnlUuid = intent.getStringExtra("chnlUuid");
		String cataId = intent.getStringExtra("cataId");
		String sharenewsurl = intent.getStringExtra("sharenewsurl");
		String source = intent.getStringExtra("source");
		int zsRssShare = intent.getIntExtra("zsRssShare",0);

		if (!StringUtil.isEmpty(uuid)) {
			RssChannelItemInfo itemInfo = new RssChannelItemInfo();
			itemInfo.setZsRssShare(zsRssShare);
			itemInfo.setId(uuid);
			itemInfo.setLink(sharenewsurl);
			itemInfo.setResourceType(type);
			itemInfo.setChnlUuid(chnlUuid);
			itemInfo.setSource(source);
			//设置版本控制为新版本
			itemInfo.setVersion(1);
			Fragment fragment = NewRssArticleFragment.newInstance(uuid,0,itemInfo,cataId);
			FragmentManager fManager = getSupportFragmentManager();
			// On recreation the fragment manager restores the fragment itself; adding again would
			// stack a second copy.
			if (savedInstanceState == null) {
				FragmentTransaction ft = fManager.beginTransaction();
				ft.add(android.R.id.content, fragment);
				// Allows the commit even after state is saved, without throwing.
				ft.commitAllowingStateLoss();
			}
			// Flag 0 does not create the service, so the binder stays null unless it is already
			// running.
			bindService(new Intent(this, RssCloudService.class), this, 0);
		}
	}

	@Override
	public void finish(){
		// Set before super.finish so the caller receives RESULT_OK however the screen is closed.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onAddChannel(RssChannelInfo channelInfo,
			String channelContextMenuCategoryId, int position) {
		RssSharedData.saveSubscriptionVersion(this, System.currentTimeMillis());
		if (rssCloudBinder != null) {
			rssCloudBinder.addSubscription(channelContextMenuCategoryId,
					channelInfo.getUuid(), channelInfo.getChannel(),
					channelInfo.getResourceType());
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		rssCloudBinder = null;
	}

	@Override
	public int getOnItemClickPosition() {
		// The single fragment always sits at position 0.
		return 0;
	}

	@Override
	protected void onDestroy() {
		// Unbinds only once a binder has arrived; with an empty id no bind was ever made.
		if (rssCloudBinder != null) {
			unbindService(this);
		}

		super.onDestroy();
	}

}
