/*
 * Routes a reader's touch stream either to page curling in CurlView or, when note mode is
 * non-zero, to a note drawing view or the action listener. onTouchEvent handles single-pointer
 * down, up and move itself, then hands every event to a GestureDetector that calls back the
 * listener methods below. onScroll starts a curl on the first scroll of a drag and moves it on
 * later ones; the tap callbacks pick the listener or CurlView by book type. The setters fill the
 * shared mode fields (book type, note mode, note view, listener) that every branch reads, so they
 * should be set before touches arrive.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnoren.reader.ReaderViewActionListener;
import com.elnoren.reader.document.NoteInfo;

/**
 * 
 * 类 别: 阅读器输入处理
 */
public final class GridInputProcessorCurl implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	/**
	 * Multi-touch moves refresh the two-pointer context only when the current pressure sum divided
	 * by the previous one is above this, e.g. 0.9 / 1.2 = 0.75 passes.
	 */
	private static final float PRESSURE_THRESHOLD = 0.67f;
	private boolean mPageCurling;
	private float mScaleFactor;
	private boolean mPointerOneUp;
	private boolean mPointerTwoUp;
	private float mPrevPressure;
	private float mCurrPressure;
	private MotionEvent mCurrEvent;
	private MotionEvent mPrevEvent;
	private boolean mGestureInProgress;
	private float mCurrFingerDiffY;
	private float mCurrFingerDiffX;
	private float mCurrLen;
	private float mPrevFingerDiffY;
	private float mPrevFingerDiffX;
	private float mPrevLen;
	private CurlView mCurlView;
	private NoteDrawView mNoteView = null;
	private GestureDetector mGestureDetector;
	private boolean mSleep = false;
	private boolean mZoomGesture;
	/**
	 * 0 until the first onScroll of a drag starts a curl, then 1 so later scrolls only move it;
	 * cleared on up or cancel in note mode 0.
	 */
	private int iFlags = 0;
	/**
	 * Same one-shot guard for recording the scale start point while a zoom gesture is active.
	 */
	private int iFlagsScroll = 0;
	private int mBookType = 0; // 阅读文件类型。
	private int mFromType = 0;
	private ReaderViewActionListener actionListener;
	/**
	 * 0 means page turning; 1 sends down and move to the note view, and on up mode 1 hides the
	 * magnifier while other non-zero modes clear the note view.
	 */
	private int mNoteMode;

	/**
	 * 构造函数
	 */
	public GridInputProcessorCurl(Context context, CurlView view) {
		mCurlView = view;
		// Because this class also implements OnDoubleTapListener, the GestureDetector registers it
		// for double-tap and confirmed single-tap callbacks too.
		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setIsLongpressEnabled(true);
		mZoomGesture = false;
		mNoteMode = 0;
	}

	public boolean onTouchEvent(MotionEvent me) {
		int action = me.getAction();
		// Direct handling applies only to one-pointer events while no multi-touch gesture is
		// marked in progress.
		if (me.getPointerCount() == 1 && !mGestureInProgress) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (mNoteView != null && mNoteMode != 0) {
					if (mBookType == 101 || mBookType == 102) {
						if (mNoteMode == 1) {
							mNoteView.onTouchDown(me);
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (mNoteMode == 0) {
					iFlags = 0;
					iFlagsScroll = 0;
					// The end point is handed over before actionUp, and the flags are cleared so
					// the next drag starts a fresh curl in onScroll.
					mCurlView.setTouchEnd(me.getX(), me.getY());
					mCurlView.actionUp(me);
					mPageCurling = false;
				}
				if (mNoteView != null && mNoteMode != 0) {
					if (mBookType == 101 || mBookType == 102) {
						if (mNoteMode == 1) {
							mNoteView.hideMagnifier();
						} else {
							mNoteView.clearView();
						}
					} else {
						// Book types other than 101 and 102 in note mode pass the release to the
						// listener instead of the note view.
						if (actionListener != null)
							actionListener.onActionUp(me);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mNoteView != null && mNoteMode == 1) {
					if (mBookType == 101 || mBookType == 102) {
						mNoteView.onTouchMove(me);
					} else {
						if (actionListener != null)
							actionListener.onActionMove(me);
					}
				}
				break;
			}

		} else if (mBookType != 101 && mBookType != 102 && !mPageCurling
				&& (action == MotionEvent.ACTION_POINTER_DOWN || action == 0x100 + MotionEvent.ACTION_POINTER_DOWN)) {
			me.getPointerCount();
		}

		if (!mPageCurling)
			;

		// Every event reaches the detector after the direct handling; returning true keeps the
		// rest of the stream coming to this view.
		mGestureDetector.onTouchEvent(me);
		return true;
	}

	/**
	 * Assigns new context consisting of two pointer coordinates.
	 */
	private void setContext(MotionEvent me) {
		if (mCurrEvent != null) {
			mCurrEvent.recycle();
		}

		// To be assigned on-demand
		mCurrLen = -1;
		mPrevLen = -1;
		mScaleFactor = -1;

		mCurrEvent = MotionEvent.obtain(me);

		MotionEvent prev = mPrevEvent;

		float px0 = prev.getX(0);
		float py0 = prev.getY(0);
		float px1 = prev.getX(1);
		float py1 = prev.getY(1);
		float cx0 = me.getX(0);
		float cy0 = me.getY(0);
		float cx1 = me.getX(1);
		float cy1 = me.getY(1);

		float pvx = px1 - px0;
		float pvy = py1 - py0;
		float cvx = cx1 - cx0;
		float cvy = cy1 - cy0;

		mPrevFingerDiffX = pvx;
		mPrevFingerDiffY = pvy;
		mCurrFingerDiffX = cvx;
		mCurrFingerDiffY = cvy;

		mCurrPressure = me.getPressure(0) + me.getPressure(1);
		mPrevPressure = prev.getPressure(0) + prev.getPressure(1);
	}

	/**
	 * 放弃上下文
	 */
	private void reset() {
		if (mPrevEvent != null) {
			mPrevEvent.recycle();
			mPrevEvent = null;
		}
		if (mCurrEvent != null) {
			mCurrEvent.recycle();
			mCurrEvent = null;
		}
	}

	/**
	 * Returns scaling factor from the beginning of the gesture.
	 * 
	 * @return Scaling factor.
	 */
	private float getScaleFactor() {
		// Lazily caches the span ratio; e.g. previous span 100 and current span 150 give 1.5.
		if (mScaleFactor == -1)
			mScaleFactor = getCurrentSpan() / getPreviousSpan();
		return mScaleFactor;
	}

	/**
	 * 返回前一跨度
	 * 
	 * @return Previous distance between pointers.
	 */
	private float getPreviousSpan() {
		if (mPrevLen == -1) {
			float px = mPrevFingerDiffX;
			float py = mPrevFingerDiffY;
			// Euclidean length of the finger difference; (30,40) gives 50.
			mPrevLen = (float) Math.sqrt(px * px + py * py);
		}

		return mPrevLen;
	}

	/**
	 * 获取当前缩放跨度
	 * 
	 * @return Current distance between pointers.
	 */
	private float getCurrentSpan() {
		if (mCurrLen == -1) {
			float cx = mCurrFingerDiffX;
			float cy = mCurrFingerDiffY;
			mCurrLen = (float) Math.sqrt(cx * cx + cy * cy);
		}
		return mCurrLen;
	}

	@Override
	public boolean onDown(MotionEvent me) {
		if (actionListener != null)
			actionListener.onActionViewLightnessBar(8); // hide the lightness bar.
		return true;
	}

	@Override
	public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent me) {
		if (actionListener != null)
			actionListener.onActionLongPress(me);
	}

	@Override
	public boolean onScroll(MotionEvent me1, MotionEvent me2, float distanceX, float distanceY) {
		if (!mGestureInProgress && !mZoomGesture && mNoteMode == 0) {
			if (iFlags < 1) {
				iFlags = 1;
				mPageCurling = true;
				mCurlView.setTouchBegin(me1.getX(), me1.getY());

				mCurlView.onSingleTapScroll(me1, (int) distanceX);

				if (mBookType == 101 || mBookType == 102) {
				}
			} else {
				mCurlView.setTouchMaxEnd(me2);
				mCurlView.actionTouch(me2);
				mCurlView.actionMove(me2);
			}
		}
		// During a zoom, the scale origin is taken once from the latest scroll point.
		if (mZoomGesture && mNoteMode == 0 && iFlagsScroll < 1) {
			iFlagsScroll = 1;
			mCurlView.setTouchScaleBegin(me2.getX(), me2.getY());
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent me) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent me) {
		boolean boolRet = true;
		if (mBookType == 51 || mBookType == 2 || mBookType == 100) {
			if (actionListener != null) {
				boolean ret = actionListener.onActionSingleTapUp(me);
				if (ret == false) {
					mCurlView.onSingleTapConfirmed(me, me.getX(), me.getY());
				}
			} else {
				boolRet = false;
			}
		}
		return boolRet;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean getZoomGesture() {
		return mZoomGesture;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (mBookType == 51 || mBookType == 2 || mBookType == 100) {

		} else {
			boolean isTouchTag = false;
			NoteInfo pn = null;
			if (actionListener != null) {
				pn = actionListener.isTouchEpubPageNote((int) e.getX(), (int) e.getY());
				if (pn != null) {
					isTouchTag = true;
				}
			}
			if (!mZoomGesture && mNoteMode == 0) {
				if (mSleep)
					return true;
				if (!isTouchTag) {
					mCurlView.onSingleTapConfirmed(e, e.getX(), e.getY());
				} else {
					// The listener is non-null here, because isTouchTag is only set after calling
					// it.
					actionListener.onTouchEpubPageNote(pn);
				}
			}
			if (mNoteMode == 1 && actionListener != null && !isTouchTag) {
				actionListener.onActionSingleTapUp(e);
			}
		}
		return true;
	}

	public boolean setScaleEnd(boolean isZoomEnd) {
		// Stores the inverse: passing false marks a zoom as ongoing.
		mZoomGesture = !isZoomEnd;
		return true;
	}

	/**
	 * 放大的能力
	 */
	private boolean actionMultiTouch(MotionEvent me) {
		int action = me.getAction();

		switch (action) {
		case MotionEvent.ACTION_UP:
			mPointerOneUp = true;
			mPointerTwoUp = true;

		case MotionEvent.ACTION_POINTER_UP:
			if (mPointerOneUp) {
				mPointerTwoUp = true;

			}
			mPointerOneUp = true;
		// Pointer index 1 going up.
		case 0x100 + MotionEvent.ACTION_POINTER_UP:
			if (action == (0x100 + MotionEvent.ACTION_POINTER_UP)) {
				if (mPointerTwoUp) {
					mPointerOneUp = true;

				}
				mPointerTwoUp = true;
			}

			if (mPointerOneUp || mPointerTwoUp) {
				setContext(me);
				mGestureInProgress = false;
				reset();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (mCurrPressure / mPrevPressure > PRESSURE_THRESHOLD) {
				setContext(me);
				getScaleFactor();

				boolean cancelPrevious = true;
				if ((mBookType == 101) || (mBookType == 102))
				{
					cancelPrevious = false;
				}

				if (cancelPrevious) {
					// The old copy is recycled before being replaced so each obtained event is
					// released exactly once.
					mPrevEvent.recycle();
					mPrevEvent = MotionEvent.obtain(me);
				} else {
					mPrevEvent.recycle();
					mPrevEvent = MotionEvent.obtain(me);
					mZoomGesture = false;
				}
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			mGestureInProgress = false;
			reset();
			break;

		default:
			break;
		}

		return true;
	}

	public void setBookType(Context ctx, int bt) {
		this.mBookType = bt;
	}

	public void setNoteMode(int nm) {
		mNoteMode = nm;
	}

	public int getNoteMode() {
		return mNoteMode;
	}

	public void setNoteView(NoteDrawView ndv) {
		this.mNoteView = ndv;
	}

	public void setFromType(int from) {
		this.mFromType = from;
	}

	public void setActionListener(ReaderViewActionListener actionListener) {
		this.actionListener = actionListener;
	}


}
