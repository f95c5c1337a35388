/*
 * Builds 300 ms horizontal slides. The "from" animations bring a view in from one side to its
 * place, and the "to" animations carry it out by its full width.
 */
package com.gartetor.scholarship.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 日历翻月时左右平移的动画
 */
public class AnimationFactory {

	private static final long DURATION = 300;

	public static Animation getMoveFromRightAnimation() {
		return move(1f, 0f);
	}

	public static Animation getMoveToLeftmAnimation() {
		return move(0f, -1f);
	}

	public static Animation getMoveFromLeftmAnimation() {
		return move(-1f, 0f);
	}

	public static Animation getMoveToRightAnimation() {
		return move(0f, 1f);
	}

	/**
	 * Offsets are fractions of the view's own width, so 1f is one full width to the right and -1f
	 * one to the left. Each call returns a new animation.
	 */
	private static Animation move(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
