/*
 * Grid adapter for OPDS library tiles in which a null entry stands for the add tile. getView binds
 * each tile through a recycled holder, shows or hides the add icon, name and delete button by
 * entry kind and edit mode, and routes clicks to the OpdsListener. Edit mode is a flag the caller
 * sets and the adapter reads both when binding and at click time, so the caller must refresh the
 * views after toggling it. setOpdsListener must be called before any tile is clicked.
 */
package com.gartetor.opds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.document.OpdsLibraryInfo;
import com.superlib.R;

import java.util.List;

class OpdsLibAdapter extends BaseAdapter {
	private List<OpdsLibraryInfo> libraryList;
	/**
	 * Edit mode shows delete buttons on library tiles, hides the add tile, and turns tile taps
	 * into edit requests.
	 */
	private boolean inEditeMode = false;
	private LayoutInflater mInflater;
	/**
	 * Callbacks for tile actions: addLib comes from the null add tile, itemClick or editItem from
	 * a tile tap depending on mode, and removeLib from the delete button.
	 */
	public interface OpdsListener{
		void addLib();
		void itemClick(OpdsLibraryInfo opdsLibraryInfo);
		void removeLib(OpdsLibraryInfo opdsLibraryInfo);
		void editItem(OpdsLibraryInfo opdsLibraryInfo);
	}
	private Context mContext;
	private OpdsListener opdsListener;
	OpdsLibAdapter(Context context, List<OpdsLibraryInfo> pLibraryList){
		this.libraryList = pLibraryList;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return libraryList.size();
	}

	@Override
	public Object getItem(int position) {
		return libraryList.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * View holder kept in the tile's tag so recycled views skip the findViewById lookups.
	 */
	private class OpdsLibView{
		public ImageView addLib;
		public ImageButton btnDel;
		public TextView libName;
		public RelativeLayout vContainer;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OpdsLibView opdsLibView ;
		if (convertView == null) {
			opdsLibView = new OpdsLibView();
			// Inflated with a null parent, so the root's layout params from the XML are not
			// applied against the grid.
			convertView = mInflater.inflate(R.layout.other_source_content_item, null);
			opdsLibView.addLib = (ImageView) convertView.findViewById(R.id.ivlibAdd);  
			opdsLibView.libName = (TextView) convertView.findViewById(R.id.tvLibTitle);
			opdsLibView.btnDel = (ImageButton) convertView.findViewById(R.id.ibtnLibDelete);
			opdsLibView.vContainer = (RelativeLayout) convertView.findViewById(R.id.vContainer);
			convertView.setTag(opdsLibView);
		}else{
			opdsLibView = (OpdsLibView) convertView.getTag();
		}
		final OpdsLibraryInfo opdsLibraryInfo = libraryList.get(position);
		// A null entry is the add tile: icon only, add background, and in edit mode an invisible
		// container, which also keeps it from taking clicks.
		if(opdsLibraryInfo == null){
			opdsLibView.addLib.setVisibility(View.VISIBLE);
			opdsLibView.libName.setVisibility(View.GONE);
			opdsLibView.btnDel.setVisibility(View.INVISIBLE);
			opdsLibView.vContainer.setBackgroundResource(R.drawable.opds_grid_add_bg);
			if(inEditeMode==true){
				opdsLibView.vContainer.setVisibility(View.INVISIBLE);
			}else{
				opdsLibView.vContainer.setVisibility(View.VISIBLE);
			}
		}else{
			opdsLibView.libName.setVisibility(View.VISIBLE);
			opdsLibView.vContainer.setVisibility(View.VISIBLE);
			if(inEditeMode==true){
				opdsLibView.btnDel.setVisibility(View.VISIBLE);
			}else{
				opdsLibView.btnDel.setVisibility(View.GONE);
			}
			opdsLibView.addLib.setVisibility(View.GONE);
			opdsLibView.vContainer.setBackgroundResource(R.drawable.opds_grid_nomal_bg);
			opdsLibView.libName.setText(libraryList.get(position).getTitle());
		}
		// Listeners are set again on every bind so a recycled view acts on the entry at this
		// position, not on the one it last showed.
		opdsLibView.btnDel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				opdsListener.removeLib(opdsLibraryInfo);
			}
		});
		opdsLibView.vContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Mode is read at click time, so a tile bound before a mode change still follows
				// the current mode.
				if(isInEditeMode()){
					opdsListener.editItem(opdsLibraryInfo);
				}else {
					if(opdsLibraryInfo== null){	
						opdsListener.addLib();
					}else{
						opdsListener.itemClick(opdsLibraryInfo);
					}
				}
			}
		});
		return convertView;
	}
	/**
	 * @return the inEditeMode
	 */
	public boolean isInEditeMode() {
		return inEditeMode;
	}
	/**
	 * @param inEditeMode the inEditeMode to set
	 */
	public void setInEditeMode(boolean inEditeMode) {
		this.inEditeMode = inEditeMode;
	}
	public void add(OpdsLibraryInfo opdsLibraryInfo) {
		// Inserts before the last element, so [A, B, null] plus C gives [A, B, C, null] and the
		// add tile stays last; the list must hold at least one element, since an empty list makes
		// the index -1.
		libraryList.add(libraryList.size()-1, opdsLibraryInfo);
		this.notifyDataSetChanged();
	}
	public void remove(OpdsLibraryInfo opdsLibraryInfo) {
		// Removes only the first element equal to the argument.
		libraryList.remove(opdsLibraryInfo);
	}
	public void clear() {
		libraryList.clear();
		this.notifyDataSetChanged();
	}
	public void setLibraryList(List<OpdsLibraryInfo> pLibraryList) {
		// Replaces the backing list reference; from then on the adapter reads and changes the
		// caller's list directly.
		this.libraryList= pLibraryList;
	}
	public void setOpdsListener(OpdsListener pOpdsListener) {
		this.opdsListener = pOpdsListener;
	}
	
}
