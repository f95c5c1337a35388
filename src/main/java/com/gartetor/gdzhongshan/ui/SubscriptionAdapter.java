/*
 * Adapter for a drag-reorderable grid of subscribed channels, sized so that four rows of cells
 * fill the parent height. Each cell gets a background color taken from a palette at random, kept
 * per channel UUID in SharedPreferences, and chosen so that it differs from the nearby cells'
 * stored colors. Covers come from a local file when one exists. Otherwise a background thread
 * works out an image URL, from the channel itself or from a cover request, then posts to the
 * main-thread Handler to load the image, show it and save it. The drag grid calls
 * onDragingStarted, which switches on edit mode with delete buttons, then reorderItems and
 * setHideItem.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelCoverInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.util.Utils;
import com.gartetor.gdzhongshan.widget.DragGridAdapter;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SubscriptionAdapter extends ArrayAdapter<RssChannelInfo> implements DragGridAdapter {

    private static final String TAG = SubscriptionAdapter.class.getSimpleName();

    private final static int ITEM_LAYOUT_RES_ID = R.layout.item_subscription;

    protected final static int NUM_COLUMNS = 2;

    protected final static int NUM_ROWS = 4;
    
    private static final int VERTICAL_SPACING = 10;

    private static final int HORIZONTAL_SPACING = 10;

    private Context mContext;

    private List<RssChannelInfo> mSubscriptionList;

    /**
     * Height of the grid in pixels. initViewHolder divides it among four rows after taking out
     * three vertical gaps.
     */
    private int mParentHeight;
    
    private LayoutInflater mLayoutInflater;
    
    /**
     * Palette loaded from resources that getColor picks from at random.
     */
    private int[] mItemColors;
    
    private Random mRandom;
    
    /**
     * Preferences file mapping each channel UUID to its saved background color.
     */
    private SharedPreferences sp;
    
    /**
     * Position of the cell hidden while it is being dragged; -1 hides nothing.
     */
    private int mHidePosition = -1;
    
    private boolean editMode;
    
    private OnItemEditorListener onItemEditorListener;
    
    private int mVerticalSpacingPX;
    
    private Handler mHandler;

    private ImageLoader mImageLoader;

    private DisplayImageOptions mOptions;
    
    public SubscriptionAdapter(Context context, List<RssChannelInfo> subscriptionList, int parentHeight) {
        super(context, ITEM_LAYOUT_RES_ID, subscriptionList);
        mContext = context;
        mHandler = new Handler();
        mSubscriptionList = subscriptionList;
        mParentHeight = parentHeight;
        mVerticalSpacingPX = DisplayUtil.dp2px(context, VERTICAL_SPACING);
        mLayoutInflater = LayoutInflater.from(context);
        mItemColors = context.getResources().getIntArray(R.array.home_item_colors);
        mRandom = new Random();
        sp = context.getSharedPreferences("lib_zs", Context.MODE_PRIVATE);
        mImageLoader = ImageLoader.getInstance();
        mOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new FadeInBitmapDisplayer(500)) 
        .build();
    }
    
    public OnItemEditorListener getOnItemEditorListener() {
        return onItemEditorListener;
    }

    public void setOnItemEditorListener(OnItemEditorListener onItemEditorListener) {
        this.onItemEditorListener = onItemEditorListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
        // In edit mode a new cell is always inflated and no tag is set on it, so recycled views
        // are not reused in this mode.
        if (isEditMode()) {
            convertView = mLayoutInflater.inflate(ITEM_LAYOUT_RES_ID, null);
            viewHolder = initViewHolder(convertView);
        } else {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(ITEM_LAYOUT_RES_ID, null);
                viewHolder = initViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // Views that were inflated in edit mode carry no tag, so a holder is built for
                // them here.
                if (viewHolder == null) {
                    viewHolder = initViewHolder(convertView);
                }
            }
        }        
        final RssChannelInfo item = getItem(position);        
        setChannelView(position, viewHolder, item);
        // Only channels whose focus value is 0 get a visible delete button; setChannelView has
        // already hidden it for all the others.
        if (isEditMode() && item.getFocus() == 0) {
            viewHolder.btnDelete.setVisibility(View.VISIBLE);
            viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (onItemEditorListener != null) {
                        onItemEditorListener.onDelete(position, item);
                    }
                }
            });
        }
        convertView.setVisibility(View.VISIBLE);        
        // Visibility is reset first, because a recycled view may still be GONE from an earlier
        // hidden position.
        if (position == mHidePosition) {
            convertView.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    private ViewHolder initViewHolder(View convertView) {
    	ViewHolder viewHolder = new ViewHolder();
        viewHolder.rlContent = (RelativeLayout) convertView
                .findViewById(R.id.rlContent);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // For example, a parent of 1000 px with 10 dp spacing at density 2 (20 px) gives (1000 -
        // 60) / 4 = 235 px per cell.
        int height = (mParentHeight - (mVerticalSpacingPX * 3)) / 4;
        ViewGroup.LayoutParams lp = viewHolder.rlContent
                .getLayoutParams();
        lp.width = width;
        lp.height = height;
        viewHolder.rlContent.setLayoutParams(lp);
        viewHolder.ivContent = (ImageView) convertView
                .findViewById(R.id.ivContent);
        viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);        
        viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
        viewHolder.btnDelete = (Button) convertView.findViewById(R.id.btnDelete);
        return viewHolder;
    }

    protected void setChannelView(final int position, final ViewHolder viewHolder, final RssChannelInfo subscription) {
    	// 隐藏删除按钮
    	viewHolder.btnDelete.setVisibility(View.GONE);
    	// 设置背景色
        int color = getColor(position);
        // Resource type 5 shows its cover inside ivContent, so the base color is transparent
        // instead of the palette color.
        if (subscription.getResourceType() == 5) {
        	color = mContext.getResources().getColor(android.R.color.transparent);
        }
        viewHolder.ivContent.setImageDrawable(new ColorDrawable(color)); 
        // 设置图标
        viewHolder.ivIcon.setImageResource(android.R.color.transparent);
        viewHolder.ivIcon.setVisibility(View.VISIBLE);
        // 设置标题文字
        viewHolder.tvTitle.setText(subscription.getChannel());
        // 设置封面图
        loadCover(position, viewHolder, subscription);
    }

    @Override
    public void onDragingStarted() {
        // Only the first drag switches on edit mode and tells the listener; later drags in the
        // same session do nothing here.
        if (!isEditMode()) {
            setEditMode(true);
            if (onItemEditorListener != null) {
                onItemEditorListener.onEditingStarted();
            }
        }
    }
    
    @Override
    public void reorderItems(int fromPosition, int toPosition) {
		// Moves one item by swapping it step by step toward the target. For example, moving index
		// 1 to 3 in [A,B,C,D] gives [A,C,D,B]. The final set puts the saved item at the target
		// slot, where the swaps have already placed it.
		RssChannelInfo temp = mSubscriptionList.get(fromPosition);
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(mSubscriptionList, i, i + 1);
			}
		} else if (fromPosition > toPosition) {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(mSubscriptionList, i, i - 1);
			}
		}
		mSubscriptionList.set(toPosition, temp);
	}
    
    @Override
    public void setHideItem(int hidePosition) {
        // Rebuilding the views applies the new hidden position through getView.
        mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

	@Override
	public void onDragingComplete() {
	}
	
	/**
	 * 获取栏目条目背景色<br>
	 * 1.根据栏目UUID来取出相对应的颜色
	 * 2.如果未取到颜色值，则获取周围的条目颜色值，确保不会重复
	 * 3.将条目对应颜色值保存
	 */
	protected int getColor(final int position) {
		String uuid = mSubscriptionList.get(position).getUuid();
		int color = sp.getInt(uuid, -1);		
		// -1 means no color has been saved for this UUID yet, and in that case a new one is chosen
		// and stored.
		if (color == -1) {
			int arColor1 = -1, arColor2 = -1, arColor3 = -1, arColor4 = -1;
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
				// Draws palette colors until one differs from the compared neighbours. Even
				// positions, the left column in the two-column grid, compare against positions -2,
				// +1 and +2; odd positions compare against -2, -1 and +1. The loop only ends if
				// the palette holds a color outside that set.
				do {
					color = mItemColors[mRandom.nextInt(mItemColors.length)];
				} while (position % 2 == 0 ? color == arColor1 || color == arColor3 || color == arColor4 : 
					color == arColor1 || color == arColor2 || color == arColor3);
			}
			// Saved at once, so the cell keeps this color on later redraws and stays stable for
			// its neighbours' checks.
			saveColorByPosition(uuid, color);
		}		
		return color;
	}
	
	private void saveColorByPosition(String uuid, int color) {
		// commit writes the value synchronously on the calling thread.
		sp.edit().putInt(uuid, color).commit();
	}
    
    private void loadCover(final int position, final ViewHolder viewHolder, final RssChannelInfo subscription) {
        // Records which channel this holder now shows, so an async load that finishes late can
        // tell whether the holder has since been reused.
        viewHolder.boundUuid = subscription.getUuid();
        if (subscription.getUuid().equals(mContext.getString(R.string.site_id_my_bookshelf))) {
            viewHolder.ivIcon.setImageResource(R.drawable.channel_my_bookshelf);
        } else if (subscription.getUuid().equals(mContext.getString(R.string.site_id_tittle_video))) {
            viewHolder.ivIcon.setImageResource(R.drawable.channel_tittle_video);
        } else {
            // Types 16 and 17 always show the default icon, and no cover is looked up for them.
            if (subscription.getResourceType() == 17 || subscription.getResourceType() == 16) {
                viewHolder.ivIcon.setImageResource(R.drawable.channel_rss_nomal_icon);
                return;
            }            
            // 从SD卡该位置读取封面图片
            File coverPath = new File(PathUtil.getLocalSiteCoverPath(subscription.getUuid()));
            // A cover saved earlier is shown from disk, filling the whole cell for type 5 and the
            // icon slot for other types.
            if (coverPath.exists()) {
            	if (subscription.getResourceType() == 5) {
            		mImageLoader.displayImage(Uri.fromFile(coverPath).toString(), viewHolder.ivContent);
            		viewHolder.ivIcon.setVisibility(View.GONE);
            	} else {
            		mImageLoader.displayImage(Uri.fromFile(coverPath).toString(), viewHolder.ivIcon);
            	}
            } else {
            	// 如果没有缓存显示默认图片
            	viewHolder.ivIcon.setImageResource(R.drawable.channel_rss_nomal_icon);
            	if (subscription.getResourceType() == 5) {
            		viewHolder.ivContent.setImageDrawable(new ColorDrawable(getColor(position)));
            	}
            	// 拿到通道封面
            	new Thread(new Runnable() {
            		
            		@Override
            		public void run() {
            			String imgUrl = null;
                		// 这些类型直接拿通道的imgUrl
                		if (subscription.getResourceType() == 3
                				|| subscription.getResourceType() == 2
                				|| subscription.getResourceType() == 0
                				|| subscription.getResourceType() == 10) {
                			imgUrl = subscription.getImgUrl();                			
                		} 
                		
                		// 检测是否为合法地址
                		if (imgUrl != null) {
                			// Any URL that does not start with "http", or is blank, is dropped,
                			// and the cover request is used instead.
                			if (!imgUrl.startsWith("http") 
                					|| imgUrl.trim().equals("")) {
                				imgUrl = null;
                			}
                		}
                		
                		if (imgUrl == null) {
                			// 如果拿不到img图标，就发请求
                			String uuid = subscription.getUuid();
                			// Fills the channel UUID into the cover endpoint template and takes
                			// the iPhone cover field from the parsed reply.
                			String iconUrl = String.format(WebInterfaces.RSS_CHANNEL_NEW_COVER, uuid);
                			RssChannelCoverInfo coverInfo = JsonParser.getChannelNewCoverInfo(iconUrl);
                			if (coverInfo != null) {
                				imgUrl = coverInfo.getIphCover();
                			}
                		} 
                		
                		final String coverUrl = imgUrl;
                		if (coverUrl != null && !coverUrl.trim().equals("")) {
                			// mHandler was created in the constructor, so this runs on that
                			// thread's looper, where the view updates are allowed.
                			mHandler.post(new Runnable() {								
								
								@Override
								public void run() {
									mImageLoader.loadImage(coverUrl, new ImageLoadingListenerImpl() {
		                				
		                				@Override
		            					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		            							if (bitmap != null) {
		            								// Skips the view update if the holder now shows a
		            								// different channel; the bitmap is still saved
		            								// below.
		            								if (viewHolder != null && subscription.getUuid().equals(viewHolder.boundUuid)) {
		            									if (subscription.getResourceType() == 5) {
		            										viewHolder.ivContent.setImageBitmap(bitmap);
		            										viewHolder.ivIcon.setVisibility(View.GONE);
		            									} else {
		            										viewHolder.ivIcon.setImageBitmap(bitmap);
		            									}
		                							}
		            								
		            								// 存起来
		            								File coverPath = new File(PathUtil.getLocalSiteCoverPath(subscription.getUuid()));
		            								File dir = new File(coverPath.getParent());
		            								if (!dir.exists()) {
		            									// mkdir creates only the last directory level, so
		            									// this relies on the level above it already
		            									// existing.
		            									dir.mkdir();
		            								}
		            								Utils.savePNGToSD(mContext, bitmap, coverPath);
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
    }
    
	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Caches the views of one cell plus the UUID it is currently bound to.
	 */
	static class ViewHolder {        
        RelativeLayout rlContent;
        ImageView ivContent;
        ImageView ivIcon;
        TextView tvTitle;
        Button btnDelete;
        String boundUuid;
    }
	
	/**
	 * Callbacks for the start of edit mode and for a delete tap, which passes the position and the
	 * channel.
	 */
	public interface OnItemEditorListener {
        public void onEditingStarted();
        
        public void onDelete(int position, RssChannelInfo item);
    }

}
