/*
 * Backs a list of scanned book records, each a map whose "resultInfo" entry holds a
 * SearchResultInfo, binding its title, author, ISBN and a locally cached cover into recycled row
 * views. In edit mode each row shows a checkbox; positions toggled through selected are kept in a
 * sorted set, and delete hands them to the registered listener from highest to lowest. Turning
 * edit mode off empties the selection.
 */
package com.gartetor.ui.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.util.PathUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

public class ScannedRecordsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater; 
	private ArrayList<Map<String, Object>> list;
	private boolean isEdit = false;
	private OnDeleteListener onDeleteListener;
	private ImageCache imageCache = ImageCache.getInstance();
	/**
	 * Sorted so delete can always take the largest position first; if the listener removes rows
	 * from the list, the lower positions still waiting in the set keep pointing at the same
	 * records.
	 */
	private TreeSet<Integer> selectedSet = new TreeSet<Integer>();
	private int layout;
	
	public ScannedRecordsAdapter(Context context,ArrayList<Map<String, Object>> list,int layout){
		this.layoutInflater=LayoutInflater.from(context);
		this.list =list;
		this.layout = layout;
	}
	public final class ListItemView{
		public ImageView ivCover;
		public TextView tvTitle;
		public TextView tvAuthor;
		public TextView tvYear;
		public CheckBox cbSelect;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so row ids cannot tell records apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup arg2) {
				
		ListItemView listItemView;
		
		// A new row finds its child views once and stores them in the tag; a recycled row reads
		// them back instead of searching the tree again.
		if(convertview==null){
			listItemView = new ListItemView();
			convertview = layoutInflater.inflate(this.layout, null);
			listItemView.ivCover = (ImageView) convertview.findViewById(R.id.ivCover);
			listItemView.tvTitle =  (TextView) convertview.findViewById(R.id.tvTitle);
			listItemView.tvAuthor = (TextView) convertview.findViewById(R.id.tvAuthor);
			listItemView.tvYear = (TextView) convertview.findViewById(R.id.tvYear);
			listItemView.cbSelect = (CheckBox) convertview.findViewById(R.id.cbSelector);
			
			convertview.setTag(listItemView);
		} else {
			listItemView =(ListItemView) convertview.getTag();
		}
		setView(listItemView, position);
		return convertview;
	}
	private void setView(ListItemView listItemView, int position){
		// With an empty list there is nothing to bind, so the row is returned with whatever it
		// showed before.
		if(list.size()>0){
			SearchResultInfo searchResultInfo = (SearchResultInfo) list.get(position).get("resultInfo");
			listItemView.tvTitle.setText( searchResultInfo.getTitle() );
			listItemView.tvAuthor.setText("作者："+searchResultInfo.getAuthor() );
			listItemView.tvYear.setText("ISBN："+searchResultInfo.getIsbn() );
			
			// The cover path is derived from the record's dxid; a null bitmap means no local
			// cover, so the loading background is shown and the image is cleared so a recycled row
			// does not keep the previous book's cover.
			Bitmap cover = imageCache.getLocalImgByPath( PathUtil.getLocalResourceCoverPath( searchResultInfo.getDxid() ) ) ;
			if(cover != null){
				listItemView.ivCover.setImageBitmap( cover );
				listItemView.ivCover.setBackgroundResource( com.superlib.R.drawable.book_cover_bg );
			} else {
				listItemView.ivCover.setBackgroundResource( R.drawable.book_loading_cover );
				listItemView.ivCover.setImageDrawable(null);
			}
			
			if( isEdit() ){
				listItemView.cbSelect.setVisibility( View.VISIBLE );
				// Both states are set explicitly because a recycled checkbox may still carry
				// another position's check.
				if( selectedSet.contains( position )){
					listItemView.cbSelect.setChecked(true);
				}else {
					listItemView.cbSelect.setChecked(false);
				}
			} else {
				listItemView.cbSelect.setVisibility( View.INVISIBLE );
			}
		}
		
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Leaving edit mode drops all selections, so checkboxes start unchecked the next time it
		// is entered.
		if(!isEdit){
			selectedSet.clear();
		}
	}
	/**
	 * Toggles the position, then redraws so the row's checkbox reflects the new state.
	 */
	public void selected(int position){
		if( selectedSet.contains( position ) ){
			selectedSet.remove( position );
		} else {
			selectedSet.add( position );
		}
		notifyDataSetChanged();
	}

	public void delete(){
		if( !selectedSet.isEmpty() ){
			// For selections {1, 4, 7} the listener receives 7, then 4, then 1; the set ends up
			// empty even when no listener is registered.
			while( !selectedSet.isEmpty() ){
				int i = selectedSet.last();
				if ( onDeleteListener != null ){
					onDeleteListener.onDelete( i );
				}
				selectedSet.remove( i );
			}
		}
	}
	
	public boolean isSelectedSetEmpty(){
		return selectedSet.isEmpty();
	}
	
	public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
		this.onDeleteListener = onDeleteListener;
	}
	public interface OnDeleteListener{
		public void onDelete(int position);
	}
}
