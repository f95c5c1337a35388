/*
 * List adapter that shows each OPDS library's title and summary in a row layout,
 * rss_cata_list_item by default. It reads and changes the list it is given, and getView reuses
 * rows through a ViewHolder kept in each row's tag.
 */
package com.gartetor.opds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.OpdsLibraryInfo;
import com.superlib.R;

import java.util.List;

public class OpdsLibrariesAdapter extends BaseAdapter {
	protected final String TAG = OpdsLibrariesAdapter.class.getSimpleName();

	private Context context;
	private List<OpdsLibraryInfo> libraryList;
	private int layoutId;
	private LayoutInflater layoutInflater;
	
	public OpdsLibrariesAdapter(Context context, List<OpdsLibraryInfo> infoList,
			int layoutId) {
		this.context = context;
		this.libraryList = infoList;
		this.layoutId = layoutId;
		this.layoutInflater = LayoutInflater.from(this.context);
	}
	
	public void setLibraryList(List<OpdsLibraryInfo> libraryList){
		this.libraryList = libraryList;
	}

	public OpdsLibrariesAdapter(Context context, List<OpdsLibraryInfo> itemInfoList) {
		// Uses the default row layout.
		this(context, itemInfoList, R.layout.rss_cata_list_item);
	}
	
	public void clear(){
		this.libraryList.clear();
		this.notifyDataSetChanged();
	}
	
	public void add(OpdsLibraryInfo itemInfo) {
		// Appends at the end of the list, unlike OpdsLibAdapter.add, which inserts before the last
		// element.
		this.libraryList.add(itemInfo);
	}

	public int getCount() {
		return this.libraryList.size();
	}

	@Override
	public OpdsLibraryInfo getItem(int position) {
		return this.libraryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Holder for one row's views; uuid records which library the row last showed and is set on
	 * every bind.
	 */
	public class ViewHolder {
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAbstract;
		public String uuid;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// A custom layoutId must contain views with the three ids looked up below.
			convertView = this.layoutInflater.inflate(layoutId, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvRssCataItemName);
			holder.tvAbstract = (TextView) convertView.findViewById(R.id.tvRssCataItemAbstract);
			holder.ivCover = (ImageView) convertView.findViewById(R.id.iCover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		OpdsLibraryInfo itemInfo = this.libraryList.get(position);
		holder.tvTitle.setText(itemInfo.getTitle());
		// Newlines and tabs are each removed, so "a\nb\tc" is shown as "abc".
		holder.tvAbstract.setText(itemInfo.getSummary().replaceAll("\n|\t", ""));
		holder.uuid = itemInfo.getUuid();

		
		return convertView;
	}

}
