/*
 * Shows the provider's current page, or in two-page mode also the next one, over a background and
 * inside fractional margins, and turns pages from swipes and side taps. The caller feeds a swipe
 * in order: setTouchBegin, then onSingleTapScroll to pick a direction, then actionMove and
 * setTouchMaxEnd while dragging, then actionUp. A tap goes through onSingleTapConfirmed. Both
 * routes end in turnPage, which takes the next or previous bitmap from the provider and reports
 * the outcome through onAnimationFinish. Zoom and pan offsets are shared by drawing, scrolling and
 * getMarginLeft/getMarginTop.
 */
package com.elnoren.reader.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.document.BitmapInfo;
import com.elnoren.reader.document.BookPagesInfo;

/** The page-turning view: shows the provider's current page and turns it on swipes and side taps. */
public class CurlView extends View {

	/** Where the view gets its pages from. */
	public interface BitmapProvider {
		BitmapInfo getInitCurBitmap(String flag);

		BitmapInfo getInitPrevBitmap(String flag);

		BitmapInfo getInitNextBitmap(String flag);

		BitmapInfo getInitNextBitmap(int n);

		BitmapInfo getPrevBitmap();

		BitmapInfo getNextBitmap();

		/**
		 * Given the direction (CURL_LEFT or CURL_RIGHT) of a swipe that fell back without turning.
		 */
		void curlAnimationBack(int curlToLeft);

		void onRefreshViewFinish();

		/**
		 * Receives CURL_LEFT (1) when a forward turn starts and CURL_RIGHT (2) when a backward
		 * turn starts.
		 */
		void onAnimationStart(int type);

		/**
		 * Receives state 0 with animateBack false after a page turned, and state 1 with
		 * animateBack true when it fell back.
		 */
		void onAnimationFinish(int type, int state, boolean animateBack);

		BitmapInfo getBackgroundBitmap(int width, int height);

		/**
		 * Called from onSizeChanged with the view's new width and height.
		 */
		void setScreenSize(int w, int h);

		boolean isCanPrev();

		boolean isCanNext();

		boolean isEndPage();

		/**
		 * Receives the view size and the current zoom from getViewBitmap().
		 */
		Bitmap getViewBitmap(int width, int height, float zoomValue);

		void clearCachePage(int type);

		void zoomEpubFont(int type);

		void gotoPage(int pageType, int pageno, boolean firstOpen, BookPagesInfo bpi);

		void gotoPage(int pageType, int pageno, int openType, BookPagesInfo bpi);

		void sendMessageLoading(int visible);

		void sendMessageViewBar();

		void sendMessageJumpPage(int left, int top);

		void sendMessageViewBar(int visiblity);

		void showHint(int type, String msg);

		void refreshNotePosition(String flag);

		void setZoomEnd(boolean end);

		void setBackgroundColor(int color);

		Bitmap gotoInterPage(String url);

		void showInterImage(String filePath);

		int getReadMode();

		String getPageInfo();

		String getBookName();

		int getEpubMarginLeft();

		int getEpubMarginRight();

		Rect getEpubMargin();

		Rect getPageMeshMargin();

		void refreshMesh();
	}

	/** Told when the view's size changes, to choose one or two pages. */
	public interface SizeChangedObserver {
		void onSizeChanged(int w, int h);
	}

	/** setViewMode(): one page on the screen */
	public static final int SHOW_ONE_PAGE = 1;
	/** setViewMode(): two pages side by side */
	public static final int SHOW_TWO_PAGES = 2;

	/**
	 * CURL_LEFT moves to the next page and CURL_RIGHT to the previous one; CURL_NONE means no turn
	 * is under way.
	 */
	private static final int CURL_NONE = 0;
	private static final int CURL_LEFT = 1;
	private static final int CURL_RIGHT = 2;
	private static final float MIN_ZOOM = 1f;
	/**
	 * A swipe must end more than this many view pixels from where it began before the page turns.
	 */
	private static final int MIN_SWIPE = 20;

	private BitmapProvider mProvider;
	private SizeChangedObserver mSizeObserver;
	private BitmapInfo mCurPage;
	private BitmapInfo mNextPage;
	private int mViewMode = SHOW_ONE_PAGE;
	/**
	 * Fractions of the view size, in the order left, top, right, bottom.
	 */
	private final float[] mMargins = new float[4];
	private boolean mAllowLastPageCurl = true;
	private int mBlankPageColor = Color.WHITE;
	private double mPageBackFaceAlpha = 1;
	private boolean mShowPageInfo;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private float mTouchBeginX;
	private float mTouchBeginY;
	private float mTouchEndX;
	private float mTouchEndY;
	/**
	 * The x farthest from mTouchBeginX reached during the swipe; actionUp compares the end point
	 * against it.
	 */
	private float mTouchMaxX;
	private int mCurlDirection = CURL_NONE;
	/**
	 * Horizontal shift of the page while it is dragged; actionUp resets it to 0.
	 */
	private float mDragX;

	private float mZoom = MIN_ZOOM;
	private float mScaleBeginX;
	private float mScaleBeginY;
	/**
	 * Pan of a zoomed page; clampOffset keeps it inside the zoomed page's overhang.
	 */
	private int mOffsetX;
	private int mOffsetY;

	public CurlView(Context context) {
		super(context);
	}

	public CurlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CurlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBitmapProvider(BitmapProvider provider) {
		mProvider = provider;
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeObserver = observer;
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
		invalidate();
	}

	/** margins as parts of the view's width and height */
	public void setMargins(float left, float top, float right, float bottom) {
		mMargins[0] = left;
		mMargins[1] = top;
		mMargins[2] = right;
		mMargins[3] = bottom;
		invalidate();
	}

	public void setAllowLastPageCurl(boolean allow) {
		mAllowLastPageCurl = allow;
	}

	public void setBlankPageColor(int color) {
		mBlankPageColor = color;
		invalidate();
	}

	/** alpha of a turning page's back face (kept for the turn; pages here turn without a curl) */
	public void setPageBackFaceAlpha(double alpha) {
		mPageBackFaceAlpha = alpha;
	}

	/** whether the page's header and footer (book name, page info) are drawn, and how */
	public void setPageStyle(boolean showPageInfo, int color, Typeface typeface) {
		mShowPageInfo = showPageInfo;
		mTextPaint.setColor(color);
		mTextPaint.setTypeface(typeface);
		invalidate();
	}

	public void updateBackground() {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mProvider != null) {
			mProvider.setScreenSize(w, h);
		}
		if (mSizeObserver != null) {
			mSizeObserver.onSizeChanged(w, h);
		}
	}

	/** takes the provider's current page (once it is loaded) and shows it */
	public void onDrawView() {
		if (mProvider == null) {
			return;
		}
		// When the provider returns null, the previous page stays on screen and
		// onRefreshViewFinish is not called.
		BitmapInfo bi = mProvider.getInitCurBitmap("onDrawView");
		if (bi != null) {
			mCurPage = bi;
			mNextPage = mViewMode == SHOW_TWO_PAGES ? mProvider.getInitNextBitmap("onDrawView") : null;
			mProvider.onRefreshViewFinish();
		}
		invalidate();
	}

	public void gotoPage(int pageType, int pageNo, boolean firstOpen, BookPagesInfo bpi, String flag) {
		if (mProvider == null) {
			return;
		}
		// Zoom and pan are reset before the jump so the new page opens unzoomed and centred.
		mZoom = MIN_ZOOM;
		mOffsetX = 0;
		mOffsetY = 0;
		mProvider.gotoPage(pageType, pageNo, firstOpen, bpi);
		mCurPage = mProvider.getInitCurBitmap(flag);
		// Even in two-page mode only the current page is drawn until onDrawView fetches the next
		// one.
		mNextPage = null;
		invalidate();
	}

	public void zoomEpubOutput(int type) {
		if (mProvider != null) {
			mProvider.zoomEpubFont(type);
		}
	}

	/** moves a zoomed page. @return true when the page moved */
	public boolean onScroll(int distanceX, int distanceY) {
		if (mZoom <= MIN_ZOOM || mCurPage == null) {
			return false;
		}
		// A positive distance moves the page left or up, since the distance is old position minus
		// new.
		mOffsetX -= distanceX;
		mOffsetY -= distanceY;
		clampOffset();
		invalidate();
		return true;
	}

	private void clampOffset() {
		// Allows half the zoomed page's excess over the view each way: a 1000-wide page at zoom
		// 1.5 in a 1080 view gives (1500 - 1080) / 2 = 210, so the offset stays within ±210. A
		// page that fits gives 0, which pins it centred.
		int maxX = Math.max(0, (int) (pageWidth() * mZoom - getWidth()) / 2);
		int maxY = Math.max(0, (int) (pageHeight() * mZoom - getHeight()) / 2);
		mOffsetX = Math.max(-maxX, Math.min(maxX, mOffsetX));
		mOffsetY = Math.max(-maxY, Math.min(maxY, mOffsetY));
	}

	private int pageWidth() {
		return mCurPage == null ? getWidth() : mCurPage.getWidth();
	}

	private int pageHeight() {
		return mCurPage == null ? getHeight() : mCurPage.getHeight();
	}

	public void setTouchBegin(float x, float y) {
		mTouchBeginX = x;
		mTouchBeginY = y;
		mTouchMaxX = x;
		mTouchEndX = x;
		mTouchEndY = y;
	}

	public void setTouchEnd(float x, float y) {
		mTouchEndX = x;
		mTouchEndY = y;
	}

	/** the farthest the finger went from where the swipe began */
	public void setTouchMaxEnd(MotionEvent me) {
		// Keeps only the x with the largest distance from the start, so a finger that goes back
		// does not shrink it.
		if (Math.abs(me.getX() - mTouchBeginX) > Math.abs(mTouchMaxX - mTouchBeginX)) {
			mTouchMaxX = me.getX();
		}
	}

	public void setTouchScaleBegin(float x, float y) {
		mScaleBeginX = x;
		mScaleBeginY = y;
	}

	/** the start of a swipe: its direction says which way the page turns */
	public void onSingleTapScroll(MotionEvent me, int distanceX) {
		// While zoomed in, a drag pans the page instead of turning it.
		if (mZoom > MIN_ZOOM) {
			mCurlDirection = CURL_NONE;
			return;
		}
		// A positive distanceX chooses a forward turn, but only when the provider says one is
		// possible.
		if (distanceX > 0 && mProvider != null && mProvider.isCanNext()) {
			mCurlDirection = CURL_LEFT;
		} else if (distanceX < 0 && mProvider != null && mProvider.isCanPrev()) {
			mCurlDirection = CURL_RIGHT;
		} else {
			mCurlDirection = CURL_NONE;
		}
		if (mCurlDirection != CURL_NONE) {
			mProvider.onAnimationStart(mCurlDirection);
		}
	}

	public void actionTouch(MotionEvent me) {
		setTouchEnd(me.getX(), me.getY());
	}

	public void actionMove(MotionEvent me) {
		if (mCurlDirection == CURL_NONE) {
			// Uses the distance from the last point recorded by setTouchEnd.
			onScroll((int) (mTouchEndX - me.getX()), (int) (mTouchEndY - me.getY()));
			return;
		}
		mDragX = me.getX() - mTouchBeginX;
		invalidate();
	}

	/** the end of a swipe: the page turns when the finger went far enough that way, else it falls back */
	public void actionUp(MotionEvent me) {
		if (me != null) {
			setTouchEnd(me.getX(), me.getY());
		}
		// The direction is cleared before the provider is called, so a new gesture starts from
		// CURL_NONE.
		int direction = mCurlDirection;
		mCurlDirection = CURL_NONE;
		mDragX = 0;
		if (direction == CURL_NONE || mProvider == null) {
			invalidate();
			return;
		}
		// the page turns when the finger went far enough that way and didn't come back most of the way
		float moved = mTouchEndX - mTouchBeginX;
		float farthest = mTouchMaxX - mTouchBeginX;
		// Example of a forward turn: begin 500, farthest 200, end 300 gives moved -200 and
		// farthest/2 -150, so the page turns. With end 400, moved -100 is not below -150, and the
		// page falls back.
		boolean turn = direction == CURL_LEFT ? moved < -MIN_SWIPE && moved < farthest / 2
				: moved > MIN_SWIPE && moved > farthest / 2;
		if (turn) {
			turnPage(direction);
		} else {
			mProvider.curlAnimationBack(direction);
			mProvider.onAnimationFinish(direction, 1, true);
			invalidate();
		}
	}

	private void turnPage(int direction) {
		// With last-page curl off, a forward turn goes through only when the provider's
		// isEndPage() is true; otherwise it is reported as fallen back.
		if (direction == CURL_LEFT && !mAllowLastPageCurl && !mProvider.isEndPage()) {
			mProvider.onAnimationFinish(direction, 1, true);
			invalidate();
			return;
		}
		BitmapInfo bi = direction == CURL_LEFT ? mProvider.getNextBitmap() : mProvider.getPrevBitmap();
		// If the provider returns no page, the old one stays, but the turn is still reported as
		// done.
		if (bi != null) {
			mCurPage = bi;
			mNextPage = null;
		}
		mProvider.onAnimationFinish(direction, 0, false);
		invalidate();
	}

	/** a tap: the left quarter turns back, the right quarter turns on, the middle shows the tool bar */
	public void onSingleTapConfirmed(MotionEvent me, float x, float y) {
		if (mProvider == null) {
			return;
		}
		// Before layout the width is taken as 2x, which puts the tap in the middle and shows the
		// tool bar. In a 1080-wide view, x < 270 turns back and x > 810 turns on.
		int w = getWidth() > 0 ? getWidth() : (int) (x * 2);
		if (x < w / 4f && mProvider.isCanPrev()) {
			mCurlDirection = CURL_RIGHT;
			mProvider.onAnimationStart(CURL_RIGHT);
		} else if (x > w * 3 / 4f && mProvider.isCanNext()) {
			mCurlDirection = CURL_LEFT;
			mProvider.onAnimationStart(CURL_LEFT);
		} else {
			mCurlDirection = CURL_NONE;
			mProvider.sendMessageViewBar();
			return;
		}
		// A tap turns at once: the direction is set only so the turn starts from CURL_NONE.
		int direction = mCurlDirection;
		mCurlDirection = CURL_NONE;
		turnPage(direction);
	}

	/** the screen as it is now: the current page with its background, at the current zoom */
	public Bitmap getViewBitmap() {
		// Returns null until the view has a size.
		if (mProvider == null || getWidth() < 1 || getHeight() < 1) {
			return null;
		}
		return mProvider.getViewBitmap(getWidth(), getHeight(), mZoom);
	}

	public float getZoomValue() {
		return mZoom;
	}

	public int getMarginLeft(int bitmapWidth) {
		// Left edge of a bitmap of that width at the current zoom, centred in the view and panned;
		// it matches drawPage when the page needs no shrinking and there are no margins.
		return (int) (getWidth() - bitmapWidth * mZoom) / 2 + mOffsetX;
	}

	public int getMarginTop(int bitmapHeight) {
		return (int) (getHeight() - bitmapHeight * mZoom) / 2 + mOffsetY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The blank colour is drawn first, so it shows wherever the background and pages leave
		// gaps.
		canvas.drawColor(mBlankPageColor);
		if (mProvider == null) {
			return;
		}
		BitmapInfo bg = mProvider.getBackgroundBitmap(w, h);
		if (bg != null && bg.getBitmap() != null) {
			canvas.drawBitmap(bg.getBitmap(), 0, 0, mPaint);
		}
		// Example: margins of 0.05 on a 1000-wide view give left 50 and right 950.
		int left = (int) (w * mMargins[0]);
		int top = (int) (h * mMargins[1]);
		int right = w - (int) (w * mMargins[2]);
		int bottom = h - (int) (h * mMargins[3]);
		// Splits the area at its middle. The drag shift applies only to the single-page layout.
		if (mViewMode == SHOW_TWO_PAGES && mNextPage != null) {
			int mid = (left + right) / 2;
			drawPage(canvas, mCurPage, left, top, mid, bottom);
			drawPage(canvas, mNextPage, mid, top, right, bottom);
		} else {
			canvas.save();
			canvas.translate(mDragX, 0);
			drawPage(canvas, mCurPage, left, top, right, bottom);
			canvas.restore();
		}
		if (mShowPageInfo) {
			String header = mProvider.getBookName();
			String footer = mProvider.getPageInfo();
			if (header != null) {
				canvas.drawText(header, left + 10, top + mTextPaint.getTextSize() + 4, mTextPaint);
			}
			if (footer != null) {
				canvas.drawText(footer, left + 10, bottom - 6, mTextPaint);
			}
		}
	}

	private void drawPage(Canvas canvas, BitmapInfo page, int left, int top, int right, int bottom) {
		if (page == null || page.getBitmap() == null || page.getBitmap().isRecycled()) {
			return;
		}
		// a page larger than its place (two pages side by side) is shrunk to fit
		float fit = Math.min(1f, Math.min((float) (right - left) / page.getWidth(), (float) (bottom - top) / page.getHeight()));
		int pw = (int) (page.getWidth() * fit * mZoom);
		int ph = (int) (page.getHeight() * fit * mZoom);
		// Centres the scaled page in its area, then adds the pan offset.
		int x = (left + right - pw) / 2 + mOffsetX;
		int y = (top + bottom - ph) / 2 + mOffsetY;
		canvas.drawBitmap(page.getBitmap(), null, new Rect(x, y, x + pw, y + ph), mPaint);
	}
}
