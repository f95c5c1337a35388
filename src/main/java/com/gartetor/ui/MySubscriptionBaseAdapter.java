/*
 * Binds a list of subscribed channels to grid cells, drawing a null entry as the add tile and each
 * channel with cover, title and, in edit mode, a selection marker. The selection lives in a set
 * that callers read and clear through getSelectedChannels. A click either toggles selection or
 * goes to the item-click listener, and a long press goes to the long-click listener. Subclasses
 * draw covers and the add tile and attach extra listeners through protected hooks.
 */
package com.gartetor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.BitmapUtil;
import com.superlib.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySubscriptionBaseAdapter extends BaseAdapter {
	
	protected Context mContext;
	/**
	 * Held by reference, not copied, so the adapter draws whatever this list contains when the
	 * grid redraws.
	 */
	protected List<RssChannelInfo> channelList;
	private LayoutInflater inflater;
	private ImageCache imgCache;
	protected OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private OnUpdateSelectedNumListener onUpdateSelectedNumListener;
	private int itemLayoutRes;
	
	protected boolean editMode = false;			// 是否是编辑样式
	/**
	 * Membership uses RssChannelInfo's equals and hashCode; the set is emptied whenever edit mode
	 * is turned off.
	 */
	private Set<RssChannelInfo> selectedChannels;		// 已选中的项目
	
	public MySubscriptionBaseAdapter(Context context, 
			List<RssChannelInfo> channelList, 
			int itemLayoutRes) {
		mContext = context;
		this.channelList = channelList;
		inflater = LayoutInflater.from(context);
		imgCache = ImageCache.getInstance();
		this.itemLayoutRes = itemLayoutRes;
		
		selectedChannels = new HashSet<RssChannelInfo>();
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New cells are inflated and their child views cached in a ViewHolder tag; recycled cells
		// reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(itemLayoutRes, null);
			viewHolder = new ViewHolder();
			
			initViewHolder(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final RssChannelInfo channelInfo = channelList.get(position);
		
		// Visibility is reset first because a recycled cell may still carry the add tile's state.
		viewHolder.rlContainer.setVisibility(View.VISIBLE);
		if (viewHolder.rlAdd != null) {
			viewHolder.rlAdd.setVisibility(View.GONE);
		}
		
		if (channelInfo == null) {					// 添加状态
			viewHolder.ivSelector.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the cell's space for the add tile; the add view
			// itself is hidden in edit mode so it cannot be chosen then.
			viewHolder.rlContainer.setVisibility(View.INVISIBLE);
			setAddItemView(viewHolder);

			if (viewHolder.rlAdd != null) {
				if (editMode) {
					viewHolder.rlAdd.setVisibility(View.GONE);
				} else {
					viewHolder.rlAdd.setVisibility(View.VISIBLE);
				}
			}
		} else if (channelInfo != null) {
			viewHolder.rlContainer.setVisibility(View.VISIBLE);
			
			Bitmap bmp = loadImage(channelInfo.getUuid());
			setItemCover(viewHolder, bmp);
			setItemTitle(viewHolder, channelInfo);
			// In edit mode the selector is marked selected only for channels currently in
			// selectedChannels.
			if (editMode) {
				viewHolder.selectedBg.setVisibility(View.VISIBLE);
				viewHolder.ivSelector.setVisibility(View.VISIBLE);
				if (selectedChannels.contains(channelInfo)) {
					viewHolder.ivSelector.setSelected(true);
				} else {
					viewHolder.ivSelector.setSelected(false);
				}
			} else {
				viewHolder.ivSelector.setVisibility(View.GONE);
				viewHolder.selectedBg.setVisibility(View.GONE);
			}
		}
		
		// Listeners are set on every bind so a recycled cell uses its current position and
		// channel.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode a click toggles the channel in the set, reports the new count and
				// redraws; otherwise it reports the position with isControl false.
				if (editMode) {
					if (selectedChannels.contains(channelInfo)) {
						selectedChannels.remove(channelInfo);
					} else {
						selectedChannels.add(channelInfo);
					}
					
					if (onUpdateSelectedNumListener != null) {
						onUpdateSelectedNumListener.onUpdateSelectedNum(selectedChannels.size());
					}
					
					notifyDataSetChanged();
				} else {
					onItemClickListener.onItemClick(position, false);
				}
			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onItemLongClickListener.onItemLongClick();
				// Returning false leaves the long press unconsumed, so the platform also delivers
				// the click when the finger lifts.
				return false;
			}
		});
		
		setViewListener(viewHolder, position);
		setViewTouchEvent(convertView);
		
		return convertView;
	}

	/**
	 * Subclass hook for extra per-cell listeners; the base version does nothing.
	 */
	protected void setViewListener(ViewHolder viewHolder, final int position) {
	}

	protected void initViewHolder(View convertView, ViewHolder viewHolder) {
		viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		viewHolder.ivSelector = (ImageView) convertView.findViewById(R.id.edit_selected);
		viewHolder.ivCoverTop = (ImageView) convertView.findViewById(R.id.ivCoverTop);
		viewHolder.selectedBg = (RelativeLayout) convertView.findViewById(R.id.selectedBg);
		viewHolder.llTitle = (LinearLayout) convertView.findViewById(R.id.llTitle);
		viewHolder.tvEpisode = (TextView) convertView.findViewById(R.id.tvEpisode);
		viewHolder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
		// rlAdd may be absent from some item layouts, which is why getView checks it for null.
		viewHolder.rlAdd = (RelativeLayout) convertView.findViewById(R.id.rlAdd);
	}

	protected void setItemTitle(ViewHolder viewHolder, RssChannelInfo channelInfo) {
		viewHolder.tvTitle.setText(channelInfo.getChannel());
	}

	/**
	 * Empty hooks that subclasses override to draw the cover bitmap and the add tile.
	 */
	protected void setItemCover(ViewHolder viewHolder, Bitmap bmp) {
		
	}

	protected void setAddItemView(ViewHolder viewHolder) {
		
	}

	protected void setViewTouchEvent(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the ivCoverTop overlay while pressed and hides it on release or cancel;
				// returning false lets click and long-click handling continue.
				int action = event.getAction();
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				if (action == MotionEvent.ACTION_DOWN) {
					viewHolder.ivCoverTop.setVisibility(View.VISIBLE);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					viewHolder.ivCoverTop.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	protected Bitmap loadImage(String id) {
		// Looks up the uuid in the shared cache, otherwise decodes the local site cover file and
		// caches that result, then reads from the cache again.
		Bitmap bmp = imgCache.get(id);
		if (bmp == null) {
			String imgPath = PathUtil.getLocalSiteCoverPath(id);
			bmp = BitmapUtil.getLocalBitmap(imgPath);
			imgCache.put(id, bmp);
		}
		return imgCache.get(id);
	}
	
	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public void setEditMode(boolean editMode) {
		// Leaving edit mode clears the selection; the count is reported in both directions so the
		// delete label stays in step, then all cells are redrawn.
		this.editMode = editMode;
		if (!editMode) {
			selectedChannels.clear();
		}
		
		if (onUpdateSelectedNumListener != null) {
			onUpdateSelectedNumListener.onUpdateSelectedNum(selectedChannels.size());
		}
		
		notifyDataSetChanged();
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Returns the live set rather than a copy, so callers that change it change the adapter's
	 * selection.
	 */
	public Set<RssChannelInfo> getSelectedChannels() {
		return selectedChannels;
	}
	
	public void setOnUpdateSelectedNumListener(
			OnUpdateSelectedNumListener onUpdateSelectedNumListener) {
		this.onUpdateSelectedNumListener = onUpdateSelectedNumListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position, boolean isControl);
	}
	
	public interface OnItemLongClickListener {
		public void onItemLongClick();
	}
	
	public interface OnUpdateSelectedNumListener {
		public void onUpdateSelectedNum(int selectedNum);
	}

	protected class ViewHolder {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvEpisode;
		public LinearLayout llTitle;
		public ImageView ivState;
		public ImageView ivSelector;
		public ImageView ivCoverTop;
		public View pbWait;
		public RelativeLayout rlContainer;
		public RelativeLayout selectedBg;
		RelativeLayout rlAdd;
	}
}
