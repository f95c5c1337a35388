/*
 * Adapter that draws each RssDownloadCollectionsInfo as a row with its site name and a state text
 * derived from its percent. Rows are recycled, but their text views are looked up again on each
 * getView call.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.document.RssDownloadCollectionsInfo;
import com.superlib.R;

import java.util.List;

/**
 * 离线下载列表：每个频道的名称和下载状态（等待、百分比、完成、失败）
 */
public class DownLoadAdapter extends BaseAdapter {

	private Context context;
	private List<RssDownloadCollectionsInfo> list;

	public DownLoadAdapter(Context context, List<RssDownloadCollectionsInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no row is ever asked for.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list gives no recycled one.
			convertView = LayoutInflater.from(context).inflate(R.layout.rss_download_item, parent, false);
		}
		RssDownloadCollectionsInfo info = list.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tvSiteName);
		TextView tvState = (TextView) convertView.findViewById(R.id.tvDownloadState);
		tvName.setText(info.getSiteName());
		int percent = info.getPercent();
		// -1 shows the waiting text and -2 the failed text; 100 or more shows done. Anything else
		// is shown as a number, so 42 becomes "42%".
		if (percent == -1) {
			tvState.setText(R.string.rss_download_waiting);
		} else if (percent == -2) {
			tvState.setText(R.string.rss_download_failed);
		} else if (percent >= 100) {
			tvState.setText(R.string.rss_download_done);
		} else {
			tvState.setText(percent + "%");
		}
		return convertView;
	}
}
