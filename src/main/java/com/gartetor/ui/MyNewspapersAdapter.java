/*
 * Renders newspaper tiles on the shared subscription adapter. Covers are stretched to fit, a
 * selection background shows in edit mode, and the add tile is always visible. A touch listener
 * darkens the cover while it is pressed.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.document.RssChannelInfo;
import com.superlib.R;

import java.util.List;

public class MyNewspapersAdapter extends MySubscriptionBaseAdapter {

	public MyNewspapersAdapter(Context context, List<RssChannelInfo> channelList) {
		super(context, channelList, R.layout.newspaper);
	}
	
	@Override
	protected void initViewHolder(View convertView, ViewHolder viewHolder) {
		super.initViewHolder(convertView, viewHolder);
	}

	@Override
	protected void setItemCover(ViewHolder viewHolder, Bitmap bmp) {
		viewHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
		viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
		if (editMode) {
			viewHolder.selectedBg.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selectedBg.setVisibility(View.GONE);
		}
		if (bmp != null) {
			viewHolder.ivCover.setImageBitmap(bmp);
		} else {
			// Clearing the bitmap when none is given keeps a reused view from showing the previous
			// tile's cover.
			viewHolder.ivCover.setImageBitmap(null);
		}
		viewHolder.ivCoverTop.setBackgroundResource(R.color.trans);
	}
	
	@Override
	protected void setAddItemView(ViewHolder viewHolder) {
		viewHolder.rlAdd.setVisibility(View.VISIBLE);
	}
	
	protected void setViewTouchEvent(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (action == MotionEvent.ACTION_DOWN) {
					// 0x80000000 is half-transparent black in ARGB. It is laid over the cover
					// while the finger is down and cleared on up or cancel.
					viewHolder.ivCoverTop.setImageDrawable(new ColorDrawable(
							0x80000000));
				} else if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					viewHolder.ivCoverTop.setImageResource(R.color.trans);
				}
				// Returning false leaves the event unconsumed, so click handling on the view still
				// runs.
				return false;
			}
		});
	}

}
