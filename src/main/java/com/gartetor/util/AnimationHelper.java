/*
 * Two static helpers for exit animations: one finishes an activity with a slide-out transition,
 * the other plays a view animation and sets the view to GONE once the animation ends.
 */
package com.gartetor.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.gartetor.R;
import com.gartetor.widget.AnimationListenerImpl;

/**
 * 常用的界面动画
 */
public class AnimationHelper {

	/** 关闭界面，并以向右滑出的动画退出 */
	public static void finishWithAnimation(Activity activity) {
		if (activity == null) {
			return;
		}
		activity.finish();
		// This must come right after finish(), because the override applies to the transition that
		// finish starts.
		activity.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	/** 播放动画后隐藏 view */
	public static void viewOutWithAnimation(final View view, int animId) {
		if (view == null) {
			return;
		}
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), animId);
		anim.setAnimationListener(new AnimationListenerImpl() {
			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(anim);
	}
}
