/*
 * Adapts a list of BookInfo to NewBookView items, reusing the convert view and rebinding the image
 * cache, book and click listener on every getView. It also serves as an AsyncTaskListener whose
 * only effect is refreshing the list when a task finishes. The list is kept by reference, so
 * changes the caller makes appear after notifyDataSetChanged.
 */
package com.gartetor.opds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartetor.document.BookInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.widget.NewBookView;
import com.superlib.R;

import java.util.List;

public class HotBookInfoAdapter extends BaseAdapter implements AsyncTaskListener{

	private List<BookInfo> bookInfoList;
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageCache imageCache;
	private NewBookView.OnBookViewClickListener onBookViewClickListener;
	
	public HotBookInfoAdapter(Context context,List<BookInfo> bookInfoList){
		this.bookInfoList=bookInfoList;
		mContext=context;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageCache=ImageCache.getInstance();
	}
	
	@Override
	public int getCount() {
		return bookInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int layout = R.layout.book_store_hot_book_item;
		// A recycled view is rebound in place; bindView casts it, so the item layout root must be
		// a NewBookView.
		if (convertView == null ) {
			convertView = mInflater.inflate(layout, null);
		}
		bindView(convertView, mContext, position);
		
		return convertView;
	}

	private void bindView(View view, Context context, int position) {	
		BookInfo bookInfo = bookInfoList.get(position);
		((NewBookView) view).setImageCache(imageCache);
		((NewBookView) view).setBookInfo(bookInfo);
		((NewBookView) view).setOnBookViewClickListener(onBookViewClickListener);
	}

	@Override
	public void onPreExecute() {	
	}

	@Override
	public void onPostExecute(Object result) {
		// Redraws all items once the task finishes, picking up any data it changed.
		notifyDataSetChanged();
	}

	@Override
	public void onUpdateProgress(Object data) {
	}
	
	/**
	 * A listener set here reaches only views bound after this call.
	 */
	public void setOnBookViewClickListener(NewBookView.OnBookViewClickListener onBookViewClickListener){
		this.onBookViewClickListener = onBookViewClickListener;
	}

}
