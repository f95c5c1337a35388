/*
 * Binds a list of RssChannelInfo entries to tiles of a ScrollPagerAdapter, where a null entry
 * stands for the add tile that is shown only outside edit mode. getView inflates or reuses a tile,
 * then setChannelView routes each non-null entry to one of three painters (fixed channel, web app,
 * RSS) that set the cover, title, background and delete button. Covers come from loadImage, which
 * checks the shared ImageCache before reading a local file. When backgroundRandom is on, getColor
 * picks a tile color that differs from nearby tiles, and saveColorByPosition stores it in
 * SharedPreferences under the channel uuid so the same channel keeps its color on later binds.
 */
package com.gartetor.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.MyStyle;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.BitmapUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.widget.ScrollPagerAdapter;
import com.superlib.R;

import java.util.List;
import java.util.Random;

public class SubscriptionScrollPagerAdapter extends ScrollPagerAdapter {

	/**
	 * Owned by the caller and changed in place by exchange; getCount treats a null last element as
	 * the add tile.
	 */
	private List<RssChannelInfo> channelList;
	protected Context context;
	private int layoutId;
	private LayoutInflater layoutInflater;
	private ImageCache imgCache;
	private int coverImgWidthInPx = 0;
	private int coverImgHeightInPx = 0;
	private boolean editMode = false;
	/**
	 * Shared by every tile's delete button: it is cleared on a click and set again 500 ms later,
	 * so clicks in that window are ignored on all tiles.
	 */
	private boolean canDelete = true;

	public boolean isBackgroundRandom() {
		return backgroundRandom;
	}

	public void setBackgroundRandom(boolean backgroundRandom) {
		this.backgroundRandom = backgroundRandom;
	}
	
	/**
	 * When true, tiles get a color from getColor instead of the MyStyle color resource.
	 */
	private boolean backgroundRandom;
	private OnItemDeleteListener onItemDeleteListener;
	private SqliteCollectionsDao collectionsDao;
	
	/**
	 * Palette from the home_item_colors array resource that getColor draws from.
	 */
	private int[] mItemColors;
	private Random mRandom;
	/**
	 * Maps a channel uuid to its saved tile color; getInt returning -1 means no color is stored
	 * yet.
	 */
	private SharedPreferences sp;
	
	public SubscriptionScrollPagerAdapter(Context context, List<RssChannelInfo> channelList,
			int layoutId) {
		this.context = context;
		this.channelList = channelList;
		this.layoutId = layoutId;
		layoutInflater = LayoutInflater.from(context);
		imgCache = ImageCache.getInstance();
		
		mItemColors = context.getResources().getIntArray(R.array.home_item_colors);
		mRandom = new Random();
		sp = context.getSharedPreferences("lib_zs", Context.MODE_PRIVATE);
	}

	public SubscriptionScrollPagerAdapter(Context context,
			List<RssChannelInfo> channelList) {
		this(context, channelList, R.layout.subscription_content_item);
	}

	@Override
	public int getCount() {
		// In edit mode a trailing null (the add tile) is hidden: for five entries ending in null,
		// edit mode gives 4 and normal mode 5. An empty list gives 0 in both modes.
		return editMode && channelList.size() > 0
				&& channelList.get(channelList.size() - 1) == null ? channelList
				.size() - 1 : channelList.size();
	}

	@Override
	public int getDataCount() {
		// Counts all entries but the last one, which is taken to be the add tile; for [A, B, null]
		// it returns 2.
		return channelList.size() - 1;
	}

	@Override
	public void exchange(int startPosition, int endPosition) {
		// Removing first shifts later indices, so the item lands at endPosition in the final list:
		// [A, B, C, D] with exchange(0, 2) gives [B, C, A, D].
		RssChannelInfo channel = channelList.remove(startPosition);
		channelList.add(endPosition, channel);
	}

	@Override
	public View getView(final int position, View convertView, boolean isCurScreen) {
		ViewHolder viewHolder;
		// Holder pattern: a new tile caches its child views in a ViewHolder stored as the view's
		// tag, and a reused tile reads them back.
		if (convertView == null) {
			convertView = layoutInflater.inflate(layoutId, null);
			viewHolder = new ViewHolder();
			viewHolder.vContainer = convertView.findViewById(R.id.vContainer);
			viewHolder.ivCover = (ImageView) convertView
					.findViewById(R.id.ivSubscriptionItemCover);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvSubscriptionItemTitle);
			viewHolder.vAddNotice = convertView
					.findViewById(R.id.llSubscriptionAddNotice);
			viewHolder.ibtnDelete = (ImageButton) convertView
					.findViewById(R.id.ibtnSubscriptionDelete);
			viewHolder.ivAdd = (ImageView) convertView
					.findViewById(R.id.ivSubscriptionItemAdd);
			viewHolder.ivTag = (ImageView) convertView.findViewById(R.id.ivSubscriptionItemTag);
			convertView.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A null entry in edit mode matches neither branch below, so the tile keeps what it showed
		// before; getCount hides a trailing null in that mode.
		final RssChannelInfo channelInfo = channelList.get(position);
		if (channelInfo == null && !editMode) { // 加号项
			// add btn
			viewHolder.vContainer.setBackgroundResource(R.drawable.grid_add_bg_xml);
			// Clears every field a channel painter may have set, since a reused view can come from
			// any position.
			viewHolder.ivCover.setImageBitmap(null);
			viewHolder.tvTitle.setText("");
			viewHolder.tvTitle.setBackgroundResource(0);
			viewHolder.vAddNotice.setVisibility(View.VISIBLE);
			viewHolder.ivAdd.setImageResource(R.drawable.grid_add_icon);
			viewHolder.ibtnDelete.setVisibility(View.GONE);
			viewHolder.ivTag.setImageDrawable(null);
		} else if (channelInfo != null) {
			setChannelView(position, isCurScreen, viewHolder, channelInfo);
		}
		// Set again on every bind so a reused view reports the channel and position it now shows.
		viewHolder.ibtnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (canDelete) {
					canDelete = false;
					// The flag is cleared before the listener runs, so a second click during or
					// shortly after the callback is dropped until this task runs.
					v.postDelayed(new Runnable() {

						@Override
						public void run() {
							canDelete = true;
						}
					}, 500);
					if (onItemDeleteListener != null) {
						onItemDeleteListener.onDelete(channelInfo, position);
					}
				}

			}
		});
		// Gives press feedback on the title: ACTION_DOWN saves its background and tints it
		// half-transparent black, then the saved background returns after 500 ms or on ACTION_UP
		// or ACTION_CANCEL, whichever comes first. Returning false leaves the event to click
		// handling.
		convertView.setOnTouchListener(new View.OnTouchListener() {

			private Drawable drawable;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// 改变View背景
			      ViewHolder viewHolder = (ViewHolder) view.getTag();
			      final View v = viewHolder.tvTitle;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					drawable = v.getBackground();
					v.setBackgroundColor(0x80000000);
					v.postDelayed(new ChangeViewBackgroundTask(v,
								drawable), 500);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(drawable);
					drawable = null;
				}
				return false;
			}
		});

		return convertView;
	}
	/**
	 * Restores a saved background when posted after a delay, then drops its references to the view
	 * and drawable.
	 */
	class ChangeViewBackgroundTask implements Runnable {
		
		private View view;
		private Drawable bgDrawable;
		
		public ChangeViewBackgroundTask(View view, Drawable bgDrawable) {
			super();
			this.view = view;
			this.bgDrawable = bgDrawable;
		}

		@Override
		public void run() {
			view.setBackgroundDrawable(bgDrawable);
			view = null;
			bgDrawable = null;
		}
	}
	protected void setChannelView(int position, boolean isCurScreen,
			ViewHolder viewHolder, RssChannelInfo channelInfo) {
		// Checks run in order: the two fixed-site uuids from string resources, then resource type
		// 10 or 0 as a web app, with anything else drawn as an RSS feed.
		if (channelInfo.getUuid().equals(
				context.getString(R.string.site_id_my_bookshelf))) {
			setFixedChannelView(position, viewHolder, channelInfo,
					R.drawable.channel_my_bookshelf);
		} else if (channelInfo.getUuid().equals(
				context.getString(R.string.site_id_tittle_video))) {
			setFixedChannelView(position, viewHolder, channelInfo,
					R.drawable.channel_tittle_video);
		} else if (channelInfo.getResourceType() == 10
				|| channelInfo.getResourceType() == 0) {
			setWebAppView(position, isCurScreen, viewHolder, channelInfo);
		} else {
			setRssView(position, isCurScreen, viewHolder, channelInfo);
		}
	}
	
	public void setRssView(int position, boolean isCurScreen, ViewHolder viewHolder,
			RssChannelInfo channelInfo) {
		Bitmap bmp = null;
		
		// Covers are read only for tiles on the current screen; other tiles show the default icon
		// until they are bound again with isCurScreen true.
		if (isCurScreen) {
			bmp = loadImage(channelInfo.getUuid());
		}

			viewHolder.tvTitle.setText(channelInfo.getChannel());
	// Without a cover the tile shows the default RSS icon on a colored background; with one, the
	// image fills the tile, center-cropped, over a transparent container with a gradient behind
	// the title.
	if (bmp == null) {
			setCoverLayoutParams(viewHolder);
			if (!backgroundRandom) {
				viewHolder.vContainer.setBackgroundResource(MyStyle
						.getColorResId());
			}else {
				// Saved on every bind; getColor returns the stored value when present, so the
				// color stays the same across rebinds.
				int color1 = getColor(position);
				saveColorByPosition(channelInfo.getUuid(), color1);
				viewHolder.vContainer.setBackgroundColor(color1);
			}

			viewHolder.ivCover
					.setImageResource(R.drawable.channel_rss_nomal_icon);
			viewHolder.tvTitle.setBackgroundResource(0);
			
		}
		else {
			viewHolder.ivCover.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			viewHolder.ivCover.setPadding(0, 0, 0, 0);
			viewHolder.ivCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.vContainer
					.setBackgroundResource(R.color.trans);
			viewHolder.ivCover.setImageBitmap(bmp);
			viewHolder.tvTitle
					.setBackgroundResource(R.drawable.gradient_black_bg_xml);
		}
		viewHolder.vAddNotice.setVisibility(View.GONE);
		// RSS tiles show delete in any edit mode, while web app and fixed tiles also need
		// getFocus() == 0.
		if (editMode) {
			viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ibtnDelete.setVisibility(View.GONE);
		}
	}

	public void setWebAppView(int position, boolean isCurScreen,
			ViewHolder viewHolder, RssChannelInfo channelInfo) {
		
		setCoverLayoutParams(viewHolder);
		Bitmap bmp = null;
		
		if (isCurScreen) {
			bmp = loadImage(channelInfo.getUuid());
		}

		if (bmp != null) {
			viewHolder.ivCover.setImageBitmap(bmp);
		} else {
			viewHolder.ivCover.setImageResource(R.drawable.channel_webapp_default);
		}
		viewHolder.tvTitle.setText(channelInfo.getChannel());
		viewHolder.tvTitle.setBackgroundResource(0);
		// Entries whose getAvailable() is not 1 get a half-transparent grey (alpha 128, RGB 167
		// each) in place of a theme or random color.
		if (channelInfo.getAvailable() == 1) {
			if (!backgroundRandom) {
				viewHolder.vContainer.setBackgroundResource(MyStyle.getColorResId());
			}
			 else {
				int color = getColor(position);
				saveColorByPosition(channelInfo.getUuid(), color);
				viewHolder.vContainer.setBackgroundColor(color);
			}
		} else {
			viewHolder.vContainer.setBackgroundColor(Color.argb(128, 167,
					167, 167));
		}
		viewHolder.vAddNotice.setVisibility(View.GONE);
		viewHolder.ibtnDelete.setVisibility(View.GONE);
		viewHolder.ivTag.setImageDrawable(null);
		if (editMode && channelInfo.getFocus() == 0) {
			viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ibtnDelete.setVisibility(View.GONE);
		}
	}

	/**
	 * Icon layout: the cover is centered at its own size with 10 dp bottom padding. setRssView
	 * switches to full-size params when it has an image, so each painter sets the params it needs
	 * on a reused view.
	 */
	public void setCoverLayoutParams(ViewHolder viewHolder) {
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
	     viewHolder.ivCover.setPadding(0, 0,0,DisplayUtil.dp2px(context, 10));
		viewHolder.ivCover.setLayoutParams(lps);
		viewHolder.ivCover.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * Child views of one tile, cached in the tile's tag by getView and read back by
	 * releaseViewResources and the touch listener.
	 */
	protected class ViewHolder {
		public View vContainer;
		public ImageView ivCover;
		public ImageView ivAdd;
		public TextView tvTitle;
		public View vAddNotice;
		public ImageButton ibtnDelete;
		public ImageView ivTag;
	}

	@Override
	public void releaseViewResources(int position, View convertView) {
		// Drops the cover bitmap and resets to the MyStyle color only for channel tiles whose uuid
		// lacks the fixed-site prefix; fixed-site tiles and the null add tile are left as they
		// are.
		if (convertView != null) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			RssChannelInfo channelInfo = channelList.get(position);
			if (channelInfo != null &&
					!channelInfo.getUuid()
					.startsWith(
							context.getString(R.string.fixed_site_id_header))) {
				viewHolder.ivCover.setImageDrawable(null);
				viewHolder.vContainer.setBackgroundResource(MyStyle
						.getColorResId());
			}
		}

	}

	/**
	 * Uses a drawable resource as the cover, so unlike the other painters it never reads the image
	 * cache.
	 */
	public void setFixedChannelView(int position, ViewHolder viewHolder,
			RssChannelInfo channelInfo, int imageResId) {
		setCoverLayoutParams(viewHolder);
		if (channelInfo.getAvailable() == 1) {
			if (!backgroundRandom) {
				viewHolder.vContainer.setBackgroundResource(MyStyle.getColorResId());
			} else {
				int color = getColor(position);
				saveColorByPosition(channelInfo.getUuid(), color);
				viewHolder.vContainer.setBackgroundColor(color);
			}
		} else {
			viewHolder.vContainer.setBackgroundColor(Color.argb(128, 167, 167,
					167));
		}
		viewHolder.ivCover.setImageResource(imageResId);
		viewHolder.tvTitle.setText(channelInfo.getChannel());
		viewHolder.tvTitle.setBackgroundResource(0);
		viewHolder.vAddNotice.setVisibility(View.GONE);
		if (editMode && channelInfo.getFocus() == 0) {
			viewHolder.ibtnDelete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ibtnDelete.setVisibility(View.GONE);
		}
		viewHolder.ivTag.setImageDrawable(null);
	}

	/**
	 * Looks in the shared memory cache first, then decodes the site cover from local storage and
	 * caches it on success; returns null when neither has it.
	 */
	private Bitmap loadImage(String id) {
		Bitmap bmp = imgCache.get(id);
		if (bmp == null) {
			String imgPath = PathUtil.getLocalSiteCoverPath(id);
			bmp = BitmapUtil.getLocalBitmap(imgPath);
			if (bmp != null) {
				imgCache.put(id, bmp);
			}
		}
		return bmp;
	}

	public void setCoverImgWidth(int width) {
		coverImgWidthInPx = width;
	}

	public void setCoverImgHeight(int height) {
		coverImgHeightInPx = height;
	}

	public void setCoverImgPadding(int paddingPx) {

	}

	@Override
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Takes effect on the next getCount and getView calls; this setter does not redraw the tiles
	 * itself.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
		this.collectionsDao = collectionsDao;
	}

	public void setOnItemDeleteListener(
			OnItemDeleteListener onItemDeleteListener) {
		this.onItemDeleteListener = onItemDeleteListener;
	}

	/**
	 * Called from a tile's delete button with the bound channel and its position.
	 */
	public interface OnItemDeleteListener {
		public void onDelete(RssChannelInfo channel, int position);
	}

	@Override
	public void notifyDataSetChanged() {
		
		super.notifyDataSetChanged();
	}


	/**
	 * 取该位置已保存的颜色；没有则随机选一个，
	 * 且不与前后相邻位置已保存的颜色相同。
	 * @param position
	 * @return
	 */
	protected int getColor(int position) {
		// -1 marks a neighbor with no saved color or one outside the checked range.
		int arColor1 = -1;
		int arColor2 = -1;
		int arColor3 = -1;
		int arColor4 = -1;
		// 左2
		if (position - 2 >= 0) {
			String arUuid = channelList.get(position - 2).getUuid();
			arColor1 = sp.getInt(arUuid, -1);
		}

		// 左1
		if (position - 1 >= 0) {
			String arUuid = channelList.get(position - 1).getUuid();
			arColor2 = sp.getInt(arUuid, -1);
		}
	
		// 右1
		// listsize -1是防止最后取到null
		if (position + 1 < channelList.size() - 1) {
			String arUuid = channelList.get(position + 1).getUuid();
			arColor3 = sp.getInt(arUuid, -1);
		}
		// 右2
		if (position + 2 < channelList.size() - 1) {
			// With six entries, position 3 checks index 4 but not 5, so arColor4 stays -1.
			String arUuid = channelList.get(position + 2).getUuid();
			arColor4 = sp.getInt(arUuid, -1);
		}
		
		String uuid = channelList.get(position).getUuid();
		int color = sp.getInt(uuid, -1);

		// Only a missing color is drawn anew: even positions avoid the saved colors two to the
		// left and one and two to the right, odd positions those two and one to the left and one
		// to the right. Random palette draws repeat until one passes.
		if (color == -1) {
			do {
				color = mItemColors[mRandom.nextInt(mItemColors.length)];
				if (position % 2 == 0) {
					if (color != arColor1 && color != arColor3
							&& color != arColor4) {
						break;
					}
				}
			    else{
					if(color != arColor1 && color != arColor2
							&& color != arColor3){
						break;
					}
				}
			} while (true);
		}
		
		return color;
	}
	/**
	 * Keyed by uuid, not position; commit writes synchronously before returning.
	 */
	private void saveColorByPosition(String uuid, int color) {
			sp.edit().putInt(uuid, color).commit();
	}
}
