/*
 * Base activity that closes itself on a rightward fling and plays the same exit transition on back
 * presses and on finish. onCreate installs a GestureDetector whose listener finishes with
 * animation when a right fling is detected; subclasses can replace it through setGestureDetector.
 */
package com.gartetor.gdzhongshan.widget;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.gdzhongshan.R;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;

public class RightFlingFinishFragmentActivity extends DefaultFragmentActivity {
	
	protected GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setGestureDetector(new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(RightFlingFinishFragmentActivity.this);
			}
		}));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector first; when it reports the event handled, dispatch
		// stops here and child views never receive it.
		return getGestureDetector().onTouchEvent(ev) ? true : super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so this animation pair replaces the default closing
		// transition.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	public GestureDetector getGestureDetector() {
		return gestureDetector;
	}

	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

}
