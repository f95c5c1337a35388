/*
 * Draws a filled circle with a thin translucent grey outline, centred horizontally and placed a
 * fixed distance above the bottom of the screen, and can shrink it to nothing. startAnimation
 * resets the radius and starts a background thread that keeps posting message 1 to a handler bound
 * to the thread that built the view. The handler shrinks the radius and redraws. Once the radius
 * reaches zero, it clears the running flag, which ends the thread's loop, and calls the callback.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.elnoren.core.Res;

public class CircleShapeView extends View {
	private static final int INIT_VALUE = 1280;// 默认的半径
	private Context mContext;
	private float radius = INIT_VALUE;// 半径
	private Paint paint;
	private int screenWidth;
	private int screenHeight;
	private float marginBottom;
	private boolean isFinished;
	private AnimCallback callback;

	public CircleShapeView(Context context) {
		this(context, null);
	}

	public CircleShapeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		paint = new Paint();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// The circle's centre sits the margin plus half the button height above the bottom; at
		// density 2 that is 240.5 + 160.5 / 2 = 320.75 px.
		float btnSpeakMarginBottom = 60 * 2 * density + 0.5f;
		float btnSpeakHeight = 40 * 2 * density + 0.5f;
		marginBottom = btnSpeakMarginBottom + btnSpeakHeight / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clears the canvas to fully transparent before drawing.
		canvas.drawColor(0x00);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(getResources().getColor(Res.getResourceId(mContext,"color", "speech_bg_color")));
		canvas.drawCircle(screenWidth / 2, screenHeight - marginBottom, radius,
				paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(128, 183, 183, 183));
		paint.setStrokeWidth(3);
		canvas.drawCircle(screenWidth / 2, screenHeight - marginBottom,
				radius + 1, paint);
	}

	/**
	 * 动画结束的回调接口
	 */
	public interface AnimCallback {
		public void onAnimFinished();
	}

	public void startAnimation(AnimCallback callback) {
		this.callback = callback;
		radius = INIT_VALUE;
		// Despite its name, this flag is true while the animation runs and the thread keeps
		// posting.
		isFinished = true;
		new Thread() {
			public void run() {
				while (isFinished) {
					handler.sendEmptyMessage(1);
					SystemClock.sleep(0);
				}
			};
		}.start();
	}

	// 计时器执行
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (radius > 0) {
					// Each step removes 0.8 px, so shrinking from 1280 takes about 1600 messages.
					radius -= 0.8;
					invalidate();
				} else if (isFinished) {
					// Checking and clearing the flag makes the callback fire once, even though
					// messages already queued keep arriving after the radius hits zero.
					isFinished = false;
					// 告诉上层动画结束了
					callback.onAnimFinished();
				}
				break;
			}
		};
	};
}
