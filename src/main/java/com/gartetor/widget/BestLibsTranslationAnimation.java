/*
 * Slides a view by animating its bottom margin from its value at construction to a target,
 * requesting layout on each frame so the new position holds after the animation.
 */
package com.gartetor.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.ViewGroup;

/**
 * 收起/展开一个底部栏：每次执行时在“显示”和“下移 distance 像素（只露出顶部）”之间切换，
 * 结束后改变其下边距，使位置保持
 */
public class BestLibsTranslationAnimation extends Animation {
	private final View view;
	private final int startMargin;
	private final int endMargin;

	public BestLibsTranslationAnimation(View view, int duration, int distance) {
		this.view = view;
		setDuration(duration);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		startMargin = lp.bottomMargin;
		// A margin of 0 counts as shown, so the target is -distance; any other margin returns to
		// 0. With distance 80, two runs (each with a new instance) give 0 → -80 → 0.
		endMargin = startMargin == 0 ? -distance : 0;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		lp.bottomMargin = startMargin + (int) ((endMargin - startMargin) * interpolatedTime);
		view.requestLayout();
	}
}
