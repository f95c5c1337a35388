/*
 * Binds RssChannelInfo rows to views: title, cached cover, an optional subtitle chosen by the
 * channel mode, and an add button that toggles subscription. Removing deletes the collection row
 * and tells the listener. Adding runs AddSubscriptionTask synchronously, and its completion
 * callback tells the listener. Either way a new subscription timestamp is saved. While
 * setScrolling(true) is in effect, notifyDataSetChanged only records that a refresh is pending;
 * setScrolling(false) performs it.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.util.StringUtil;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.superlib.R;

import java.util.List;

public class RssChannelAdapter extends BaseAdapter   {

	/**
	 * 是否已添加，为true时每次重新创建item视图
	 */
	private boolean isAdded = false;
	/**
	 * 是否正在滑动
	 */
	private boolean scrolling = false;
	/**
	 * 是否要更新数据
	 */
	private boolean needNotify = false;
	/**
	 * Row variant: 3 shows the cover plus a speaker line, 4 shows the audio background with an
	 * episode count and no cover bitmap, and any other value shows a plain cover.
	 */
	private int channel = 0;

	private Context context;
	/**
	 * Held by reference, so clear and add change the caller's list.
	 */
	private List<RssChannelInfo> channelList;
	private LayoutInflater layoutInflater;
	private ImageCache imgCache;
	/**
	 * The layout must contain every view id looked up in getView.
	 */
	private int layoutId;

	/**
	 * 收藏数据库访问对象
	 */
	private SqliteCollectionsDao collectionsDao;

	private SubscriptionListener subscriptionListener;

	public RssChannelAdapter(Context context, List<RssChannelInfo> channelList) {
		this(context, channelList, R.layout.rss_channel_list_item);
	}

	public RssChannelAdapter(Context context, List<RssChannelInfo> channelList,
			int layoutId) {
		this.context = context;
		this.channelList = channelList;
		this.layoutId = layoutId;
		layoutInflater = LayoutInflater.from(context);

		imgCache = ImageCache.getInstance();
	}

	/**
	 * clear notifies (possibly deferred); add does not, so callers notify after adding a batch.
	 */
	public void clear() {
		this.channelList.clear();
		notifyDataSetChanged();
	}

	public void add(RssChannelInfo channelInfo) {
		this.channelList.add(channelInfo);
	}

	@Override
	public int getCount() {
		return channelList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled view is reused only while isAdded is false; once it is true, each call
		// inflates a new row.
		if (convertView != null && !isAdded()) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(layoutId, null);

			viewHolder.ivCover = (ImageView) convertView
					.findViewById(R.id.ivRssChannelLogo);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvRssChannelName);
			viewHolder.ibtnAdd = (ImageButton) convertView
					.findViewById(R.id.ibtnRssChannelAdd);
			viewHolder.tvAdded = (TextView) convertView
					.findViewById(R.id.tvRssChannelAdded);
			viewHolder.tvVideoOwner = (TextView) convertView
					.findViewById(R.id.tvVideoOwner);

			convertView.setTag(viewHolder);
		}

		final RssChannelInfo channelInfo = channelList.get(position);
		// The cache key is "icon_" plus the uuid; a null bitmap clears the image in setIVCover.
		final Bitmap bmp = imgCache.getLocalByUrl(
				"icon_" + channelInfo.getUuid(), channelInfo.getImgUrl());

		viewHolder.tvTitle.setText(channelInfo.getChannel());
		// For example, with channel 3 and a video owner "Li", the subtitle reads "主讲人:Li"; an
		// empty owner hides the line.
		if (channel == 3) {
			viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
			setIVCover(viewHolder, bmp);
			viewHolder.tvVideoOwner.setVisibility(View.VISIBLE);
			if (!StringUtil.isEmpty(channelInfo.getVideoOwner())) {
				viewHolder.tvVideoOwner.setText("主讲人:"
						+ channelInfo.getVideoOwner());
			} else {
				viewHolder.tvVideoOwner.setVisibility(View.GONE);
			}
		} else if (channel == 4) {
			viewHolder.ivCover.setBackgroundResource(R.drawable.audio_cover_bg);
			viewHolder.tvVideoOwner.setVisibility(View.VISIBLE);
			// An episode count of 12 is formatted into R.string.episodeCount; zero or less hides
			// the line.
			if (channelInfo.getEpisode() > 0) {
				viewHolder.tvVideoOwner.setText(String.format(context
						.getString(R.string.episodeCount), channelInfo
						.getEpisode()));
			} else {
				viewHolder.tvVideoOwner.setVisibility(View.GONE);
			}
		} else {
			viewHolder.ivCover.setBackgroundResource(R.drawable.default_cover_bg);
			setIVCover(viewHolder, bmp);
			viewHolder.tvVideoOwner.setVisibility(View.GONE);
		}

		// Only state 2 counts as added; any other value shows the add icon.
		if (channelInfo.getAddState() == 2) { // 已添加状态
			viewHolder.ibtnAdd
					.setImageResource(R.drawable.rss_offline_downloading_done);
			viewHolder.tvAdded.setVisibility(View.GONE); // 不显示已添加标志
		} else {
			viewHolder.tvAdded.setVisibility(View.GONE);
			viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
		}

		// Final copy so the click listener can update this row's button.
		final ImageButton ibtnAddTmp = viewHolder.ibtnAdd;
		// A fresh listener is set on every bind, so a recycled button acts on the item now shown,
		// not the one it first held.
		viewHolder.ibtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果已经添加，则删除该收藏
				if (channelInfo.getAddState() == 2) { // 取消添加
					// The state and icon change at once, without notifying the adapter.
					channelInfo.setAddState(0);
					ibtnAddTmp.setImageResource(R.drawable.channel_btn_add);
					// The collection row is keyed by uuid plus the school id and username saved at
					// login; with no DAO set, only the listener is told.
					if (collectionsDao != null) {
						int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
						String username = SaveLoginInfo
								.getUsername(v.getContext());
						collectionsDao.delete(channelInfo.getUuid(), schoolId,
								username);
					}
					if (subscriptionListener != null) {
						subscriptionListener.onDelSubscription(channelInfo);
					}
				} else { // 添加
					channelInfo.setAddState(2);
					ibtnAddTmp
							.setImageResource(R.drawable.rss_offline_downloading_done);

					// The task receives the DAO as set, possibly null if setCollectionsDao was
					// never called.
					AddSubscriptionTask task = new AddSubscriptionTask(
							RssChannelAdapter.this.context, collectionsDao);
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

						@Override
						public void onPostExecute(Object obj) {
							if (subscriptionListener != null) {
								subscriptionListener
										.onAddSubscription(channelInfo);
							}
						}
					});

					// The listener set above forwards the add to subscriptionListener when the
					// task reports completion.
					task.executeSync(channelInfo); // 同步执行
				}

				// 保存修改时间
				RssSharedData.saveSubscriptionVersion(context, System
						.currentTimeMillis());
			}
		});
		return convertView;
	}

	private void setIVCover(ViewHolder viewHolder, Bitmap bmp) {
		// Both branches end in setImageBitmap; passing null clears any bitmap left on a recycled
		// row so the background resource shows.
		if (bmp != null) {
			viewHolder.ivCover.setImageBitmap(bmp);
		} else {
			viewHolder.ivCover.setImageBitmap(null);
		}
	}

	private class ViewHolder {
		public TextView tvTitle;
		public ImageView ivCover;
		public ImageButton ibtnAdd;
		public TextView tvAdded;
		public TextView tvVideoOwner;
	}

	public interface SubscriptionListener {
		void onAddSubscription(RssChannelInfo channelInfo);

		void onDelSubscription(RssChannelInfo channelInfo);
	}

	// 通知adapter更新数据
	@Override
	public void notifyDataSetChanged() {

		// While scrolling, the refresh is only flagged, so rows are not rebound mid-fling.
		if (!scrolling) {
			super.notifyDataSetChanged();
			needNotify = false;
		} else {
			needNotify = true;
		}

	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public SubscriptionListener getSubscriptionListener() {
		return subscriptionListener;
	}

	public void setSubscriptionListener(
			SubscriptionListener subscriptionListener) {
		this.subscriptionListener = subscriptionListener;
	}

	public boolean isScrolling() {
		return scrolling;
	}

	// 滑动结束时若有待更新数据则通知adapter更新
	public void setScrolling(boolean scrolling) {
		// Setting scrolling to false flushes a pending refresh; setting it to true only records
		// the state.
		this.scrolling = scrolling;
		if (!scrolling) {
			if (needNotify) {
				notifyDataSetChanged();
			}
		}
	}
}
