/*
 * Binds a list of search-history entries to rows that show each keyword, and reports a tapped row
 * to an optional listener. Rows are recycled through a holder stored as the view tag. The click
 * listener is rebound on every getView, so a reused row always reports the entry now at its
 * position.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.SearchHistory;

import java.util.List;

public class SearchHistoryAdapter extends BaseAdapter {
	
	/**
	 * The given list is kept by reference, so count and items follow whatever the caller later
	 * does to it.
	 */
	private List<SearchHistory> searchHistoryList;

	private LayoutInflater layoutInflater;

	private OnDeleteItemListener mOnDeletaItemListener = null;
	
	public SearchHistoryAdapter(Context context, List<SearchHistory> searchHistoryList) {
		this.layoutInflater = LayoutInflater.from(context);
		this.searchHistoryList = searchHistoryList;
	}
	
	@Override
	public int getCount() {
		return searchHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot distinguish entries.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ListItemView listItemView;
		
		if (convertView == null){

			listItemView = new ListItemView();
			// Inflated without a parent, so the list does not apply the item layout's root layout
			// parameters.
			convertView = layoutInflater.inflate(R.layout.search_history_keyword_item, null);
			listItemView.tvKeyword = (TextView) convertView.findViewById(R.id.text);
			listItemView.ivDelete = (ImageView) convertView.findViewById(R.id.img_delete);
			listItemView.ivIcon = (ImageView) convertView.findViewById(R.id.image);
			listItemView.rlvView = convertView.findViewById(R.id.rl);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		final SearchHistory searchHistory = searchHistoryList.get(position);

		// The whole row container, not the delete icon, triggers onDeleteItem; with no listener
		// set, the tap does nothing.
		listItemView.rlvView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mOnDeletaItemListener!= null){
					mOnDeletaItemListener.onDeleteItem(searchHistory);
				}
			}
		});

		listItemView.tvKeyword.setText(searchHistory.getKeyword());
		
		return convertView;
	}

	public final class ListItemView{
		public TextView tvKeyword = null;    
		public ImageView ivIcon = null;    
		public ImageView ivDelete = null;
		public View rlvView = null;
	}
	
	public void setmOnDeletaItemListener(OnDeleteItemListener onDeletaItemListener) {
		mOnDeletaItemListener = onDeletaItemListener;
	}
	
	public interface OnDeleteItemListener{
		void onDeleteItem(SearchHistory searchHistory);
	}
	
}
