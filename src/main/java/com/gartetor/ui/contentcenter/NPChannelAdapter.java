/*
 * Shows a list of RSS channels, each with a logo, a title and a button that subscribes to or
 * unsubscribes from the channel. The row layout can be chosen, and the logo comes from the image
 * cache, scaled when a scale factor above 1 has been set. Removing a subscription updates the item
 * and deletes its record right away, while adding one changes the item's state and icon only when
 * AddSubscriptionTask reports that it has finished. Changes go to a SubscriptionListener whose
 * callbacks carry only the channel.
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

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.superlib.R;

import java.util.List;

public class NPChannelAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<RssChannelInfo> channelList;
    private int layoutId;
    private ImageCache imgCache;
    private SqliteCollectionsDao collectionsDao;
    /**
     * When true, getView inflates a new row on every call instead of reusing convertView.
     */
    private boolean isAdded = false;
    private SubscriptionListener subscriptionListener;
    /**
     * The bitmap scale factor; at its default of 0, or at 1, logos load unscaled.
     */
    private int scaled;

    public NPChannelAdapter(Context context, List<RssChannelInfo> channelList, int layoutId) {
        this.context = context;
        this.channelList = channelList;
        this.layoutId = layoutId;
        this.layoutInflater = LayoutInflater.from(context);
        imgCache = ImageCache.getInstance();
    }

    public NPChannelAdapter(Context context, List<RssChannelInfo> channelList) {
        // The default layout is the big channel list item.
        this(context, channelList, R.layout.rss_channel_big_list_item);
    }

    public void clear() {
        channelList.clear();
        this.notifyDataSetChanged();
    }

    public void add(RssChannelInfo channelInfo) {
        // Unlike clear, this does not call notifyDataSetChanged, so the caller has to call it
        // after adding items.
        channelList.add(channelInfo);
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
        // Recycled views are reused only while isAdded is false.
        if (convertView == null || isAdded()) {
            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(layoutId, null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivRssChannelLogo);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssChannelName);
            viewHolder.ibtnAdd = (ImageButton) convertView.findViewById(R.id.ibtnRssChannelAdd);
            viewHolder.tvAdded = (TextView) convertView.findViewById(R.id.tvRssChannelAdded);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final RssChannelInfo channelInfo = channelList.get(position);
        // A missing logo clears the image so a recycled row does not show another channel's logo.
        if (getImageBitmap(channelInfo) == null) {
            viewHolder.ivCover.setImageDrawable(null);
        } else {
            viewHolder.ivCover.setImageBitmap(getImageBitmap(channelInfo));
        }
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        // Add state 2 shows the done icon; the added label is hidden in both branches.
        if (channelInfo.getAddState() == 2) {
            viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
            viewHolder.tvAdded.setVisibility(View.GONE);
        } else {
            viewHolder.tvAdded.setVisibility(View.GONE);
            viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        }
        // Copied into a final local because viewHolder is assigned in two branches and so cannot
        // be captured by the click listener.
        final ImageButton ibtnAddTmp = viewHolder.ibtnAdd;
        viewHolder.ibtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens at once: the state becomes 0, the icon changes, and the record
                // is deleted only if a DAO was set.
                if (channelInfo.getAddState() == 2) {
                    channelInfo.setAddState(0);
                    ibtnAddTmp.setImageResource(R.drawable.channel_btn_add);
                    if (collectionsDao != null) {
                        int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
                        String username = SaveLoginInfo.getUsername(v.getContext());
                        collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
                    }
                    if (subscriptionListener != null) {
                        subscriptionListener.onDelSubscription(channelInfo);
                    }
                } else {
                    // Adding changes the state to 2 and updates the icon only in onPostExecute, so
                    // until then the row still shows the add icon.
                    AddSubscriptionTask task = new AddSubscriptionTask(context, collectionsDao);
                    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                        @Override
                        public void onPostExecute(Object obj) {
                            channelInfo.setAddState(2);
                            ibtnAddTmp.setImageResource(R.drawable.rss_offline_downloading_done);
                            if (subscriptionListener != null) {
                                subscriptionListener.onAddSubscription(channelInfo);
                            }
                        }
                    });
                    task.execute(channelInfo);
                }
                // The subscription version is stamped on every click, whether it adds or removes.
                RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
            }
        });

        return convertView;
    }

    /**
     * The cache key is "icon_" plus the channel's uuid, and the image URL is passed along with it;
     * with scaled at 3, for example, the scaled lookup receives factor 3.
     */
    private Bitmap getImageBitmap(RssChannelInfo channelInfo) {
        Bitmap bmp = null;
        if (scaled > 1) {
            bmp = imgCache.getLocalScaledByUrl("icon_" + channelInfo.getUuid(),
                    channelInfo.getImgUrl(), scaled);
        } else {
            bmp = imgCache.getLocalByUrl("icon_" + channelInfo.getUuid(),
                    channelInfo.getImgUrl());
        }
        return bmp;
    }

    public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    public boolean isAdded() {
        return isAdded;
    }

    /**
     * Turning this on stops row recycling in getView.
     */
    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    public SubscriptionListener getSubscriptionListener() {
        return subscriptionListener;
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

    /**
     * Values of 1 or less select the unscaled cache lookup.
     */
    public void setBitmapScaled(int scaled) {
        this.scaled = scaled;
    }

    /**
     * Unlike the content-center listener, these callbacks carry no catalog id.
     */
    public interface SubscriptionListener {
        void onAddSubscription(RssChannelInfo channelInfo);
        void onDelSubscription(RssChannelInfo channelInfo);
    }

    private class ViewHolder {
        public ImageView ivCover;
        public TextView tvTitle;
        public ImageButton ibtnAdd;
        public TextView tvAdded;
    }
}
