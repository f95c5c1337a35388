/*
 * Base screen that closes when the user flings to the right. Every touch goes to the gesture
 * detector before it reaches the views. A fling, the back key and a direct finish() all play the
 * same slide-out-right exit animation.
 */
package com.gartetor.ui;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.superlib.R;

/** 向右滑动即关闭的页面（退出时从右侧滑出） */
public class RightFlingFinishActivity extends DefaultActivity {

	protected GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The detector is created here, so subclasses must call super.onCreate before any touch
		// reaches dispatchTouchEvent.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(RightFlingFinishActivity.this);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as handled, it is not passed on to the window's
		// views.
		return gestureDetector.onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public void finish() {
		super.finish();
		// This is called after super.finish so the animation applies to the closing transition.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
}
