/*
 * A ViewFlipper paged by horizontal swipes. The gesture detector sees every touch first. The first
 * scroll step that is more horizontal than vertical sends MSG_SCROLL_START. A fling then moves one
 * page through setCurrentItem and sends MSG_PAGE_CHANGED. If the drag ends without a page change,
 * onTouchEvent sends MSG_SCROLL_END. setCurrentItem also reports each page it shows to the page
 * change listener.
 */
package com.gartetor.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

/**
 * 左右滑动翻页的ViewFlipper。横向滑动开始时向 GestureHandler 发送 1，结束时发送 2（翻页）或 3（未翻页），
 * 外层的列表据此暂停/恢复滚动；翻页后回调 OnViewFlipperPageChangeListener
 */
public class GestureViewFlipper extends ViewFlipper {
	public static final int MSG_SCROLL_START = 1;
	public static final int MSG_PAGE_CHANGED = 2;
	public static final int MSG_SCROLL_END = 3;
	private static final int ANIM_DURATION = 300;

	private GestureHandler gestureHandler;
	private OnViewFlipperPageChangeListener pageChangeListener;
	private final GestureDetector gestureDetector;
	/**
	 * Set by the first mostly horizontal scroll step and cleared by a page-changing fling or the
	 * end of the gesture, so each start message is followed by one page-changed or one end
	 * message.
	 */
	private boolean horizontalScrolling;

	public GestureViewFlipper(Context context) {
		this(context, null);
	}

	public GestureViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true makes onTouchEvent claim the down event, so this view keeps
				// receiving the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!horizontalScrolling && Math.abs(distanceX) > Math.abs(distanceY)) {
					horizontalScrolling = true;
					send(MSG_SCROLL_START);
				}
				return horizontalScrolling;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				// A leftward fling (negative velocityX) shows the next child and a rightward one
				// the previous: on child 2 a left fling targets 3, which is used only if there are
				// at least four children.
				int target = getDisplayedChild() + (velocityX < 0 ? 1 : -1);
				if (target >= 0 && target < getChildCount()) {
					setCurrentItem(target, true);
					send(MSG_PAGE_CHANGED);
					// This is cleared here because the detector runs before the up check in
					// onTouchEvent, so this fling replaces the end message with the page-changed
					// one.
					horizontalScrolling = false;
					return true;
				}
				return false;
			}
		});
	}

	private void send(int what) {
		if (gestureHandler != null) {
			gestureHandler.sendEmptyMessage(what);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && horizontalScrolling) {
			horizontalScrolling = false;
			send(MSG_SCROLL_END);
		}
		return handled || super.onTouchEvent(event);
	}

	/** 显示第 item 页，animate 时从左/右滑入 */
	public void setCurrentItem(int item, boolean animate) {
		if (item < 0 || item >= getChildCount() || item == getDisplayedChild()) {
			return;
		}
		if (animate) {
			boolean forward = item > getDisplayedChild();
			// Going forward, the new page enters from one parent width to the right and the old
			// page leaves to the left; going backward mirrors this.
			setInAnimation(slide(forward ? 1f : -1f, 0f));
			setOutAnimation(slide(0f, forward ? -1f : 1f));
		} else {
			setInAnimation(null);
			setOutAnimation(null);
		}
		setDisplayedChild(item);
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(item);
		}
	}

	private Animation slide(float fromX, float toX) {
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
		anim.setDuration(ANIM_DURATION);
		return anim;
	}

	public void setGestureHandler(GestureHandler gestureHandler) {
		this.gestureHandler = gestureHandler;
	}

	public void setPageChangeListener(OnViewFlipperPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	/** 接收横向滑动开始/结束的消息 */
	public static class GestureHandler extends Handler {
	}

	public interface OnViewFlipperPageChangeListener {
		void onPageSelected(int itemPosition);
	}
}
