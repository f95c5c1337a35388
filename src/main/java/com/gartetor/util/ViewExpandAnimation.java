/*
 * Opens or shuts a view inside a LinearLayout by moving its bottom margin between minus its height
 * and 0 over 300 ms, and reports each frame's margin to an optional callback.
 */
package com.gartetor.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 展开/收起一个视图（改变其 LinearLayout 下边距）：wasOpened 为 false 时展开，为 true 时收起；
 * 每帧把当前下边距交给 AnimationCallback
 */
public class ViewExpandAnimation extends Animation {
	private static final int DURATION = 300;

	private final View view;
	private final LinearLayout.LayoutParams layoutParams;
	private final int marginStart;
	private final int marginEnd;
	private final boolean collapse;
	private AnimationCallback callback;

	public ViewExpandAnimation(View view, boolean wasOpened) {
		this.view = view;
		this.collapse = wasOpened;
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		int height = view.getMeasuredHeight();
		// A view that has not been measured yet reports 0, so it is measured unconstrained to get
		// its natural height.
		if (height == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
		}
		// For example, a 120 px view that is opening runs from -120 to 0, reaching -60 at
		// interpolatedTime 0.5; a collapse runs from 0 to -120.
		marginStart = wasOpened ? 0 : -height;
		marginEnd = wasOpened ? -height : 0;
		layoutParams.bottomMargin = marginStart;
		view.setVisibility(View.VISIBLE);
		setDuration(DURATION);
	}

	public void setCallback(AnimationCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		int margin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
		layoutParams.bottomMargin = margin;
		// The view is hidden only on the last frame of a collapse; the constructor makes it
		// visible so an opening can be seen.
		if (interpolatedTime >= 1.0f && collapse) {
			view.setVisibility(View.GONE);
		}
		view.requestLayout();
		if (callback != null) {
			callback.onAnimation(margin);
		}
	}

	public interface AnimationCallback {
		void onAnimation(int marginBottom);
	}
}
