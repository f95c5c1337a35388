package com.elnoren.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Shows one of several content views (e.g. a shelf as grid or as list) and switches between
 * them with a slide: showNext slides the new view in from the right, showPrevious from the left.
 */
public class GLViewSwitcher extends FrameLayout {

	private static final int ANIMATION_DURATION = 300;

	private View currentView;

	public GLViewSwitcher(Context context) {
		super(context);
	}

	public GLViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GLViewSwitcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows view, sliding in from the right. Returns false if it is already shown. */
	public boolean showNext(View view) {
		return show(view, 1f);
	}

	/** Shows view, sliding in from the left. Returns false if it is already shown. */
	public boolean showPrevious(View view) {
		return show(view, -1f);
	}

	public void onResume() {
		if (currentView != null) {
			currentView.setVisibility(View.VISIBLE);
		}
	}

	/** Ends a running switch at once, so the screen comes back settled. */
	public void onPause() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.clearAnimation();
			if (child != currentView) {
				child.setVisibility(View.GONE);
			}
		}
	}

	private boolean show(View view, float from) {
		if (view == null || view == currentView) {
			return false;
		}
		if (view.getParent() != this) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		final View oldView = currentView;
		currentView = view;
		view.setVisibility(View.VISIBLE);
		if (oldView != null) {
			if (getWidth() == 0) {
				oldView.setVisibility(View.GONE);
			} else {
				Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from,
						Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, 0f);
				in.setDuration(ANIMATION_DURATION);
				view.startAnimation(in);
				Animation out = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, -from, Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, 0f);
				out.setDuration(ANIMATION_DURATION);
				out.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (oldView != currentView) {
							oldView.setVisibility(View.GONE);
						}
					}
				});
				oldView.startAnimation(out);
			}
		}
		return true;
	}
}
