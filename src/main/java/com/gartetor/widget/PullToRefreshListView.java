/*
 * Keeps a record of the ordinary headers so the refresh header can be inserted before them, and
 * drives that header's height from touch moves. While the first row is showing, a downward drag
 * opens the header and the hint says whether releasing will refresh. On release the header either
 * snaps to its content height with a refresh started, or closes.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView that refreshes when pulled down from its top. The pull header is put above the
 * other headers by {@link #addRefreshHeaderView()}; the owner gets
 * {@link OnRefreshListener#onRefresh()} and ends it with {@link #onRefreshComplete()}.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Finger travel is divided by this: a 90 px move changes the header by 50 px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	private OnRefreshListener onRefreshListener;
	/**
	 * Every header except the refresh one, in insertion order, so they can be put back after it.
	 */
	private final List<HeaderInfo> headers = new ArrayList<HeaderInfo>();
	private LinearLayout refreshHeader;
	private ProgressBar pbRefresh;
	private TextView tvRefreshHint;
	/**
	 * Height of the header's content, 60 dp rounded: 90 px at density 1.5. The header must open
	 * past it to arm a refresh.
	 */
	private int refreshContentHeight;
	private boolean headerAdded = false;
	private boolean refreshing = false;
	/**
	 * -1 marks that there is no start point; a move then measures from itself, which gives a zero
	 * step.
	 */
	private float lastY = -1;

	private static class HeaderInfo {
		View view;
		Object data;
		boolean selectable;
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		refreshContentHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
		refreshHeader = new LinearLayout(context);
		refreshHeader.setOrientation(LinearLayout.VERTICAL);
		// With bottom gravity the content sits at the header's bottom edge, so it is revealed from
		// its lower part as the header opens.
		refreshHeader.setGravity(Gravity.BOTTOM);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		pbRefresh = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		content.addView(pbRefresh);
		tvRefreshHint = new TextView(context);
		tvRefreshHint.setPadding(refreshContentHeight / 6, 0, 0, 0);
		content.addView(tvRefreshHint);
		refreshHeader.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, refreshContentHeight));
		refreshHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		showHint(R.string.xlistview_header_hint_normal, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		super.addHeaderView(v, data, isSelectable);
		if (v != refreshHeader) {
			HeaderInfo info = new HeaderInfo();
			info.view = v;
			info.data = data;
			info.selectable = isSelectable;
			headers.add(info);
		}
	}

	@Override
	public boolean removeHeaderView(View v) {
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i).view == v) {
				headers.remove(i);
				break;
			}
		}
		return super.removeHeaderView(v);
	}

	/** Puts the pull-to-refresh header above the headers added so far; pulling works from then on. */
	public void addRefreshHeaderView() {
		if (headerAdded) {
			return;
		}
		headerAdded = true;
		// The super calls leave headers unchanged, so both loops see the same list and restore the
		// original order after the refresh header.
		for (HeaderInfo info : headers) {
			super.removeHeaderView(info.view);
		}
		super.addHeaderView(refreshHeader, null, false);
		for (HeaderInfo info : headers) {
			super.addHeaderView(info.view, info.data, info.selectable);
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
		showHint(R.string.xlistview_header_hint_normal, false);
		setRefreshHeaderHeight(0);
	}

	private void showHint(int resId, boolean loading) {
		tvRefreshHint.setText(resId);
		pbRefresh.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private int getRefreshHeaderHeight() {
		return refreshHeader.getLayoutParams().height;
	}

	private void setRefreshHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
		lp.height = Math.max(0, height);
		refreshHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!headerAdded) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Moves count only while the first row is showing: they open the header when moving
			// down or resize one already open, and setSelection(0) keeps the list pinned to its
			// top.
			if (getFirstVisiblePosition() == 0 && (getRefreshHeaderHeight() > 0 || deltaY > 0)) {
				setRefreshHeaderHeight(getRefreshHeaderHeight() + (int) (deltaY / OFFSET_RATIO));
				if (!refreshing) {
					if (getRefreshHeaderHeight() > refreshContentHeight) {
						showHint(R.string.xlistview_header_hint_ready, false);
					} else {
						showHint(R.string.xlistview_header_hint_normal, false);
					}
				}
				setSelection(0);
			}
			break;
		// Every action other than down and move, including up and cancel, ends the drag.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				int height = getRefreshHeaderHeight();
				// The header must be strictly taller than the content height to arm a refresh. The
				// refreshing flag is set even with no listener, and only onRefreshComplete clears
				// it.
				if (!refreshing && height > refreshContentHeight) {
					refreshing = true;
					showHint(R.string.xlistview_header_hint_loading, true);
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				}
				if (refreshing) {
					// While refreshing, the header snaps back to the content height, or stays
					// smaller if it was pushed below that.
					setRefreshHeaderHeight(Math.min(height, refreshContentHeight));
				} else {
					setRefreshHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
