/*
 * A no-op AnimationListener: subclasses override only the callbacks they need, since every method
 * here does nothing.
 */
package com.gartetor.widget;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener 的空实现，按需覆盖
 */
public class AnimationListenerImpl implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
