/*
 * Feeds a grid of settings entries, each a title string, into item views that are stretched so the
 * rows fill a fixed parent height. getView reuses a recycled view through its ViewHolder tag,
 * sizes it with initConvertView, then resets it and fills it in. It picks the icon and any extra
 * text by comparing the item with localized setting strings. The unread feedback badge comes from
 * SaveLoginInfo, and the cache size text comes from whatever setCacheSize last stored.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.gdzhongshan.R;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.util.DisplayUtil;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter<String> {

    private static final int RESOURCE_ID = R.layout.item_settings;
    /**
     * Used only to turn the item count into a row count when sizing each cell.
     */
    private static final int NUM_COLUMNS = 3;
    private Context mContext;
    private List<String> mSettingsList;
    /**
     * Pixel height the whole grid should fill; zero or less turns off the height sizing in
     * initConvertView.
     */
    private int mParentHeight;
    private LayoutInflater mInflater;
    /**
     * Text shown beside the clean-cache entry; null or blank is replaced by "(0.00B)" the first
     * time that entry is drawn.
     */
    private String cacheSize;

    public SettingsAdapter(Context context, List<String> settingsList, int parentHeight) {
        super(context, RESOURCE_ID, settingsList);
        this.mContext = context;
        this.mSettingsList = settingsList;
        this.mParentHeight = parentHeight;
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // A new view is inflated without a parent, and its children are looked up once and
            // kept in the tag so later binds of a recycled view skip findViewById.
            convertView = mInflater.inflate(RESOURCE_ID, null);
            viewHolder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            viewHolder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Sizing runs on every bind, whether the view is new or recycled.
        initConvertView(viewHolder);
        // A recycled view may still show another entry's badge or text, so both are hidden here
        // and only the feedback and clean-cache branches turn them back on.
        viewHolder.tvCount.setVisibility(View.GONE);
        viewHolder.tvText.setVisibility(View.GONE);
        final String item = getItem(position);
        // Concatenation turns a null item into the text "null" instead of throwing.
        viewHolder.tvTitle.setText(item + "");
        // Cleared first so an entry that matches none of the strings below does not keep a
        // recycled icon.
        viewHolder.ivIcon.setImageResource(android.R.color.transparent);
        // Entries are identified by their displayed text, so list order does not matter, but each
        // title must equal its localized string exactly.
        if (mContext.getString(R.string.setting_my_favorites).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.settings_favourites);
        } else if (mContext.getString(R.string.settings_borrowed_record).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.ic_settings_borrowed_record);
        } else if (mContext.getString(R.string.settings_account_bind).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.settings_account_bind);
        } else if (mContext.getString(R.string.settings_my_reservation).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.ic_settings_my_reservation);
        } else if (mContext.getString(R.string.setting_feedback).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.settings_feedback);
            int unReadMsgCount = SaveLoginInfo.getFeedbackUnReadCount(mContext);
            if (unReadMsgCount <= 0) {
                viewHolder.tvCount.setVisibility(View.GONE);
            } else {
                // Keeps the badge to two digits: 150 unread messages show as 99.
                if (unReadMsgCount > 99) {
                    unReadMsgCount = 99;
                }
                viewHolder.tvCount.setText("" + unReadMsgCount);
                viewHolder.tvCount.setVisibility(View.VISIBLE);
            }
        } else if (mContext.getString(R.string.settings_offline_download).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.settings_offline_download);
        } else if (mContext.getString(R.string.settings_offline_download_setup).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.settings_offline_download_setup);
        } else if (mContext.getString(R.string.settings_clean_cache).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.settings_clean_cache);
            // The default is written back into the field, so later binds reuse it until
            // setCacheSize replaces it.
            if (cacheSize == null || cacheSize.trim().equals("")) {
                cacheSize = "(0.00B)";
            }
            viewHolder.tvText.setText(cacheSize);
            viewHolder.tvText.setVisibility(View.VISIBLE);
        } else if (mContext.getString(R.string.settings_about).equals(item)) {
            viewHolder.ivIcon.setImageResource(R.drawable.settings_about);
        }
        return convertView;
    }

    /**
     * Sets the content layout's height so that all rows of cells share the parent height. It
     * returns early when there is no height or no items, leaving the inflated layout height
     * unchanged.
     */
    private void initConvertView(ViewHolder viewHolder) {
        if (viewHolder == null || mParentHeight <= 0 || mSettingsList == null || mSettingsList.isEmpty()) {
            return;
        }

        // Ceiling division: 8 items in 3 columns give (8 + 2) / 3 = 3 rows, 9 items give 3 rows,
        // and 10 items give 4 rows.
        final int rows = (mSettingsList.size() + NUM_COLUMNS - 1) / NUM_COLUMNS;
        // By operator precedence this subtracts (1dp × rows − 1) pixels before dividing. For
        // example, with a 900 px parent, 1dp = 2 px and 3 rows: (900 − (6 − 1)) / 3 = 298 px, and
        // integer division drops the remainder.
        final int itemHeight = (mParentHeight - (DisplayUtil.dp2px(mContext, 1) * rows - 1)) / rows;
        ViewGroup.LayoutParams lp = viewHolder.rlContent.getLayoutParams();
        lp.height = itemHeight;
        viewHolder.rlContent.setLayoutParams(lp);
    }

    /**
     * Takes effect only on the next getView; nothing here asks the grid to redraw.
     */
    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * Child views cached on each item view through its tag, so they are looked up once per
     * inflated view.
     */
    static class ViewHolder {
        RelativeLayout rlContent;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvCount;
        TextView tvText;
    }
}
