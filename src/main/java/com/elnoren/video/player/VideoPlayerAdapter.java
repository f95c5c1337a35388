/*
 * Adapter over a play list owned by the caller: it draws one numbered row per episode and
 * highlights the row at currentPlay. A tap asks BtnClickListener whether to play that position,
 * and if it agrees, the adapter moves the highlight itself. Type 2 rows show only the number;
 * other types add the name.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.superlib.R;

import java.util.List;

/**
 * 播放器的分集列表：每集一个按钮，当前播放的一集选中
 */
public class VideoPlayerAdapter extends BaseAdapter {
	/** 1 = 音频列表, 2 = 视频分集 */
	private int type = 2;
	/**
	 * -1 means no row is highlighted.
	 */
	private int currentPlay = -1;
	private final LayoutInflater inflater;
	private final List<SSVideoPlayListBean> videoList;
	private BtnClickListener btnClickListener;

	public VideoPlayerAdapter(Context context, List<SSVideoPlayListBean> videoList) {
		this.inflater = LayoutInflater.from(context);
		this.videoList = videoList;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCurrentPlay(int currentPlay) {
		this.currentPlay = currentPlay;
	}

	public void setBtnClickListener(BtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	@Override
	public int getCount() {
		return videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_play_list_item, parent, false);
		}
		TextView tvEpisode = (TextView) convertView.findViewById(R.id.tvEpisode);
		SSVideoPlayListBean bean = videoList.get(position);
		// 有声读物（type 1）的名称是集号（MediaPlayerService 按它取集），标题在文件名中
		String name = type == 1 && bean.getStrVideoFileName() != null ? bean.getStrVideoFileName() : bean.getStrVideoName();
		// Any type other than 2 falls back to the bare number when the name is null or empty.
		if (type == 2 || name == null || name.length() == 0) {
			tvEpisode.setText(String.valueOf(position + 1));
		} else {
			tvEpisode.setText((position + 1) + ". " + name);
		}
		tvEpisode.setSelected(position == currentPlay);
		// A new listener is set on every bind, so a recycled view reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener, or when the listener returns false, the highlight stays where
				// it was.
				if (btnClickListener != null && btnClickListener.btnClick(position)) {
					currentPlay = position;
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	public interface BtnClickListener {
		/** 点击第 position 集；返回是否开始播放它 */
		boolean btnClick(int position);
	}
}
