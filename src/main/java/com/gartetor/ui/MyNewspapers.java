/*
 * Shows the user's newspaper subscriptions on the shared subscription screen, loading resource
 * type 2 with SubscribedChannelsLoadTask and rendering it with MyNewspapersAdapter. Opening a
 * channel shows its content in RssChannelContentActivity. The add action opens
 * NPSubscriptionActivity with a newspaper category of type 2.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.ui.contentcenter.NPSubscriptionActivity;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

public class MyNewspapers extends MySubscriptionActivity {

	private ImageView mIvHome;

	@Override
	protected void injectViews() {
		super.injectViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		gridViewContainer = inflater.inflate(R.layout.my_newspaper_grid, null);
		gvSubscriptions = (GridView) gridViewContainer
				.findViewById(R.id.gvNewspaper);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		tvTitle.setText(R.string.my_newspaper);
		mIvHome = (ImageView) findViewById(R.id.ivHome);
		mIvHome.setVisibility(View.VISIBLE);
		// The clear-top and single-top flags bring an existing home activity forward instead of
		// stacking a new one. The configured broadcast is then sent, and each step is skipped when
		// its action is empty.
		mIvHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(ProductConfig.homeAction)) {
					Intent intent = new Intent(ProductConfig.homeAction);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
					sendBroadcast(new Intent(ProductConfig.homeBroadcastAction));
				}
			}
		});
	}

	@Override
	public void initAdapter() {
		adapter = new MyNewspapersAdapter(MyNewspapers.this, channelList);
	}

	@Override
	public void setEditMode(boolean editMode) {
		mIvHome.setVisibility(editMode ? View.GONE : View.VISIBLE);
		// While editing, null entries are removed from channelList; leaving edit mode appends one
		// null at the end before the base class runs.
		if (editMode) {
			List<RssChannelInfo> tmp = new ArrayList<RssChannelInfo>();
			for (RssChannelInfo t : channelList) {
				if (t != null) {
					tmp.add(t);
				}
			}
			channelList.clear();
			channelList.addAll(tmp);
			adapter.notifyDataSetChanged();
		} else {
			channelList.add(null);
		}
		super.setEditMode(editMode);
	}

	@Override
	protected void loadData() {
		// A load still in progress is cancelled before a new task replaces it.
		if (task != null && !task.isFinished() && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new SubscribedChannelsLoadTask(MyNewspapers.this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		// Resource type 2, the same type as the category built in gotoAddSubscriptionPage.
		task.execute(new String[] { String.valueOf(2) });
	}

	@Override
	public void gotoDetailPage(RssChannelInfo channelInfo) {
		Intent intent = new Intent(this, RssChannelContentActivity.class);
		intent.putExtra("channelInfo", channelInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		StatWrapper.onUseSubscribe(this);
	}

	@Override
	public void gotoAddSubscriptionPage() {
		Intent intent = new Intent(this, NPSubscriptionActivity.class);
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("报纸");
		cata.setResourceType(2);
		cata.setCataId("-2");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	protected void addEmptyView() {
		// Only appends the null entry; unlike MyAudios, this does not call the base addEmptyView.
		channelList.add(null);
	}

	@Override
	protected void showWaitToast() {
		ToastManager
				.showTextToast(this, R.string.loading_newspaper_content_please_wait);
	}
}
