package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Context;

import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

/**
 * Gesture listener for the book detail fragment that closes the screen with an animation on a
 * rightward fling.
 */
class BookDetailActivityBookDetailFragmentClosure4 extends MyGestureListener {
	private final BookDetailActivity.BookDetailFragment bookDetailFragment;
	BookDetailActivityBookDetailFragmentClosure4(BookDetailActivity.BookDetailFragment bookDetailFragment, Context context) {
		super(context);
		this.bookDetailFragment=bookDetailFragment;
	}

	@Override
	public void onFling2RightDetected() {
		// The fragment's mContext is cast to Activity, so it must hold the hosting activity or the
		// cast throws.
		AnimationHelper.finishWithAnimation((Activity)this.bookDetailFragment.mContext);
	}
}
