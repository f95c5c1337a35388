package com.gartetor.fragment.abstractFragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetor.widget.PullToRefreshListView;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items that is loaded by the subclass and reloaded when pulled down. While loading,
 * and when nothing was loaded, a state view (an icon and a text) stands in for the list.
 * The items are kept over a configuration change.
 */
public abstract class AbstractRefreshListFragment<T extends Parcelable> extends Fragment implements
		PullToRefreshListView.OnRefreshListener {

	private static final String KEY_ITEMS = "items";

	protected PullToRefreshListView lvContent;
	protected View vState;
	protected ImageView ivState;
	protected TextView tvState;
	protected ArrayList<T> items = new ArrayList<T>();
	protected BaseAdapter adapter;

	/** the adapter that shows items */
	protected abstract BaseAdapter newAdapter(List<T> items);

	/** loads the items in the background and hands them to {@link #onDataLoaded(List)} */
	protected abstract void loadData();

	/** icon of the loading state view, 0 for none */
	protected int getStateLoadingDrawable() {
		return android.R.drawable.ic_popup_sync;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_refresh_list, container, false);
		lvContent = (PullToRefreshListView) view.findViewById(R.id.lvContent);
		vState = view.findViewById(R.id.vState);
		ivState = (ImageView) view.findViewById(R.id.ivState);
		tvState = (TextView) view.findViewById(R.id.tvState);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = newAdapter(items);
		lvContent.addRefreshHeaderView();
		lvContent.setOnRefreshListener(this);
		lvContent.setAdapter(adapter);
		ArrayList<T> saved = savedInstanceState == null ? null : savedInstanceState.<T>getParcelableArrayList(KEY_ITEMS);
		if (saved != null) {
			onDataLoaded(saved);
		} else {
			showLoading();
			loadData();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(KEY_ITEMS, items);
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	protected void showLoading() {
		int drawable = getStateLoadingDrawable();
		if (drawable != 0) {
			ivState.setImageResource(drawable);
			ivState.setVisibility(View.VISIBLE);
		} else {
			ivState.setVisibility(View.GONE);
		}
		tvState.setText(R.string.loading);
		vState.setVisibility(View.VISIBLE);
	}

	/** called by the subclass with the loaded items (null when loading failed) */
	protected void onDataLoaded(List<T> loaded) {
		lvContent.onRefreshComplete();
		if (loaded != null) {
			if (loaded != items) {
				items.clear();
				items.addAll(loaded);
			}
			adapter.notifyDataSetChanged();
		}
		if (items.isEmpty()) {
			ivState.setVisibility(View.GONE);
			tvState.setText(loaded == null ? R.string.loading_failed : R.string.list_empty);
			vState.setVisibility(View.VISIBLE);
		} else {
			vState.setVisibility(View.GONE);
		}
	}
}
