/*
 * Renders audio subscription tiles and marks the tile whose uuid equals playingUuid. With
 * isPlaying false that tile shows a loading icon, a spinner and loading text; with it true, a
 * pause icon and the channel title. MyAudios sets both fields in updateState and then refreshes
 * the grid.
 */
package com.gartetor.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.gartetor.document.RssChannelInfo;
import com.superlib.R;

import java.util.List;

public class MyAudiosAdapter extends MySubscriptionBaseAdapter {

	private String playingUuid;
	private String episodeText;
	private boolean isPlaying;

	public MyAudiosAdapter(Context context,List<RssChannelInfo> channelList) {
		super(context, channelList, R.layout.audio);
		// Format string that setItemTitle fills with the episode count.
		episodeText = context.getString(R.string.episodeCount);
	}
	
	@Override
	protected void setAddItemView(ViewHolder viewHolder) {
		if (editMode) {
			viewHolder.rlAdd.setVisibility(View.GONE);
		} else {
			viewHolder.rlAdd.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initViewHolder(View convertView, ViewHolder viewHolder) {
		super.initViewHolder(convertView, viewHolder);
		viewHolder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
		viewHolder.pbWait = convertView.findViewById(R.id.pbWait);
	}
	
	@Override
	protected void setItemTitle(ViewHolder viewHolder, RssChannelInfo channelInfo) {
		super.setItemTitle(viewHolder, channelInfo);
		// The episode line shows only for a positive count: for example, episode 5 is formatted
		// into episodeText, while episode 0 hides the line.
		if (channelInfo.getEpisode() > 0) {
			viewHolder.tvEpisode.setVisibility(View.VISIBLE);
			viewHolder.tvEpisode.setText(String.format(episodeText, channelInfo.getEpisode()));
		} else {
			viewHolder.tvEpisode.setVisibility(View.GONE);
		}
		// A null playingUuid matches no tile. On the matching tile, the playing branch shows the
		// episode line again even if the check above hid it. Other tiles get the normal
		// background, icon and colours.
		if (playingUuid!=null && channelInfo.getUuid().equals(playingUuid)) {
			viewHolder.llTitle.setBackgroundResource(R.drawable.audio_title_paly);
			if (isPlaying) {
				viewHolder.ivState.setImageResource(R.drawable.audio_pause);
				viewHolder.pbWait.setVisibility(View.GONE);
				viewHolder.tvTitle.setText(channelInfo.getChannel());
				viewHolder.tvEpisode.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivState.setImageResource(R.drawable.audio_loading);
				viewHolder.pbWait.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText("正在加载，片刻后尽享畅听。");
				viewHolder.tvEpisode.setVisibility(View.GONE);
			}
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.side_menu_bg));
			viewHolder.tvEpisode.setTextColor(mContext.getResources().getColor(R.color.side_menu_bg));
		} else {
			viewHolder.llTitle.setBackgroundResource(R.drawable.audio_title_normal);
			viewHolder.ivState.setImageResource(R.drawable.audio_normal);
			viewHolder.pbWait.setVisibility(View.GONE);
			viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.normal_black));
			viewHolder.tvEpisode.setTextColor(mContext.getResources().getColor(R.color.normal_gray));
		}
	}
	
	@Override
	protected void setViewListener(final ViewHolder viewHolder, final int position) {
		super.setViewListener(viewHolder, position);
		viewHolder.ivState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored in edit mode; otherwise the position is passed on with the flag
				// true.
				if (!editMode) {
					onItemClickListener.onItemClick(position, true);
				}
			}
		});
	}

	public String getPlayingUuid() {
		return playingUuid;
	}

	public void setPlayingUuid(String playingUuid) {
		this.playingUuid = playingUuid;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	
}
