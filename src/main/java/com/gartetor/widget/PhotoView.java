/*
 * A zoomable ImageView. Each touch goes to a pinch detector and to a tap and drag detector, which
 * change the scale and the user matrix. applyMatrix then lays that matrix over a centred fit of
 * the picture.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、拖动，双击在原始大小和放大两倍之间切换
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	/**
	 * Pinch, double tap and drag changes in view coordinates, applied after the fit-centre
	 * mapping.
	 */
	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// The product is clamped to 1..4 and the step is rescaled to match: at scale 3.5 a
				// factor of 1.5 would give 5.25, so newScale is 4 and the applied factor is 4/3.5,
				// about 1.14.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					matrix.reset();
					scale = 1f;
				} else {
					matrix.postScale(2f, 2f, e.getX(), e.getY());
					scale = 2f;
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
					return true;
				}
				return false;
			}
		});
	}

	private void applyMatrix() {
		Drawable drawable = getDrawable();
		// At scale 1, or with no picture, the zoom state is dropped and FIT_CENTER layout takes
		// over.
		if (scale <= 1f || drawable == null) {
			matrix.reset();
			scale = 1f;
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		// 先把图片居中放进视图，再叠加缩放和拖动
		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m.postConcat(matrix);
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(m);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the whole gesture here, even when neither detector acts on it.
		return true;
	}
}
