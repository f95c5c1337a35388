/*
 * A vertical layout with a zero-height header above a refreshable view that fills the rest.
 * Interception watches for a downward drag past the touch slop while isReadyForPull holds.
 * onTouchEvent then grows the header with the drag. On release it either starts a refresh and
 * calls the listener or collapses the header. Touch handling stays off while a refresh runs, until
 * onRefreshComplete.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.superlib.R;

/**
 * 下拉刷新的容器：上方是提示头，下方是可刷新的视图（子类创建）。刷新视图在顶部时向下拖过一定距离并松开，
 * 回调 OnRefreshListener.onRefresh，直到 onRefreshComplete
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Finger travel is divided by this: a 150 px drag opens the header 75 px.
	 */
	private static final float FRICTION = 2.0f;

	private final T refreshableView;
	private final LinearLayout header;
	private final TextView tvHeader;
	private final ProgressBar pbHeader;
	/**
	 * Pull distance that arms a refresh, 56 dp: 112 px at density 2, which takes a 224 px drag.
	 */
	private final int headerHeight;
	private final int touchSlop;
	private boolean pullToRefreshEnabled = true;
	private boolean refreshing;
	private boolean dragging;
	private float initialY;
	private int pullDistance;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);

		header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		pbHeader = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		pbHeader.setVisibility(View.GONE);
		tvHeader = new TextView(context);
		header.addView(pbHeader);
		header.addView(tvHeader);
		// The header starts at zero height; later only its layout height changes.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		refreshableView = createRefreshableView(context, attrs);
		// Weight 1 with zero height lets the refreshable view take all the space the header
		// leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图已滚动到顶部 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		pullToRefreshEnabled = enabled;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** 刷新结束，收起提示头 */
	public void onRefreshComplete() {
		refreshing = false;
		pbHeader.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!pullToRefreshEnabled || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the slop, made from the top, starts a drag; once dragging,
			// returning true takes the gesture away from the child view.
			if (isReadyForPull() && ev.getY() - initialY > touchSlop) {
				dragging = true;
			}
			break;
		default:
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pullToRefreshEnabled || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			// When no child took the down event, the gesture is claimed only if the view is at its
			// top.
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (dragging || isReadyForPull()) {
				dragging = true;
				// Upward travel gives 0, so the header height never goes negative.
				pullDistance = (int) Math.max(0, (ev.getY() - initialY) / FRICTION);
				setHeaderHeight(pullDistance);
				tvHeader.setText(pullDistance >= headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Without a listener, even a long pull collapses the header and starts no refresh.
				if (pullDistance >= headerHeight && onRefreshListener != null) {
					// From here both touch hooks return false until onRefreshComplete clears this.
					refreshing = true;
					setHeaderHeight(headerHeight);
					pbHeader.setVisibility(View.VISIBLE);
					tvHeader.setText(R.string.xlistview_header_hint_loading);
					onRefreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				pullDistance = 0;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
