package com.gartetor.gdzhongshan.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A vertically scrolling grid of columns in which each item goes to the top of the shortest column(s) and
 * may span several columns (LayoutParams.span). Items come from a ListAdapter and keep the height they ask for.
 */
public class StaggeredGridView extends ViewGroup {

	private ListAdapter mAdapter;
	private int mColCount = 2;
	private int mItemMargin;
	private int mContentHeight;
	private int[] mLefts = new int[0];
	private int[] mTops = new int[0];
	private final int mTouchSlop;
	private float mLastY;
	private boolean mScrolling;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setColumnCount(int colCount) {
		if (colCount < 1) {
			throw new IllegalArgumentException("Column count must be at least 1 - received " + colCount);
		}
		mColCount = colCount;
		requestLayout();
	}

	public int getColumnCount() {
		return mColCount;
	}

	public void setItemMargin(int marginPixels) {
		mItemMargin = marginPixels;
		requestLayout();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		populate();
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/** Rebuilds the children from the adapter, handing the old children back as convert views. */
	private void populate() {
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (!(lp instanceof LayoutParams)) {
				child.setLayoutParams(lp == null ? generateDefaultLayoutParams() : new LayoutParams(lp));
			}
			addView(child);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int colWidth = (width - getPaddingLeft() - getPaddingRight() - mItemMargin * (mColCount + 1)) / mColCount;
		int[] colBottoms = new int[mColCount];
		int count = getChildCount();
		mLefts = new int[count];
		mTops = new int[count];
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int span = Math.max(1, Math.min(lp.span, mColCount));
			int childWidth = colWidth * span + mItemMargin * (span - 1);
			int childHeightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), childHeightSpec);

			// the columns whose highest bottom is lowest
			int bestCol = 0;
			int bestTop = Integer.MAX_VALUE;
			for (int c = 0; c + span <= mColCount; c++) {
				int top = 0;
				for (int k = c; k < c + span; k++) {
					top = Math.max(top, colBottoms[k]);
				}
				if (top < bestTop) {
					bestTop = top;
					bestCol = c;
				}
			}
			mLefts[i] = getPaddingLeft() + mItemMargin + bestCol * (colWidth + mItemMargin);
			mTops[i] = getPaddingTop() + bestTop + mItemMargin;
			int bottom = bestTop + mItemMargin + child.getMeasuredHeight();
			for (int k = bestCol; k < bestCol + span; k++) {
				colBottoms[k] = bottom;
			}
		}
		int maxBottom = 0;
		for (int b : colBottoms) {
			maxBottom = Math.max(maxBottom, b);
		}
		mContentHeight = getPaddingTop() + maxBottom + mItemMargin + getPaddingBottom();
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(mContentHeight, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = Math.min(getChildCount(), mLefts.length);
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(),
					mTops[i] + child.getMeasuredHeight());
		}
		scrollTo(0, clampScroll(getScrollY()));
	}

	private int clampScroll(int y) {
		int max = Math.max(0, mContentHeight - getHeight());
		return Math.max(0, Math.min(y, max));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mScrolling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - mLastY) > mTouchSlop) {
				mScrolling = true;
				mLastY = ev.getY();
			}
			break;
		default:
			break;
		}
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (mLastY - ev.getY());
			mLastY = ev.getY();
			scrollTo(0, clampScroll(getScrollY() + dy));
			return true;
		default:
			mScrolling = false;
			return true;
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return new LayoutParams(lp);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
		return lp instanceof LayoutParams;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** how many columns the item covers */
		public int span = 1;

		public LayoutParams(int height) {
			super(MATCH_PARENT, height);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(ViewGroup.LayoutParams other) {
			super(other);
			if (other instanceof LayoutParams) {
				span = ((LayoutParams) other).span;
			}
		}
	}
}
