package com.gartetor.gdzhongshan.widget.gestureimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可拖动、双指缩放、快速滑动（惯性移动）的图片控件，用于查看楼层导引图
 */
public class GestureImageView extends ImageView {
	private static final long FRAME_INTERVAL = 16;
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 5f;

	private final Matrix imageMatrix = new Matrix();
	private float scale = 1f;
	private GestureImageViewListener gestureImageViewListener;
	private Animation animation;
	private long lastFrameTime;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				cancelAnimation();
				if (gestureImageViewListener != null) {
					gestureImageViewListener.onTouch(e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy(-distanceX, -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				FlingAnimation fling = new FlingAnimation();
				fling.setVelocityX(velocityX);
				fling.setVelocityY(velocityY);
				fling.setListener(new FlingAnimationListener() {
					@Override
					public void onMove(float dx, float dy) {
						moveBy(dx, dy);
					}

					@Override
					public void onComplete() {
					}
				});
				animationStart(fling);
				return true;
			}
		});
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				float dScale = newScale / scale;
				scale = newScale;
				imageMatrix.postScale(dScale, dScale, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(imageMatrix);
				if (gestureImageViewListener != null) {
					gestureImageViewListener.onScale(dScale);
				}
				return true;
			}
		});
	}

	private void moveBy(float dx, float dy) {
		imageMatrix.postTranslate(dx, dy);
		setImageMatrix(imageMatrix);
		if (gestureImageViewListener != null) {
			gestureImageViewListener.onPosition(dx, dy);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleGestureDetector.onTouchEvent(event);
		if (!scaleGestureDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/** 逐帧执行动画，直到 update 返回 false */
	public void animationStart(Animation animation) {
		this.animation = animation;
		lastFrameTime = System.currentTimeMillis();
		post(frame);
	}

	public void cancelAnimation() {
		animation = null;
		removeCallbacks(frame);
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			Animation current = animation;
			if (current == null) {
				return;
			}
			long now = System.currentTimeMillis();
			boolean running = current.update(GestureImageView.this, now - lastFrameTime);
			lastFrameTime = now;
			if (running && animation == current) {
				postDelayed(this, FRAME_INTERVAL);
			} else if (animation == current) {
				animation = null;
			}
		}
	};

	public float getScale() {
		return scale;
	}

	public void setGestureImageViewListener(GestureImageViewListener gestureImageViewListener) {
		this.gestureImageViewListener = gestureImageViewListener;
	}
}
