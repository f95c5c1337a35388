/*
 * Binds a list of BookReview objects, held by the caller, to list rows inflated from a layout,
 * which defaults to book_review_list_item. The adapter reads the caller's list directly, so the
 * caller must call notifyDataSetChanged after changing it. Each row caches its TextViews in a
 * ListItemView stored as the view's tag.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.BookReview;

import java.util.List;

public class BookReviewAdapter extends BaseAdapter {
	private Context context;
	private List<BookReview> list;
	private LayoutInflater layoutInflater;
	private int layoutResId;
	
	public BookReviewAdapter(Context context, List<BookReview> list, int layoutResId){
		this.context = context;
		this.list = list;
		this.layoutResId = layoutResId;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public BookReviewAdapter(Context context, List<BookReview> list){
		// The two-argument form uses the standard review row layout.
		this(context, list, R.layout.book_review_list_item);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		
		// A row is inflated only when no recycled view is offered; a recycled view brings its
		// cached holder back from its tag.
		if(convertView == null) {
			listItemView = new ListItemView();
			
			convertView = layoutInflater.inflate(layoutResId, null);
			
			listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			listItemView.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		BookReview bookReview = list.get(position);
		// The title falls back first to the username, then to the numeric user id, when the review
		// has no title.
		if(bookReview.getTitle() == null || bookReview.getTitle().equals("")){
			if (bookReview.getUsername() == null || bookReview.getUsername().equals("")) {
				listItemView.tvTitle.setText(bookReview.getUserId() + "");
			} else {
				listItemView.tvTitle.setText(bookReview.getUsername());
			}
		}else{
			listItemView.tvTitle.setText(bookReview.getTitle());
		}
		// An empty detail leaves tvDetail unchanged, so the view keeps whatever text it already
		// had.
		if(bookReview.getDetail() != null && !bookReview.getDetail().equals("")){
			listItemView.tvDetail.setText(bookReview.getDetail());
		}
		
		return convertView;
	}
	
	/**
	 * A holder for a row's TextViews, so getView avoids calling findViewById on each bind.
	 */
	class ListItemView{//自定义控件集合  
	    public TextView tvTitle;
	    public TextView tvDetail;
	    public TextView tvDate;
	} 

}
