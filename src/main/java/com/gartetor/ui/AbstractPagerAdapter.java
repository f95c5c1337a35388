package com.gartetor.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The fragment pager behind a tabbed (radio group) fragment: subclasses make the fragment
 * of each page; the owner sets how many pages (tabs) there are.
 *
 * @param <T> kind of the items the pages show
 */
public abstract class AbstractPagerAdapter<T> extends FragmentPagerAdapter {

	private int count;
	private Fragment primaryItem;

	public AbstractPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setCount(int count) {
		this.count = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		primaryItem = (Fragment) object;
	}

	/** The fragment of the page shown now (null before the pager has shown one). */
	public Fragment getPrimaryItem() {
		return primaryItem;
	}
}
