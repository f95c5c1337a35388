/*
 * Array adapter that draws each RssCataInfo as a row from the given layout. Rows are recycled
 * through a ViewHolder kept in the view's tag. The name is always set; the intro is set only when
 * the layout has that text view, and is hidden when it is empty.
 */
package com.gartetor.ui.contentcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartetor.document.RssCataInfo;
import com.superlib.R;

import java.util.List;

/**
 * Lists the categories of the content centre: each row shows the category's name
 * (tvRssCataItemName) and, where the row layout has one, its introduction (tvRssCataItemAbstract).
 * type tells which resources the categories hold (3 video, 4 audio).
 */
public class RssContentCenterCataAdapter extends ArrayAdapter<RssCataInfo> {

	private LayoutInflater layoutInflater;
	private int layoutId;
	private int type;

	public RssContentCenterCataAdapter(Context context, List<RssCataInfo> cataList) {
		this(context, cataList, R.layout.rss_cata_list_item);
	}

	public RssContentCenterCataAdapter(Context context, List<RssCataInfo> cataList, int layoutId) {
		// The layout id is also kept because getView inflates it itself instead of using the
		// ArrayAdapter default row.
		super(context, layoutId, cataList);
		this.layoutId = layoutId;
		this.layoutInflater = LayoutInflater.from(context);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated with the parent for layout params but not attached; the list
			// attaches it.
			convertView = layoutInflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvRssCataItemName);
			// This may be null when the row layout has no introduction view.
			holder.tvIntro = (TextView) convertView.findViewById(R.id.tvRssCataItemAbstract);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the text views found when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		RssCataInfo cataInfo = getItem(position);
		holder.tvName.setText(cataInfo.getCataName());
		if (holder.tvIntro != null) {
			String intro = cataInfo.getIntro();
			holder.tvIntro.setText(intro);
			// A null or zero-length intro hides the view, so such a row shows only its name line.
			holder.tvIntro.setVisibility(intro == null || intro.length() == 0 ? View.GONE : View.VISIBLE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView tvName;
		TextView tvIntro;
	}
}
