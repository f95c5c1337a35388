/*
 * A frame that stacks a picture and a loading spinner. Every constructor calls init to build both
 * views. The spinner is added second and centred, so it draws over the picture, and it stays
 * hidden until the owner shows it.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * An image message of the feedback conversation: the picture, no bigger than the size it is
 * given, with a progress spinner over it while it loads.
 */
public class MsgImageView extends FrameLayout {

	private ImageView imageView;
	private ProgressBar progressBar;

	public MsgImageView(Context context) {
		super(context);
		init(context);
	}

	public MsgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MsgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		imageView = new ImageView(context);
		// Adjusting the view bounds is what lets ImageView honour the limits from setImageMaxSize
		// while keeping the picture's aspect ratio.
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar = new ProgressBar(context);
		progressBar.setVisibility(GONE);
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}

	public void setImageMaxSize(int maxWidth, int maxHeight) {
		imageView.setMaxWidth(maxWidth);
		imageView.setMaxHeight(maxHeight);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setProgressBarVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	public ImageView getImageView() {
		return imageView;
	}
}
