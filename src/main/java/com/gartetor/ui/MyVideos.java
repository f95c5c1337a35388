/*
 * Shows the user's subscribed video channels in a grid. It reuses the subscription screen from its
 * parent class and fills in the video-specific parts: the grid layout, the adapter, the load task
 * and where taps lead. The channel list is shared with the adapter and may end with a null
 * placeholder slot, which edit mode strips and restores. A home button is shown only outside edit
 * mode.
 */
package com.gartetor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.ui.contentcenter.ContentCenterVideoActivity;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

public class MyVideos extends MySubscriptionActivity {
	private ImageView mIvHome;
	
	@Override
	protected void injectViews() {
		super.injectViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the grid container comes back unattached to any view.
		gridViewContainer = inflater.inflate(R.layout.my_video_grid, null);
		gvSubscriptions = (GridView) gridViewContainer.findViewById(R.id.gvVideo);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		tvTitle.setText(R.string.my_video);

		mIvHome = (ImageView) findViewById(R.id.ivHome);
		mIvHome.setVisibility(View.VISIBLE);
		mIvHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either home route may be configured. If both are set, the activity starts and
				// the broadcast is sent as well; if neither is set, the tap does nothing.
				if (!StringUtil.isEmpty(ProductConfig.homeAction)) {
					Intent intent = new Intent(ProductConfig.homeAction);
					// CLEAR_TOP with SINGLE_TOP brings back an existing home instance and drops
					// the activities above it, instead of stacking a new one.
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
		// The adapter gets the same list object, so the in-place edits in setEditMode and
		// addEmptyView reach it.
		adapter = new MyVideosAdapter(this, channelList);
	}
	
	@Override
	public void setEditMode(boolean editMode) {
		mIvHome.setVisibility(editMode ? View.GONE : View.VISIBLE);
		if (editMode) {
			// Entering edit mode drops every null placeholder, so [A, B, null] becomes [A, B]. The
			// list is cleared and refilled rather than replaced, so the adapter keeps its
			// reference.
			List<RssChannelInfo> tmp = new ArrayList<RssChannelInfo>();
			for (RssChannelInfo t : channelList) {
				if (null != t) {
					tmp.add(t);
				}
			}
			channelList.clear();
			channelList.addAll(tmp);
			adapter.notifyDataSetChanged();
		} else {
			// Leaving edit mode puts one placeholder back at the end, so [A, B] becomes [A, B,
			// null].
			channelList.add(null); // placeholder
		}
		// The list is settled before the parent switches mode.
		super.setEditMode(editMode);
	}
	
	@Override
	protected void loadData() {
		// A load that is still running is cancelled so it does not overlap the new one.
		if (null != task && !task.isFinished() && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new SubscribedChannelsLoadTask(this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		// The same value 3 is also used below as resourceType and moduleId, and as the catalogue
		// resource type on the add page.
		task.execute(new String[] { String.valueOf(3) });
	}
	
	@Override
	public void gotoDetailPage(RssChannelInfo channelInfo) {
		VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
		seriesInfo.setSerid(channelInfo.getUuid());
		seriesInfo.setTitle(channelInfo.getChannel());
		Intent intent = new Intent(this, SsvideoPlayerActivity.class);
		Bundle bundle = new Bundle();
		// The player reads these extras by key. SeriesInfo carries only the id and title taken
		// from the channel.
		bundle.putSerializable("SeriesInfo", seriesInfo);
		bundle.putInt("videoType", 1);
		bundle.putString("from", "subscription");
		bundle.putInt("resourceType", 3);
		bundle.putInt("moduleId", 3);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	@Override
	public void gotoAddSubscriptionPage() {
		Intent intent = new Intent(this, ContentCenterVideoActivity.class);
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("视频");
		cata.setResourceType(3);
		cata.setCataId("-3");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		StatWrapper.onUseSubscribe(this);
	}
	
	@Override
	protected void addEmptyView() {
		channelList.add(null); // 占位用
	}
}
