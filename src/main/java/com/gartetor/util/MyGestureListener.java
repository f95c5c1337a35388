/*
 * Classifies a fling by its dominant axis and hands it to overridable hooks, so subclasses can
 * change the right, left or down behaviour. The thresholds are given in dp and converted to pixels
 * once, in the constructor.
 */
package com.gartetor.util;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 识别左右、向下的快速滑动；默认向右滑动关闭当前界面
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final int FLING_MIN_DISTANCE_DP = 80;
	private static final int FLING_MIN_VELOCITY_DP = 200;

	protected Context context;
	private final int minDistance;
	private final int minVelocity;

	public MyGestureListener(Context context) {
		this.context = context;
		this.minDistance = DisplayUtil.dp2px(context, FLING_MIN_DISTANCE_DP);
		this.minVelocity = DisplayUtil.dp2px(context, FLING_MIN_VELOCITY_DP);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// A horizontal fling needs more than twice as much x travel as y travel: dx 200 with dy 90
		// qualifies, dy 120 does not. Both the distance and the x speed must then reach their
		// minimums.
		if (Math.abs(dx) > Math.abs(dy) * 2) {
			if (Math.abs(dx) < minDistance || Math.abs(velocityX) < minVelocity) {
				return false;
			}
			if (dx > 0) {
				onFling2RightDetected();
				return true;
			}
			return onFling2Left();
		}
		// Only downward moves count here; upward flings fall through and return false.
		if (Math.abs(dy) > Math.abs(dx) * 2 && dy > minDistance && Math.abs(velocityY) >= minVelocity) {
			return onFling2Down();
		}
		return false;
	}

	/** 从左向右滑动：默认关闭所在的 Activity */
	public void onFling2RightDetected() {
		if (context instanceof Activity) {
			AnimationHelper.finishWithAnimation((Activity) context);
		}
	}

	/** 从右向左滑动 */
	public boolean onFling2Left() {
		return false;
	}

	/** 从上向下滑动 */
	public boolean onFling2Down() {
		onFling2DownDetected();
		return false;
	}

	public void onFling2DownDetected() {
	}
}
