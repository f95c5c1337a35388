/*
 * Adapter for the video grid. It hands the video item layout to the shared subscription adapter
 * and overrides how a cover and the add cell are drawn.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.document.RssChannelInfo;
import com.superlib.R;

import java.util.List;

public class MyVideosAdapter extends MySubscriptionBaseAdapter {
	public MyVideosAdapter(Context context, List<RssChannelInfo> channelList) {
		super(context, channelList, R.layout.video);
	}

	@Override
	protected void setItemCover(com.gartetor.ui.MySubscriptionBaseAdapter.ViewHolder viewHolder, Bitmap bmp) {
		// FIT_XY stretches the cover to fill the cell, and the default background shows through
		// when no image is set.
		viewHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
		if (null != bmp) {
			viewHolder.ivCover.setImageBitmap(bmp);
		} else {
			viewHolder.ivCover.setImageDrawable(null);
		}
		viewHolder.ivCoverTop.setBackgroundResource(R.color.trans);
	}

	@Override
	protected void setAddItemView(com.gartetor.ui.MySubscriptionBaseAdapter.ViewHolder viewHolder) {
		viewHolder.rlAdd.setVisibility(View.VISIBLE);
	}
}
