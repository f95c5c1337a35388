/*
 * Draws CIRCLES rings that grow from the centre out to half the smaller side and fade as they
 * grow, each one repeating every PERIOD ms. reStart records the start time and asks for a draw.
 * Each draw then schedules the next one about 40 ms later, so the animation keeps itself going.
 * stopAll clears running, and the next draw returns before scheduling another, which ends the
 * loop.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circles that grow out of the centre and fade while a book is being received
 * (reStart() starts them, stopAll() stops them).
 */
public class CirceScaleView extends View {

	private static final int CIRCLES = 3;
	private static final long PERIOD = 1800;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean running;
	private long startTime;

	public CirceScaleView(Context context) {
		super(context);
		init();
	}

	public CirceScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CirceScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setStyle(Paint.Style.STROKE);
		// Sets a 3 dp stroke width, converted to pixels with the screen density.
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(0xff3fae29);
	}

	public void reStart() {
		running = true;
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	public void stopAll() {
		running = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// When not running, nothing is drawn and no next frame is scheduled.
		if (!running) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float maxRadius = Math.min(cx, cy);
		long elapsed = SystemClock.uptimeMillis() - startTime;
		for (int i = 0; i < CIRCLES; i++) {
			// The rings are spread a third of a period apart. For example, with elapsed 0 the ring
			// i = 1 is 600 ms in, so phase is 600/1800, about 0.33: it is drawn at a third of
			// maxRadius with an alpha of about 170.
			float phase = ((elapsed + i * PERIOD / CIRCLES) % PERIOD) / (float) PERIOD;
			paint.setAlpha((int) (255 * (1 - phase)));
			canvas.drawCircle(cx, cy, maxRadius * phase, paint);
		}
		// Redrawing itself about every 40 ms is what moves the rings; there is no separate timer.
		postInvalidateDelayed(40);
	}
}
