/*
 * Gesture listener that closes the detail fragment's activity with an animation when
 * MyGestureListener reports a fling to the right.
 */
package com.gartetor.opds;

import android.app.Activity;
import android.content.Context;

import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

class OpdsBookDetailActivityOpdsBookDetailFragmentClosure3 extends
		MyGestureListener {

	final OpdsBookDetailActivity.OpdsBookDetailFragment fragment;

	OpdsBookDetailActivityOpdsBookDetailFragmentClosure3(
			OpdsBookDetailActivity.OpdsBookDetailFragment fragment,
			Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public void onFling2RightDetected() {
		// mContext is cast to Activity, so the fragment's context must be an Activity here.
		AnimationHelper.finishWithAnimation((Activity) this.fragment.mContext);
	}
}
