/*
 * Subclass that only restyles catalog rows, through the setCusCataView hook. It picks a fixed
 * cover drawable by matching the catalog's id against string resources and its resource type
 * against a number. It then shows the cover and sets the title and description colors and the
 * description size.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.gdzhongshan.R;

import java.util.List;

public class ContentCenterResourceAdapterZS extends ContentCenterResourceAdapter {
    /**
     * Its own copy of the context, used to read the catalog id strings.
     */
    private Context mContext;

    public ContentCenterResourceAdapterZS(Context context, List<IResourceInfo> resources) {
        super(context, resources);
        this.mContext = context;
    }

    @Override
    public void setCusCataView(RssCataInfo cataInfo, ContentCenterResourceAdapter.ViewHolder viewHolder) {
        // A null catalog leaves the row exactly as setCataView bound it.
        if (cataInfo != null) {
            String cataId = cataInfo.getCataId();
            int type = cataInfo.getResourceType();
            // The background is cleared on each bind so a recycled row does not keep an older
            // background.
            viewHolder.ivCover.setBackgroundResource(android.R.color.transparent);
            // A row matches only when both the id and the type match; the string resource is the
            // receiver of equals, so a null cataId matches nothing.
            if (mContext.getString(R.string.rss_cata_id_all_app).equals(cataId) && type == 15) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_all_app);
            } else if (mContext.getString(R.string.rss_cata_id_newspapers).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_newspapers);
            } else if (mContext.getString(R.string.rss_cata_id_gdslzs).equals(cataId) && type == 16) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_gdslzs);
            } else if (mContext.getString(R.string.rss_cata_id_front_page).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_front_page);
            } else if (mContext.getString(R.string.rss_cata_id_education).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_education);
            } else if (mContext.getString(R.string.rss_cata_id_technology).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_technology);
            } else if (mContext.getString(R.string.rss_cata_id_finance).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_finance);
            } else if (mContext.getString(R.string.rss_cata_id_literature_and_history).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_literature_and_history);
            } else if (mContext.getString(R.string.rss_cata_id_culture).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_culture);
            } else if (mContext.getString(R.string.rss_cata_id_sports).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_sports);
            } else if (mContext.getString(R.string.rss_cata_id_pastime).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_pastime);
            } else if (mContext.getString(R.string.rss_cata_id_military).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_military);
            } else if (mContext.getString(R.string.rss_cata_id_information).equals(cataId) && type == 5) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_information);
            } else if (mContext.getString(R.string.rss_cata_id_customize).equals(cataId) && type == 17) {
                viewHolder.ivCover.setImageResource(com.superlib.R.drawable.ic_rss_customize);
            }
            // Undoes the GONE that setCataView applied to the cover.
            viewHolder.ivCover.setVisibility(View.VISIBLE);
            // Title and description styles are set on every catalog bind; rows bound as channels
            // or apps never reset them.
            viewHolder.tvTitle.setTextColor(Color.rgb(42, 139, 212));
            // The single-argument setTextSize uses scaled pixels, so this is 12 sp.
            viewHolder.tvDescription.setTextSize(12);
            viewHolder.tvDescription.setTextColor(Color.rgb(168, 168, 168));
        }
    }
}
