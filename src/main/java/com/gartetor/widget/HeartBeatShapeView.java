/*
 * Draws a filled voice-level circle and an expanding, fading heartbeat ring, centred on a point a
 * fixed distance above the bottom of the visible window. Two worker threads post messages to a
 * Handler every 5 ms: one for the heartbeat, one for the voice level. Because the no-argument
 * Handler runs on the looper of the thread that builds the view, all state changes happen there
 * and are followed by invalidate(). The calls should go in this order: startAnimation, then
 * onVoiceChanged repeatedly, then stopAnimation, which shrinks both circles and fires the
 * callback, and finally cancel, which ends the threads.
 */
package com.gartetor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * 语音长按说话时候的心跳动画效果以及音量变化图
 * 
 */
public class HeartBeatShapeView extends View {
	private static final String TAG = HeartBeatShapeView.class.getSimpleName();
	private static final int VOICE_CHANGED = 0;
	private static final int HEART_BEAT_CHANGED = 1;
	private static final int HEART_BEAT_STOP = 2;
	private static final int HEART_BEAT_MAX_VALUE = 300;

	private Paint paint;
	private float heartBeatRadius;
	private float HEART_BEAT_INIT_VALUE;
	private int viewWidth;
	private int viewHeight;
	private float marginBottom;
	private int heartBeatAlpha;

	private int targetVoiceValue;

	private boolean isFirstStart;

	protected boolean isTryingStop;

	private HeartBeatCallBack callBack;

	private Thread heartBeatThread;
	private Thread voiceThread;

	/**
	 * Each message moves the animation one step. With two threads posting every 5 ms, each step is
	 * roughly 5 ms apart per thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VOICE_CHANGED:
				// Moves the voice level one unit toward the target, with a dead band of ±3. For
				// example, with target 10 and current 5, the level goes 5→6→7 and then stays at 7,
				// since 7 < 7 and 7 > 13 are both false.
				if (curVoiceValue < targetVoiceValue - 3) {
					curVoiceValue++;
				} else if (curVoiceValue > targetVoiceValue + 3) {
					curVoiceValue--;
				}
				invalidate();
				break;
			case HEART_BEAT_CHANGED:
				calcMarginBottom();
				// The ring grows by 1 px per message and wraps back to the start radius once it
				// passes 300. After that first wrap, the trailing second ring is no longer drawn.
				if (heartBeatRadius > HEART_BEAT_MAX_VALUE) {
					heartBeatRadius = HEART_BEAT_INIT_VALUE;
					isFirstStart = false;
				}
				heartBeatRadius++;
				// Opacity falls linearly as the ring grows. At radius 150 the alpha is
				// (300-150)*255/300 = 127.5, truncated to 127; at radius 300 it is 0.
				heartBeatAlpha = (int) ((HEART_BEAT_MAX_VALUE - heartBeatRadius) * 255 / HEART_BEAT_MAX_VALUE);
				invalidate();
				break;
			case HEART_BEAT_STOP:
				// Both radii shrink together. Either thread, plus the message sent directly by
				// stopAnimation, can post this, so the shrink speeds up when both threads are
				// running.
				heartBeatRadius--;
				curVoiceValue--;
				heartBeatAlpha = (int) ((HEART_BEAT_MAX_VALUE - heartBeatRadius) * 255 / HEART_BEAT_MAX_VALUE);
				// Completion needs both values below the start radius. callBack is assigned by
				// stopAnimation.
				if (heartBeatRadius < HEART_BEAT_INIT_VALUE && curVoiceValue < HEART_BEAT_INIT_VALUE) {
					callBack.onAnimFinish();
					targetVoiceValue = 0;
					curVoiceValue = 0;
				}
				invalidate();
				break;
			default:
				break;
			}
		}
	};

	private int curVoiceValue;

	private boolean isCanceled = false;

	public HeartBeatShapeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeartBeatShapeView(Context context) {
		this(context, null);
	}

	public HeartBeatShapeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	/**
	 * Recomputes the canvas size and the circle centre from the visible display frame on every
	 * heartbeat step. At density 2 the results are: marginBottom = 240.5 + 80 = 320.5 px, and
	 * start radius = 160/2 - 15 = 65 px, where the 15 is in raw pixels.
	 */
	private void calcMarginBottom() {
		Rect localRect = new Rect();
		this.getWindowVisibleDisplayFrame(localRect);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		int statusBarHeight = localRect.top;
		int backBarHeight = screenHeight - localRect.bottom;

		viewHeight = screenHeight - statusBarHeight - backBarHeight;
		viewWidth = screenWidth;

		float btnSpeakMarginBottom = 120 * metrics.density + 0.5f;
		float btnSpeakHeight = 80 * metrics.density;

		// 120dp是长按说话按钮离屏幕底部的边距，80dp是按钮高度，心跳动画圆心位于按钮中心
		Log.i(TAG, "screenHeight:" + screenHeight + ", btnSpeakHeight:" + btnSpeakHeight + ", btnSpeakMarginBottom : "
				+ btnSpeakMarginBottom + ", statusBarHeight:" + localRect);
		marginBottom = btnSpeakMarginBottom + btnSpeakHeight / 2;

		// 默认开始半径为长按说话按钮的半径-15
		HEART_BEAT_INIT_VALUE = btnSpeakHeight / 2 - 15;
	}

	/**
	 * 开始录音的时候需要调用此方法来启动
	 */
	public void startAnimation() {
		// Resets the flags. heartBeatRadius takes whatever start radius calcMarginBottom last
		// computed.
		isTryingStop = false;
		isCanceled = false;
		heartBeatRadius = HEART_BEAT_INIT_VALUE;
		isFirstStart = true;

		// Only one heartbeat thread is created. cancel nulls the reference, so a later start
		// builds a fresh one.
		if (heartBeatThread == null) {
			heartBeatThread = new Thread() {
				public void run() {
					// The loop ends when cancel sets isCanceled, or when the field no longer
					// points at this thread.
					while (!isCanceled && heartBeatThread == this) {
						if (isTryingStop) {
							handler.sendEmptyMessage(HEART_BEAT_STOP);
						} else {
							handler.sendEmptyMessage(HEART_BEAT_CHANGED);
						}
						SystemClock.sleep(5);
					}
				};
			};
			heartBeatThread.start();
		}
	}

	/**
	 * 当长按的时候需要实时调用这个代码来更新动画的音量状态
	 * 
	 * @param voiceValue
	 */
	public void onVoiceChanged(int voiceValue) {
		// Only the target is stored here. The displayed level eases toward it through
		// VOICE_CHANGED messages.
		targetVoiceValue = voiceValue;
		invalidate();

		// isCanceled is cleared only by startAnimation. A voice thread created after cancel but
		// before the next startAnimation exits at once.
		if (voiceThread == null) {
			voiceThread = new Thread() {
				public void run() {
					while (!isCanceled && voiceThread == this) {
						if (isTryingStop) {
							handler.sendEmptyMessage(HEART_BEAT_STOP);
						} else {
							handler.sendEmptyMessage(VOICE_CHANGED);
						}
						SystemClock.sleep(5);
					}
				};
			};
			voiceThread.start();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		// The displayed radius grows 3 px per voice unit. For example, level 10 with start radius
		// 65 gives 95 px.
		int voiceRadius = (int) (curVoiceValue * 3 + HEART_BEAT_INIT_VALUE);
		drawVoiceCircle(canvas, voiceRadius);
		drawVoiceCircleStroke(canvas, voiceRadius);
		// Drawn last and relies on drawVoiceCircleStroke having already set the STROKE style,
		// since this method never sets a style.
		drawHeartBeatStroke(canvas);
	}

	/**
	 * 画出心跳动画的描边圆
	 * 
	 * @param canvas
	 */
	private void drawHeartBeatStroke(Canvas canvas) {
		paint.setColor(Color.argb(heartBeatAlpha, 205, 205, 205));
		paint.setStrokeWidth(6f);
		canvas.drawCircle(viewWidth / 2, viewHeight - marginBottom, heartBeatRadius + 1, paint);

		// 如果是第一次开始动，就画两个圆
		if (heartBeatRadius > HEART_BEAT_INIT_VALUE + 20 && isFirstStart) {
			canvas.drawCircle(viewWidth / 2, viewHeight - marginBottom, heartBeatRadius - 20, paint);
		}
	}

	/**
	 * 画出音量描边圆
	 * 
	 * @param canvas
	 * @param voiceRadius
	 *            ： 半径
	 */
	private void drawVoiceCircleStroke(Canvas canvas, int voiceRadius) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3f);
		paint.setColor(Color.rgb(195, 195, 195));
		canvas.drawCircle(viewWidth / 2, viewHeight - marginBottom, voiceRadius + 1, paint);
	}

	/**
	 * 画出音量变化圆
	 * 
	 * @param canvas
	 * @param voiceRadius
	 *            : 半径
	 */
	private void drawVoiceCircle(Canvas canvas, int voiceRadius) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(221, 221, 221));

		canvas.drawCircle(viewWidth / 2, viewHeight - marginBottom, voiceRadius, paint);
	}

	/**
	 * 停止长按说话的时候需要调用此方法
	 * 
	 * @param callBack
	 *            : 回调来表面已经停下来了，然后进行切换到发送语音条的视图
	 */
	public void stopAnimation(HeartBeatCallBack callBack) {
		// Switches both threads to HEART_BEAT_STOP. The direct message starts the shrink even if
		// no thread is running.
		isTryingStop = true;
		this.callBack = callBack;

		handler.sendEmptyMessage(HEART_BEAT_STOP);
	}

	/**
	 * 停止录音或者Handler的时候都必须调用此方法来停止线程
	 */
	public void cancel() {
		// Setting the flag ends both loops. Nulling the fields lets startAnimation and
		// onVoiceChanged create new threads.
		isCanceled = true;
		heartBeatThread = null;
		voiceThread = null;
	}

	/**
	 * 心跳动画结束或者取消了时候的回调
	 * 
	 */
	public interface HeartBeatCallBack {
		public void onAnimFinish();
	}
}
