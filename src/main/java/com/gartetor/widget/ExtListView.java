/*
 * The header is a zero-height LinearLayout whose height follows the finger; at the end of the list
 * the footer's bottom padding plays the same role. onTouchEvent turns each move into a change
 * damped by OFFSET_RATIO. On release, a header pulled past its content height starts a refresh and
 * a footer pulled past the threshold starts a load. pullRefreshing and pullLoading block a second
 * start until the owner calls the matching stop method.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.R;

/**
 * A ListView with a pull-down-to-refresh header and a load-more footer (pull up at the bottom
 * or tap the footer). The owner is told through {@link ExtListViewListener} and ends a refresh
 * or a load with {@link #stopRefresh()} / {@link #stopLoadMore()}.
 */
public class ExtListView extends ListView {

	public interface ExtListViewListener {
		void onRefresh();

		void onLoadMore();

		/** Lets the owner write the time of the last refresh into the header. */
		void updateRefreshTime(TextView tvTime);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/** the list follows the finger at this fraction of its move */
	private static final float OFFSET_RATIO = 1.8f;

	private ExtListViewListener listViewListener;
	/**
	 * -1 means no touch has set a reference yet; the next event becomes the base.
	 */
	private float lastY = -1;

	// header
	private LinearLayout headerView;
	private View headerContent;
	private ProgressBar headerProgress;
	private TextView headerHint;
	private TextView headerTime;
	/**
	 * Full header content height, 60 dp; the header must be pulled past this to become ready to
	 * refresh.
	 */
	private int headerContentHeight;
	/**
	 * Starts at -1 so the first setHeaderState(STATE_NORMAL) in init is not skipped.
	 */
	private int headerState = -1;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	// footer
	private LinearLayout footerView;
	private View footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	private boolean footerAdded = false;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	/**
	 * Current footer pull in pixels, applied as the footer's bottom padding and never negative.
	 */
	private int footerPull = 0;
	private int pullLoadMoreDelta;

	public ExtListView(Context context) {
		super(context);
		init(context);
	}

	public ExtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExtListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel, e.g. 10 dp at density 1.75 gives 18.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void init(Context context) {
		headerContentHeight = dp(60);
		pullLoadMoreDelta = dp(50);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		// Bottom gravity anchors the content at the bottom, so a partly pulled header shows the
		// lower part of its content.
		headerView.setGravity(Gravity.BOTTOM);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		content.addView(headerProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(dp(10), 0, 0, 0);
		headerHint = new TextView(context);
		texts.addView(headerHint);
		LinearLayout timeRow = new LinearLayout(context);
		TextView timeLabel = new TextView(context);
		timeLabel.setText(R.string.xlistview_header_last_time);
		timeRow.addView(timeLabel);
		headerTime = new TextView(context);
		timeRow.addView(headerTime);
		texts.addView(timeRow);
		content.addView(texts);
		headerContent = content;
		headerView.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
		// Height 0 keeps the header hidden until it is pulled.
		headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderState(STATE_NORMAL);
		// Added in the constructor, before any adapter, and not selectable.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.VERTICAL);
		LinearLayout fContent = new LinearLayout(context);
		fContent.setOrientation(LinearLayout.HORIZONTAL);
		fContent.setGravity(Gravity.CENTER);
		fContent.setPadding(0, dp(10), 0, dp(10));
		footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		fContent.addView(footerProgress);
		footerHint = new TextView(context);
		footerHint.setPadding(dp(10), 0, 0, 0);
		fContent.addView(footerHint);
		footerContent = fContent;
		footerView.addView(fContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterState(STATE_NORMAL);
		footerContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer is added once, so that it stays the last item
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setListViewListener(ExtListViewListener listener) {
		this.listViewListener = listener;
		if (listener != null) {
			// Lets the owner fill in the last refresh time as soon as it registers.
			listener.updateRefreshTime(headerTime);
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
			// Disabling also drops any pull already applied to the footer.
			setFooterPull(0);
		}
	}

	/** Shows the refresh header and starts a refresh, as if the user had pulled the list. */
	public void startRelresh() {
		if (pullRefreshing) {
			return;
		}
		setSelection(0);
		// Opens the header to exactly its content height, where resetHeaderHeight keeps it during
		// the refresh.
		setHeaderVisibleHeight(headerContentHeight);
		startRefresh();
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// With pullRefreshing now false, resetHeaderHeight collapses the header to 0.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startRefresh() {
		pullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Guards both the footer tap and the release after a pull.
		if (!enablePullLoad || pullLoading) {
			return;
		}
		pullLoading = true;
		setFooterState(STATE_LOADING);
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		// Unchanged states return early, so updateRefreshTime runs only on real transitions.
		if (state == headerState) {
			return;
		}
		headerState = state;
		if (state == STATE_LOADING) {
			headerProgress.setVisibility(View.VISIBLE);
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			headerProgress.setVisibility(View.INVISIBLE);
			headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		if (listViewListener != null) {
			listViewListener.updateRefreshTime(headerTime);
		}
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			footerProgress.setVisibility(View.VISIBLE);
			footerHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			footerProgress.setVisibility(View.GONE);
			footerHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		// Clamped so pushing up on a closed header never gives a negative height.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (enablePullRefresh && !pullRefreshing) {
			// The hint changes only while no refresh runs: with a 90 px content height, 91 px
			// shows the ready hint and 90 px the normal one.
			setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at the top so the growing header stays in view.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// During a refresh the header may stay at or below its content height; only an overpull is
		// brought back to that height.
		if (pullRefreshing && height <= headerContentHeight) {
			return;
		}
		setHeaderVisibleHeight(pullRefreshing ? headerContentHeight : 0);
	}

	private void setFooterPull(int pull) {
		footerPull = Math.max(0, pull);
		footerView.setPadding(0, 0, 0, footerPull);
	}

	private void updateFooterHeight(float delta) {
		setFooterPull(footerPull + (int) delta);
		if (enablePullLoad && !pullLoading) {
			// With a 75 px threshold, a pull of 76 px shows the ready hint.
			setFooterState(footerPull > pullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When no ACTION_DOWN has set lastY, the first event seeds it so the first move does not
		// jump.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta unaffected by the header resizing and moving
			// the list.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header goes first: only at the top, and only when pulling down or while the
			// header is open, so pushing up closes it before the list scrolls.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (enablePullLoad && !pullLoading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || deltaY < 0)) {
				// The sign is flipped so pulling up grows the footer pull; a 36 px upward move
				// adds 20 px.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		// Up, cancel and every other action end the gesture.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (enablePullRefresh && !pullRefreshing
						&& getHeaderVisibleHeight() > headerContentHeight) {
					// On release, a header pulled past its content height starts the refresh
					// first, so resetHeaderHeight then settles it at that height rather than 0.
					startRefresh();
				}
				resetHeaderHeight();
			}
			if (footerPull > 0) {
				if (footerPull > pullLoadMoreDelta) {
					// Releasing past the threshold loads more; the footer pull is cleared either
					// way.
					startLoadMore();
				}
				setFooterPull(0);
			}
			break;
		}
		// super still gets every event, so scrolling and item clicks work alongside the pulls.
		return super.onTouchEvent(ev);
	}
}
