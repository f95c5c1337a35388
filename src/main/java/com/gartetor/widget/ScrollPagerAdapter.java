package com.gartetor.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;

/**
 * Supplies the item views of a {@link ScrollPager}, which lays them out page by page
 * and is told of data changes through a DataSetObserver.
 */
public abstract class ScrollPagerAdapter {

	private final DataSetObservable dataSetObservable = new DataSetObservable();

	/** Number of item views to lay out. */
	public abstract int getCount();

	/** Number of real data items (items that can be dragged). */
	public abstract int getDataCount();

	/**
	 * Binds the item at position into convertView (a new view when it is null).
	 * isCurScreen tells whether the item is on the page now shown.
	 */
	public abstract View getView(int position, View convertView, boolean isCurScreen);

	/** Frees what the view of position holds (images) once its page is off screen. */
	public abstract void releaseViewResources(int position, View convertView);

	/** Moves the item at startPosition to endPosition (after a drag). */
	public abstract void exchange(int startPosition, int endPosition);

	public abstract boolean isEditMode();

	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged() {
		dataSetObservable.notifyChanged();
	}
}
