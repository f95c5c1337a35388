/*
 * A TextView used as a drop-down selector: a click opens a SimpleListPopupWindow over the adapter,
 * and a pick writes that item's text into the view before notifying OnItemSelectedListener.
 * setAdapter must come before any selection, because setSelectionText reads mAdapter, and items
 * must be Strings because they are cast.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetor.scholarshipbase.R;

public class MySpinner extends TextView implements View.OnClickListener {

	private SimpleListPopupWindow mPopup;
	private BaseAdapter mAdapter;
	private OnItemSelectedListener onItemSelectedListener;
	private OnShowPopupWindowListener onShowPopupWindowListener;
	private View anchorView;
	/**
	 * Used only when no anchorView is set and the popup is placed on parentView.
	 */
	private int mPopGravity;
	private View parentView;

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPopup();
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPopup();
	}

	public MySpinner(Context context) {
		super(context);
		initPopup();
	}

	/**
	 * The popup's selection callback sets the text first, then notifies the outside listener with
	 * this view and the position.
	 */
	private void initPopup() {
		ListView lvSelector = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.listview, null);
		mPopup = new SimpleListPopupWindow(lvSelector);
		mPopup.setListener(new SimpleListPopupWindow.ListSelectedListener() {

			@Override
			public void onItemSelected(int position) {
				setSelectionText(position);
				if(onItemSelectedListener != null) {
					onItemSelectedListener.onItemSelected(MySpinner.this, position);
				}
			}
		});
		
		// The view is its own click listener; an outside setOnClickListener replaces it and the
		// popup would no longer open.
		setOnClickListener(this);
	}

	public void setSelection(int position) {
		mPopup.setSelection(position);
		setSelectionText(position);
	}

	private void setSelectionText(int position) {
		// Throws ClassCastException if the adapter's item is not a String.
		String content = (String) mAdapter.getItem(position);
		setText(content);
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(BaseAdapter mAdapter) {
		this.mAdapter = mAdapter;
		mPopup.setmAdapter(mAdapter);
		// An empty adapter leaves the current text untouched.
		if (mAdapter.getCount() > 0) {
			setSelectionText(0);
		}
	}

	public OnItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}

	public void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.onItemSelectedListener = onItemSelectedListener;
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(View view, int position);
	}
	
	public interface OnShowPopupWindowListener {
		public void onShowPopupWindow();
	}

	@Override
	public void onClick(View v) {
		// The show hook runs before the popup opens. anchorView wins as a drop-down, otherwise
		// parentView is used with mPopGravity at offset 0,0, and if neither is set nothing opens.
		if(onShowPopupWindowListener != null) {
			onShowPopupWindowListener.onShowPopupWindow();
		}
		if(anchorView != null) {
			mPopup.showAsDropDown(anchorView);
		}else if(parentView != null) {
			mPopup.showAtLocation(parentView, mPopGravity, 0, 0);
		}
	}

	public View getAnchorView() {
		return anchorView;
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public int getPopGravity() {
		return mPopGravity;
	}

	public void setPopGravity(int mPopGravity) {
		this.mPopGravity = mPopGravity;
	}

	public View getParentView() {
		return parentView;
	}

	public void setParentView(View parentView) {
		this.parentView = parentView;
	}

	public OnShowPopupWindowListener getOnShowPopupWindowListener() {
		return onShowPopupWindowListener;
	}

	public void setOnShowPopupWindowListener(
			OnShowPopupWindowListener onShowPopupWindowListener) {
		this.onShowPopupWindowListener = onShowPopupWindowListener;
	}
}
