/*
 * Shows a list of content-center resources (catalogs, RSS channels and web apps) and lets the user
 * add or remove channels and apps. getView reuses or inflates a row and hands it to one bind
 * method per resource type; each bind method resets the widgets a different type may have changed
 * on a recycled row. The bind methods for channels and apps attach an AddBtnClickListener that
 * flips the item's add state, updates the collections DAO and reports the change with the current
 * cataId to the SubscriptionListener. Subclasses can restyle catalog rows through setCusCataView,
 * which runs after the base catalog binding.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.logic.AddAppTask;
import com.gartetor.logic.AddSubscriptionTask;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.DisplayUtil;
import com.superlib.R;

import java.util.List;

public class ContentCenterResourceAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * Stored by reference, so clear and add change the caller's list, and each of them calls
     * notifyDataSetChanged itself.
     */
    private List<IResourceInfo> resources;

    private SqliteCollectionsDao collectionsDao;

    private SubscriptionListener subscriptionListener;

    private LayoutInflater layoutInflater;

    /**
     * Passed unchanged to every SubscriptionListener callback; it stays null until setCataId is
     * called.
     */
    private String cataId;

    public ContentCenterResourceAdapter(Context context, List<IResourceInfo> resources) {
        this.mContext = context;
        this.resources = resources;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void clear() {
        resources.clear();
        notifyDataSetChanged();
    }

    public void add(IResourceInfo resource) {
        resources.add(resource);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resources.size();
    }

    @Override
    public Object getItem(int position) {
        return resources.get(position);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are recycled: a view handed back already carries its ViewHolder as its tag, so the
        // findViewById lookups run only once per inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout params of the item's root are not applied
            // from a parent.
            convertView = layoutInflater.inflate(R.layout.content_center_resource_item, null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivResourceLogo);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvResourceName);
            viewHolder.ibtnAdd = (ImageView) convertView.findViewById(R.id.ibtnAdd);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        IResourceInfo resourceInfo = resources.get(position);

        // The concrete type picks the bind method; a resource of any other type gets no binding
        // and keeps whatever the recycled view last showed.
        if (resourceInfo instanceof RssCataInfo) {
            RssCataInfo cataInfo = (RssCataInfo) resourceInfo;
            setCataView(cataInfo, viewHolder);
        } else if (resourceInfo instanceof RssChannelInfo) {
            RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
            setChannelView(channelInfo, viewHolder);
        } else if (resourceInfo instanceof WebAppInfo) {
            WebAppInfo appInfo = (WebAppInfo) resourceInfo;
            setAppView(appInfo, viewHolder);
        }

        return convertView;
    }

    private void setCataView(RssCataInfo cataInfo, ViewHolder viewHolder) {
        // Catalog rows show an arrow instead of an add button, so the click handler is removed and
        // clicking is turned off.
        viewHolder.ibtnAdd.setImageResource(R.drawable.right_arrow);
        viewHolder.ibtnAdd.setOnClickListener(null);
        viewHolder.ibtnAdd.setClickable(false);
        // The cover is hidden and cleared here; setCusCataView runs after this and may show it
        // again.
        viewHolder.ivCover.setVisibility(View.GONE);
        viewHolder.ivCover.setImageResource(android.R.color.transparent);
        viewHolder.tvDescription.setVisibility(View.VISIBLE);
        viewHolder.tvTitle.setText(cataInfo.getCataName());
        viewHolder.tvDescription.setText(cataInfo.getIntro());
        // Runs last so an override can change anything set above.
        setCusCataView(cataInfo, viewHolder);
    }

    /**
     * Does nothing here; subclasses override it to style catalog rows.
     */
    public void setCusCataView(RssCataInfo cataInfo, ViewHolder viewHolder) {
    }

    private void setChannelView(RssChannelInfo channelInfo, ViewHolder viewHolder) {
        // A recycled catalog row may have hidden the cover and shown the description, so both are
        // reset before binding.
        viewHolder.ibtnAdd.setVisibility(View.VISIBLE);
        viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        viewHolder.ivCover.setVisibility(View.VISIBLE);
        viewHolder.tvDescription.setVisibility(View.GONE);
        // Looks up a cached icon under the key "icon_" plus the channel's uuid; a null result is
        // handled by setIVCover.
        Bitmap bmp = ImageManager.getInstance().getLocalById("icon_" + channelInfo.getUuid(), channelInfo.getUuid());
        viewHolder.tvTitle.setText(channelInfo.getChannel());
        setIVCover(viewHolder, bmp, "icon_logo_rss", R.color.trans);
        // Add state 2 is treated as already added and shows the done icon; any other value shows
        // the add icon.
        if (channelInfo.getAddState() == 2) {
            viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
        } else {
            viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        }
        // A new listener is bound on every bind so it refers to this row's item;
        // setOnClickListener also makes the view clickable again after a catalog row turned
        // clicking off.
        viewHolder.ibtnAdd.setOnClickListener(new AddBtnClickListener(channelInfo));
    }

    public void setAppView(WebAppInfo appInfo, ViewHolder viewHolder) {
        viewHolder.ibtnAdd.setVisibility(View.VISIBLE);
        viewHolder.ivCover.setVisibility(View.VISIBLE);
        viewHolder.tvDescription.setVisibility(View.GONE);
        Bitmap bmp = ImageManager.getInstance().getLocalById("icon_" + appInfo.getId(), appInfo.getId());
        viewHolder.tvTitle.setText(appInfo.getName());
        // Apps fall back to a default logo drawable, while channels fall back to a transparent
        // color.
        setIVCover(viewHolder, bmp, "icon_logo_app", R.drawable.resource_logo_default);
        if (appInfo.getAddState() == 2) {
            viewHolder.ibtnAdd.setImageResource(R.drawable.rss_offline_downloading_done);
        } else {
            viewHolder.ibtnAdd.setImageResource(R.drawable.channel_btn_add);
        }
        viewHolder.ibtnAdd.setOnClickListener(new AddBtnClickListener(appInfo));
    }

    private void setIVCover(ViewHolder viewHolder, Bitmap bmp, String name, int defaultIconResId) {
        // If the cache has no icon, the named local resource is used, with the given resource id
        // as its default.
        if (bmp == null) {
            bmp = ImageManager.getInstance().getLocalByResId(viewHolder.ivCover.getContext(), name, defaultIconResId);
        }
        // When both lookups return null, the cover keeps the image it already had.
        if (bmp != null) {
            // The bitmap is scaled to a 50 dp by 50 dp square, converted to pixels for this
            // device, with filtering turned on.
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bmp, DisplayUtil.dp2px(mContext, 50), DisplayUtil.dp2px(mContext, 50), true);
            viewHolder.ivCover.setImageBitmap(bitmapScaled);
        }
    }

    public SqliteCollectionsDao getCollectionsDao() {
        return collectionsDao;
    }

    public void setCollectionsDao(SqliteCollectionsDao collectionsDao) {
        this.collectionsDao = collectionsDao;
    }

    public SubscriptionListener getSubscriptionListener() {
        return subscriptionListener;
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

    public List<IResourceInfo> getResourcesList() {
        return resources;
    }

    /**
     * Holds the item the row was bound to; each click toggles that item between added and not
     * added.
     */
    private class AddBtnClickListener implements View.OnClickListener {
        private IResourceInfo resource;

        public AddBtnClickListener(IResourceInfo resource) {
            this.resource = resource;
        }

        @Override
        public void onClick(View v) {
            if (resource instanceof RssChannelInfo) {
                final RssChannelInfo channelInfo = (RssChannelInfo) resource;
                // Removal: the state and icon change at once, and the stored record is deleted for
                // the logged-in school and username only if a DAO was set.
                if (channelInfo.getAddState() == 2) {
                    channelInfo.setAddState(0);
                    ((ImageView) v).setImageResource(R.drawable.channel_btn_add);
                    if (collectionsDao != null) {
                        int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
                        String username = SaveLoginInfo.getUsername(v.getContext());
                        collectionsDao.delete(channelInfo.getUuid(), schoolId, username);
                    }
                    // The listener is told after the local change, with whatever cataId is set at
                    // that moment.
                    if (subscriptionListener != null) {
                        subscriptionListener.onDelSubscription(cataId, channelInfo);
                    }
                } else {
                    // Adding: the state and icon change before the task runs, and the listener is
                    // told only in onPostExecute.
                    channelInfo.setAddState(2);
                    ((ImageView) v).setImageResource(R.drawable.rss_offline_downloading_done);
                    // The task gets collectionsDao even when it is null.
                    AddSubscriptionTask task = new AddSubscriptionTask(v.getContext(), collectionsDao);
                    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                        @Override
                        public void onPostExecute(Object obj) {
                            if (subscriptionListener != null) {
                                subscriptionListener.onAddSubscription(cataId, channelInfo);
                            }
                        }
                    });
                    task.executeSync(channelInfo);
                }
            } else if (resource instanceof WebAppInfo) {
                final WebAppInfo appInfo = (WebAppInfo) resource;
                if (appInfo.getAddState() == 2) {
                    appInfo.setAddState(0);
                    ((ImageView) v).setImageResource(R.drawable.channel_btn_add);
                    if (collectionsDao != null) {
                        int schoolId = SaveLoginInfo.getSchoolId(v.getContext());
                        String username = SaveLoginInfo.getUsername(v.getContext());
                        collectionsDao.delete(appInfo.getId(), schoolId, username);
                    }
                    if (subscriptionListener != null) {
                        subscriptionListener.onDelSubscription(cataId, appInfo);
                    }
                } else {
                    appInfo.setAddState(2);
                    ((ImageView) v).setImageResource(R.drawable.rss_offline_downloading_done);
                    AddAppTask task = new AddAppTask(v.getContext(), collectionsDao);
                    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
                        @Override
                        public void onPostExecute(Object obj) {
                            if (subscriptionListener != null) {
                                subscriptionListener.onAddSubscription(cataId, appInfo);
                            }
                        }
                    });
                    task.executeSync(appInfo);
                }
            }
            // Every click, whether it adds or removes, stores the current time as the subscription
            // version.
            RssSharedData.saveSubscriptionVersion(v.getContext(), System.currentTimeMillis());
        }
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    /**
     * Caches the row's child views; it is public so a subclass's setCusCataView override can reach
     * them.
     */
    public class ViewHolder {
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvDescription;
        public ImageView ibtnAdd;
    }

    /**
     * Both callbacks receive the adapter's current cataId and the item that changed.
     */
    public interface SubscriptionListener {
        void onAddSubscription(String cataId, IResourceInfo resource);
        void onDelSubscription(String cataId, IResourceInfo resource);
    }
}
