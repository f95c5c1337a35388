/*
 * Gesture listener for the journal detail fragment: its fling-to-right callback closes the
 * fragment's host activity through AnimationHelper's exit animation, reached through the stored
 * fragment.
 */
package com.gartetor.scholarship.ui;

import android.content.Context;

import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

class JournalDetailActivityJournalDetailFragmentClosure2 extends MyGestureListener {

    final JournalDetailActivity.JournalDetailFragment fragment;

    JournalDetailActivityJournalDetailFragmentClosure2(JournalDetailActivity.JournalDetailFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onFling2RightDetected() {
        AnimationHelper.finishWithAnimation(fragment.getActivity());
    }
}
