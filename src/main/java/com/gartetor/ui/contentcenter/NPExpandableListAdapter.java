/*
 * Adapts an expandable list in which each group is an area from areaList. Its children are the
 * channels stored in childChannel under that area's id. Each child row shows a cached icon, or a
 * bundled newspaper image when none is cached, along with the title and a subscription state. The
 * add button runs AddSubscriptionTask and then notifies the subscription listener. addState 2
 * means added, 1 means adding, and any other value shows the add button.
 */
package com.gartetor.ui.contentcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.NPAreaInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.StatWrapper;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NPExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * The order of this list defines the group positions, and each area's id is the key into
	 * childChannel.
	 */
	private ArrayList<NPAreaInfo> areaList;
	private ImageCache imgCache;
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Returned for areas that have no entry in the map, so their child count is 0.
	 */
	private List<RssChannelInfo> emptyChannel = new ArrayList<RssChannelInfo>();
	private Map<Integer, List<RssChannelInfo>> childChannel;
	
	private boolean isAdded;
	private NPChannelAdapter.SubscriptionListener onAddSubscriptionListener;
	private SqliteCollectionsDao collectionsDao;

	public NPExpandableListAdapter(Context context,
			ArrayList<NPAreaInfo> areaList, Map<Integer, List<RssChannelInfo>> npChannelList) {
		this.context = context;
		this.areaList = areaList;
		this.childChannel = npChannelList;
		this.imgCache = ImageCache.getInstance();
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return this.areaList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getGroup returns the area's channel list, so its size is the child count.
		return ((List<RssChannelInfo>) getGroup(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return childChannel.get(getChildGroupKey(groupPosition)) != null ? childChannel.get(getChildGroupKey(groupPosition)) : emptyChannel;
	}

	private int getChildGroupKey(int groupPosition) {
		return areaList.get(groupPosition).getAreaId();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getGroup, this has no fallback. The list asks only for positions below
		// getChildrenCount, which is 0 for areas without an entry.
		return childChannel.get(getChildGroupKey(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return getChildGroupKey(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the uuid parsed as a number, so every child uuid must be a decimal number.
		return Long.valueOf(childChannel.get(getChildGroupKey(groupPosition)).get(childPosition).getUuid());
	}

	@Override
	public boolean hasStableIds() {
		// Stable ids hold only while area ids and channel uuids are unique.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupViewHolder groupViewHolder = null;
		if(convertView == null){
			groupViewHolder = getGenericView();
		}else{
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		groupViewHolder.textView.setText(areaList.get(groupPosition).getAreaName());
		
		if(isExpanded){
			childChannel.get(getChildGroupKey(groupPosition));
		}else{
			groupViewHolder.textView.setBackgroundResource(0);
		}
		
		return groupViewHolder.llLayout;
	}
	
	public GroupViewHolder getGenericView() {
		GroupViewHolder groupViewHolder = new GroupViewHolder();
		groupViewHolder.llLayout = (LinearLayout) mInflater.inflate(R.layout.np_area_item, null);
		groupViewHolder.textView = (TextView) groupViewHolder.llLayout.findViewById(R.id.tvNPareaName);
		groupViewHolder.ivNextLevl = (ImageView) groupViewHolder.llLayout.findViewById(R.id.ivnext);
		groupViewHolder.llLayout.setTag(groupViewHolder);
		return groupViewHolder;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Once setAdded(true) has been called, every child row is inflated again instead of being
		// recycled.
		if (convertView == null || isAdded()) {
			viewHolder = new ViewHolder();
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.rss_channel_list_item, null);
			// Only freshly inflated rows get the divider, so a recycled row keeps the single line
			// it already has.
			addBottomLine(convertView);
			viewHolder.ivCover = (ImageView) convertView
					.findViewById(R.id.ivRssChannelLogo);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvRssChannelName);
			viewHolder.ibtnAdd = (ImageButton) convertView
					.findViewById(R.id.ibtnRssChannelAdd);
			viewHolder.tvAdded = (TextView) convertView
					.findViewById(R.id.tvRssChannelAdded);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RssChannelInfo channelInfo = childChannel.get(getChildGroupKey(groupPosition)).get(childPosition);
		
		
		// Icons are cached under "icon_" plus the uuid, and a bundled drawable is used when
		// nothing is cached.
		Bitmap bmp = imgCache.getLocalByUrl("icon_" + channelInfo
				.getUuid(), channelInfo
				.getImgUrl());
		if (bmp == null) {
			bmp= imgCache
					.getLocalByResId(
							context,
							"icon_logo_newspaper",
							R.drawable.channel_newspaper);
		}
		viewHolder.ivCover.setImageBitmap(bmp);
		
		viewHolder.tvTitle.setText(channelInfo.getChannel());
		if (channelInfo.getAddState() == 2) {
			viewHolder.tvAdded.setVisibility(View.VISIBLE);
			viewHolder.ibtnAdd.setVisibility(View.GONE);
			viewHolder.tvAdded.setText(R.string.added);
		} else if (channelInfo.getAddState() == 1) {
			viewHolder.tvAdded.setVisibility(View.VISIBLE);
			viewHolder.ibtnAdd.setVisibility(View.GONE);
			viewHolder.tvAdded.setText(R.string.adding);
		} else {
			viewHolder.tvAdded.setVisibility(View.GONE);
			viewHolder.ibtnAdd.setVisibility(View.VISIBLE);
		}
		// The listener is attached again on every bind, so it acts on the channel currently shown
		// in this row, not on a channel the recycled view showed before.
		final TextView tvAddedTmp = viewHolder.tvAdded;
		final ImageButton ibtnAddTmp = viewHolder.ibtnAdd;
		viewHolder.ibtnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row shows "adding" and addState becomes 1 before the task starts. When the
				// task finishes, the state becomes 2, the subscription version timestamp is saved
				// and the listener is notified.
				tvAddedTmp.setVisibility(View.VISIBLE);
				ibtnAddTmp.setVisibility(View.GONE);
				tvAddedTmp.setText(R.string.adding);
				channelInfo.setAddState(1);
				AddSubscriptionTask task = new AddSubscriptionTask(context, getCollectionsDao());
				task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
					@Override
					public void onPostExecute(Object obj) {
						channelInfo.setAddState(2);
						tvAddedTmp.setText(R.string.added);
						RssSharedData.saveSubscriptionVersion(context,System.currentTimeMillis());
						if(NPExpandableListAdapter.this.getOnAddSubscriptionListener() != null){
							getOnAddSubscriptionListener().onAddSubscription(channelInfo);
						}
					}
				});
				task.execute(channelInfo);
				StatWrapper.onAddSubscribe(context);
			}
		});
		
		return convertView;
	}
	
	@SuppressLint("ResourceAsColor")
	private void addBottomLine(View convertView) {
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundColor(R.color.divider_line);
		// A width of -1 means match_parent and the height is 1 pixel, aligned to the bottom of
		// channelLayout, which must be a RelativeLayout.
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
				-1, 1);
		lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageView.setLayoutParams(lParams);
		((RelativeLayout) convertView.findViewById(R.id.channelLayout))
				.addView(imageView);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected; the user acts on them only through the add button.
		return false;
	}
	
	private class GroupViewHolder {
		public LinearLayout llLayout;
		public TextView textView;
		public ImageView ivNextLevl;
	}
	
	private class ViewHolder {
		public ImageView ivCover;
		public TextView tvTitle;
		public ImageButton ibtnAdd;
		public TextView tvAdded;
		public LinearLayout vlLine;
	}
	
	public boolean isAdded() {
		return isAdded;
	}

	/**
	 * Setting this to true stops getChildView from recycling rows.
	 */
	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}
	/**
	 * @return the collectionsDao
	 */
	public SqliteCollectionsDao getCollectionsDao() {
		return collectionsDao;
	}

	/**
	 * @param collectionsDao the collectionsDao to set
	 */
	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}
	
	public NPChannelAdapter.SubscriptionListener getOnAddSubscriptionListener() {
		return onAddSubscriptionListener;
	}

	public void setOnAddSubscriptionListener(
			NPChannelAdapter.SubscriptionListener onAddSubscriptionListener) {
		this.onAddSubscriptionListener = onAddSubscriptionListener;
	}

}
