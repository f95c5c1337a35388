/*
 * Adapts a list of channel entries into tiles for a two-column staggered grid, where a null entry
 * is drawn as an add tile. Each getView call inflates a new tile, sizes it from the parent height,
 * paints a background colour chosen by channel id and fills icons and titles. loadCover then shows
 * a cached cover from disk and may refresh it on a worker thread, which hands the download back to
 * the main thread through mHandler. Edit mode and the two listener interfaces connect taps, long
 * presses and delete buttons to the host, and getColors can draw random tile colours and persist
 * them per id.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelCoverInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.util.Utils;
import com.gartetor.gdzhongshan.widget.StaggeredGridView;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.List;
import java.util.Random;

public class SubscriptionAdapter2 extends ArrayAdapter<RssChannelInfo> {
	private static final String TAG = SubscriptionAdapter2.class.getSimpleName();
	/**
	 * Only NUM_ROWS enters the tile height formula here.
	 */
	protected static final int NUM_COLUMNS = 2;
	protected static final int NUM_ROWS = 4;
	/**
	 * Gap between rows in dp, converted to pixels once in the constructor.
	 */
	private static final int VERTICAL_SPACING = 6;
	private static final int ITEM_LAYOUT_RES_ID = R.layout.item_subscription;
	/**
	 * Preferences key for the time in milliseconds of the last cover download; one value is shared
	 * by every channel.
	 */
	private static final String SP_KEY_LAST_LOAD_ICON_TIME = "last_load_icon_time";

	private Context mContext;
	private Handler mHandler;

	private List<RssChannelInfo> mSubscriptionList;

	/**
	 * Height in pixels of the grid's parent; tile height is derived from it, and a value of 0
	 * yields a negative height, (0 - 48) / 4.5 truncated to -10 with a 12 px gap.
	 */
	private int mParentHeight;
	private int mVerticalSpacingPX;
	private LayoutInflater mLayoutInflater;

	/**
	 * Palette read from resources; getColors picks from it at random.
	 */
	private int[] mItemColors;
	private Random mRandom;
	/**
	 * Holds the per-channel colours under the channel id and the last cover download time.
	 */
	private SharedPreferences sp;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Only getView reads this, so toggling it shows or hides delete buttons once tiles are drawn
	 * again.
	 */
	private boolean editMode;

	private OnItemClickListener onItemClickListener;
	private OnItemEditorListener onItemEditorListener;

	/**
	 * Views of one tile; the layout holds two icon and title pairs because the flipper shows
	 * either the wide or the narrow arrangement.
	 */
	static class ViewHolder {
		RelativeLayout rlContent;
		ImageView ivContent;
		ViewFlipper vfContent;
		ImageView ivIcon;
		TextView tvTitle;
		ImageView ivLeftIcon;
		TextView tvLeftTitle;
		Button btnDelete;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	
	public OnItemEditorListener getOnItemEditorListener() {
		return onItemEditorListener;
	}

	
	public void setOnItemEditorListener(OnItemEditorListener onItemEditorListener) {
		this.onItemEditorListener = onItemEditorListener;
	}

	
	/**
	 * parentHeight is in pixels. new Handler() binds to the looper of the constructing thread, so
	 * cover updates posted through mHandler run on that thread.
	 */
	public SubscriptionAdapter2(Context context, List<RssChannelInfo> subscriptionList, int parentHeight) {
		super(context, ITEM_LAYOUT_RES_ID, subscriptionList);
		this.mContext = context;
		mHandler = new Handler();
		this.mSubscriptionList = subscriptionList;
		this.mParentHeight = parentHeight;
		this.mVerticalSpacingPX = DisplayUtil.dp2px(context, VERTICAL_SPACING);
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mItemColors = context.getResources().getIntArray(R.array.home_item_colors);
		this.mRandom = new Random();
		this.sp = context.getSharedPreferences("lib_zs", Context.MODE_PRIVATE);
		this.mImageLoader = ImageLoader.getInstance();
		this.mOptions = new DisplayImageOptions.Builder().
				cacheInMemory(true).
				cacheOnDisk(true).
				displayer(new FadeInBitmapDisplayer(500)).
				build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh view is inflated on each call rather than reusing convertView, so delete
		// visibility and listeners start from the layout defaults every time.
		convertView = mLayoutInflater.inflate(ITEM_LAYOUT_RES_ID, parent, false);
		final ViewHolder viewHolder = initViewHolder(position, convertView);
		// A null item marks the add-subscription tile: it gets grey text and the add icon in both
		// layouts, and its tap reports null to onItemClick.
		final RssChannelInfo item = getItem(position);
		if (item == null) {
			viewHolder.ivContent.setBackgroundResource(R.drawable.grid_add_bg_xml);
			viewHolder.ivIcon.setImageResource(R.drawable.grid_add_icon);
			viewHolder.ivLeftIcon.setImageResource(R.drawable.grid_add_icon);
			
			viewHolder.ivIcon.setVisibility(View.VISIBLE);
			viewHolder.ivLeftIcon.setVisibility(View.VISIBLE);
			
			viewHolder.tvTitle.setText(R.string.add_subscription);
			viewHolder.tvTitle.setTextColor(Color.rgb(179, 179, 179));
			viewHolder.tvLeftTitle.setTextColor(Color.rgb(179, 179, 179));
			
			setItemListener(convertView, item);
		} else {
			setChannelView(position, viewHolder, item);
			
			// Only channels with focus 0 can be deleted; setChannelView has already hidden the
			// button, so every other case keeps it GONE.
			if (isEditMode() && item.getFocus() == 0) {
				viewHolder.btnDelete.setVisibility(View.VISIBLE);
				viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is captured when this tile is drawn, so it reflects the list as
						// it was then.
						if (onItemEditorListener != null) {
							onItemEditorListener.onDelete(position, item);
						}
					}
				});
			}
			
			setItemListener(convertView, item);
		}
		return convertView;
	}

	/**
	 * A tap forwards the item, null for the add tile; a long press asks the host to start editing
	 * and returns true, which consumes the gesture so no tap follows it.
	 */
	private void setItemListener(View convertView, final RssChannelInfo item) {
		if (convertView != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SubscriptionAdapter2.this.onItemClickListener != null) {
						SubscriptionAdapter2.this.onItemClickListener.onItemClick(item);
					}
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (SubscriptionAdapter2.this.onItemEditorListener != null) {
						SubscriptionAdapter2.this.onItemEditorListener.onEditingStarted();
					}
					return true;
				}
			});
		}
	}


	/**
	 * Height fits four and a half rows in the parent after four gaps: with parentHeight 1000 and a
	 * 12 px gap, (1000 - 48) / 4.5 = 211.5, truncated to 211 px. Positions 0 and 6 span both
	 * columns and show flipper child 1; every other position spans one column and shows child 0.
	 */
	private ViewHolder initViewHolder(int position, View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = (int) ((mParentHeight - mVerticalSpacingPX * (NUM_ROWS + 0)) / (NUM_ROWS + 0.5f));
		ViewGroup.LayoutParams lp = viewHolder.rlContent.getLayoutParams();
		lp.width = width;
		lp.height = height;
		viewHolder.rlContent.setLayoutParams(lp);
		
		viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.ivContent);
		viewHolder.vfContent = (ViewFlipper) convertView.findViewById(R.id.vfContent);
		viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
		viewHolder.ivLeftIcon = (ImageView) convertView.findViewById(R.id.ivLeftIcon);
		viewHolder.tvLeftTitle = (TextView) convertView.findViewById(R.id.tvLeftTitle);
		viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
		viewHolder.tvLeftTitle.setTextColor(mContext.getResources().getColor(android.R.color.white));
		viewHolder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
		
		if (position == 0 || position == 6) {
			viewHolder.vfContent.setDisplayedChild(1);
			// The grid reads span from its own LayoutParams type, so the inflated params are
			// wrapped in it.
			StaggeredGridView.LayoutParams slp = new StaggeredGridView.LayoutParams(convertView.getLayoutParams());
			slp.span = 2;
			convertView.setLayoutParams(slp);
		} else {
			viewHolder.vfContent.setDisplayedChild(0);
			StaggeredGridView.LayoutParams slp = new StaggeredGridView.LayoutParams(convertView.getLayoutParams());
			slp.span = 1;
			convertView.setLayoutParams(slp);
		}
		return viewHolder;
	}

	/**
	 * Resets the delete button, paints a flat colour chosen by channel id, clears both icons to
	 * transparent so the cover step starts blank, writes the channel name to both title views and
	 * then hands over to loadCover.
	 */
	protected void setChannelView(int position, final ViewHolder viewHolder, final RssChannelInfo subscription) {
		viewHolder.btnDelete.setVisibility(View.GONE);
		// Ids with no match keep this default blue; the local search id comes from a string
		// resource while the rest are fixed ids.
		int color = Color.rgb(8, 102, 174);
		if (mContext.getString(R.string.site_id_local_library_search).equals(subscription.getUuid())) {
			color = Color.rgb(26, 167, 88);
		} else if ("yijianxujie".equals(subscription.getUuid())) {
			color = Color.rgb(8, 102, 174);
		} else if ("huodonggonggao".equals(subscription.getUuid())) {
			color = Color.rgb(231, 110, 31);
		} else if ("xiliejiangzuo".equals(subscription.getUuid())) {
			color = Color.rgb(30, 116, 165);
		} else if ("zaixianzhanlan".equals(subscription.getUuid())) {
			color = Color.rgb(0, 138, 203);
		} else if ("tushu".equals(subscription.getUuid())) {
			color = Color.rgb(33, 155, 179);
		} else if ("xueshuziyuan".equals(subscription.getUuid())) {
			color = Color.rgb(26, 167, 88);
		} else if ("baozhi".equals(subscription.getUuid())) {
			color = Color.rgb(30, 116, 165);
		} else if ("shake".equals(subscription.getUuid())) {
			color = Color.rgb(231, 110, 31);
		} else if ("scan".equals(subscription.getUuid())) {
			color = Color.rgb(30, 199, 106);
		} else if ("louceng".equals(subscription.getUuid())) {
			color = Color.rgb(30, 199, 106);
		}
		
		viewHolder.ivContent.setImageDrawable(new ColorDrawable(color));
		viewHolder.ivIcon.setImageResource(android.R.color.transparent);
		viewHolder.ivIcon.setVisibility(View.VISIBLE);
		viewHolder.tvTitle.setText(subscription.getChannel());
		
		viewHolder.ivLeftIcon.setImageResource(android.R.color.transparent);
		viewHolder.ivLeftIcon.setVisibility(View.VISIBLE);
		viewHolder.tvLeftTitle.setText(subscription.getChannel());
		
		loadCover(position, viewHolder, subscription);
	}

	/**
	 * Returns the stored colour for the channel at position, where -1 means none is stored, or
	 * else draws one at random until it differs from stored colours of nearby tiles: even
	 * positions check offsets -2, +1 and +2, odd ones -2, -1 and +1. Neighbours without a stored
	 * colour count as -1, and forward neighbours are read only when their index is below size - 1.
	 * A new colour is written with commit, a synchronous disk write.
	 */
	protected int getColors(int position) {
		RssChannelInfo subscription = mSubscriptionList.get(position);
		String uuid = subscription.getUuid();
		int color = sp.getInt(uuid, -1);
		if (color == -1) {
			int arColor1 = -1;
			int arColor2 = -1;
			int arColor3 = -1;
			int arColor4 = -1;
			if (position - 2 >= 0) {
				String arUuid = mSubscriptionList.get(position - 2).getUuid();
				arColor1 = sp.getInt(arUuid, -1);
			}
			if (position - 1 >= 0) {
				String arUuid = mSubscriptionList.get(position - 1).getUuid();
				arColor2 = sp.getInt(arUuid, -1);
			}
			if (position + 1 < mSubscriptionList.size() - 1) {
				String arUuid = mSubscriptionList.get(position + 1).getUuid();
				arColor3 = sp.getInt(arUuid, -1);
			}
			if (position + 2 < mSubscriptionList.size() - 1) {
				String arUuid = mSubscriptionList.get(position + 2).getUuid();
				arColor4 = sp.getInt(arUuid, -1);
			}
			
			if (color == -1) {
				do {
					color = mItemColors[mRandom.nextInt(mItemColors.length)];
				} while ((position % 2 == 0) ? (color == arColor1 || color == arColor3 || color == arColor4)
						: (color == arColor1 || color == arColor2 || color == arColor3));
			}
			saveColorByPosition(uuid, color);
		}
		return color;
	}

	private void saveColorByPosition(String uuid, int color) {
		sp.edit().putInt(uuid, color).commit();
	}

	/**
	 * Two fixed ids and resource types 16 and 17 use bundled drawables and stop there. Other
	 * channels show a cover file from disk if one exists, decoded on the calling thread, then
	 * download again only if the shared last-download time is at least a day old, so one recent
	 * download skips refreshes for every cached cover. Channels without a file always start a
	 * download.
	 */
	private void loadCover(final int position, final ViewHolder viewHolder, final RssChannelInfo subscription) {
		if (subscription.getUuid().equals(mContext.getString(R.string.site_id_my_bookshelf))) {
			viewHolder.ivIcon.setImageResource(R.drawable.channel_my_bookshelf);
			viewHolder.ivLeftIcon.setImageResource(R.drawable.channel_my_bookshelf);
		} else if (subscription.getUuid().equals(mContext.getString(R.string.site_id_tittle_video))) {
			viewHolder.ivIcon.setImageResource(R.drawable.channel_tittle_video);
			viewHolder.ivLeftIcon.setImageResource(R.drawable.channel_tittle_video);
		}  else if (subscription.getResourceType() == 17 || subscription.getResourceType() == 16) {
			viewHolder.ivIcon.setImageResource(R.drawable.channel_rss_nomal_icon);
			viewHolder.ivLeftIcon.setImageResource(R.drawable.channel_rss_nomal_icon);
		} else {
			final File coverPath = new File(PathUtil.getLocalSiteCoverPath(subscription.getUuid()));
			if (coverPath.exists()) {
				if (subscription.getResourceType() == 5) {
					Bitmap bmp = BitmapFactory.decodeFile(coverPath.toString());
					viewHolder.ivContent.setImageBitmap(bmp);
					viewHolder.ivIcon.setVisibility(View.GONE);
					viewHolder.ivLeftIcon.setVisibility(View.GONE);
				} else {
					Bitmap bmp = BitmapFactory.decodeFile(coverPath.toString());
					viewHolder.ivIcon.setImageBitmap(bmp);
					viewHolder.ivLeftIcon.setImageBitmap(bmp);
				}
				long lastLoadIconTime = sp.getLong(SP_KEY_LAST_LOAD_ICON_TIME, 0);
				// 24 * 3600 * 1000 = 86,400,000 ms, within int range before it widens to long.
				long day = 1 * 24 * 3600 * 1000;
				if (System.currentTimeMillis() - lastLoadIconTime < day) {
					return;
				}
			} else {
				viewHolder.ivIcon.setImageResource(R.drawable.channel_rss_nomal_icon);
				viewHolder.ivLeftIcon.setImageResource(R.drawable.channel_rss_nomal_icon);
			}
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String imgUrl = null;
					// Only resource types 3, 2, 0 and 10 may supply their own image URL, and it
					// counts only if it starts with http and is not blank; otherwise the cover
					// endpoint is queried with the channel id.
					if (subscription.getResourceType() == 3 ||
							subscription.getResourceType() == 2 ||
							subscription.getResourceType() == 0 ||
							subscription.getResourceType() == 10) {
						imgUrl = subscription.getImgUrl();
					}
					if (imgUrl != null && imgUrl.startsWith("http") && !imgUrl.trim().equals("")) {
					} else {
						imgUrl = null;
					}
					if (imgUrl == null) {
						String uuid = subscription.getUuid();
						String url = String.format(WebInterfaces.RSS_CHANNEL_NEW_COVER, uuid);
						// The network request runs here because this is the worker thread; a null
						// result leaves no URL, so nothing is loaded.
						RssChannelCoverInfo coverInfo = JsonParser.getChannelNewCoverInfo(url);
						if (coverInfo != null) {
							imgUrl = coverInfo.getIphCover();
						}
					}
					final String coverUrl = imgUrl;
					if (coverUrl != null && !coverUrl.trim().equals("")) {
						// Image loading and view updates are posted to the thread that built the
						// adapter.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								mImageLoader.loadImage(coverUrl, new ImageLoadingListenerImpl() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										// On success the same type 5 rule as the disk path
										// applies: the cover fills the content area and hides both
										// icons. The bitmap then replaces any file at the cover
										// path as PNG and the shared download time is stamped.
										if (loadedImage != null) {
											if (viewHolder != null) {
												if (subscription.getResourceType() == 5) {
													viewHolder.ivContent.setImageBitmap(loadedImage);
													viewHolder.ivIcon.setVisibility(View.GONE);
													viewHolder.ivLeftIcon.setVisibility(View.GONE);
												} else {
													viewHolder.ivIcon.setImageBitmap(loadedImage);
													viewHolder.ivLeftIcon.setImageBitmap(loadedImage);
												}
											}
											File savePath = new File(PathUtil.getLocalSiteCoverPath(subscription.getUuid()));
											File parent = new File(savePath.getParent());
											if (!parent.exists()) {
												parent.mkdir();
											}
											if (savePath.exists()) {
												savePath.delete();
											}
											Utils.savePNGToSD(mContext, loadedImage, savePath);
											sp.edit().putLong(SP_KEY_LAST_LOAD_ICON_TIME, System.currentTimeMillis()).commit();
										}
									}
								});
							}
						});
					}
				}
			}).start();
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}
	
	/**
	 * Receives the tapped channel, or null for the add tile.
	 */
	public interface OnItemClickListener {
		void onItemClick(RssChannelInfo subscription);
	}
	
	/**
	 * onDelete receives the tile position and channel from the delete button; onEditingStarted
	 * fires on any long press, the add tile included.
	 */
	public interface OnItemEditorListener {
		void onDelete(int position, RssChannelInfo item);
		void onEditingStarted();
	}

}
