/*
 * Shows a book's pages as child views laid side by side, keyed in mChildViews by zero-based page
 * index within the current page type. Touches pass through a gesture detector and a scale
 * detector. Scrolls, flings and pinches change the pending offsets mXScroll/mYScroll or mScale,
 * then request a layout. onLayout applies those offsets to the current page, makes a neighbour
 * current once the page is dragged past the view's middle, and places the neighbours a gap away. A
 * Scroller animates slides and flings: run() posts itself each frame, and crossing a type's first
 * or last page switches page type.
 */
package com.elnoren.reader;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.elnoren.reader.curl.NoteDrawView;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageTypeInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParserEpub;

import java.util.HashMap;
import java.util.Map;

/**
 * The reader's page view: pages side by side, swiped and flung from one to the next (after MuPDF's ReaderView).
 * mCurrent is the index of the current page (its number minus 1) within the page type mCurrentPageType.
 */
public class ReaderViewEx extends ViewGroup implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, Runnable {

	/** Asks the reader to show its go-to-page dialog. */
	public interface OnGoToPageListener {
		void showGotoPageDialog();
	}

	/**
	 * Values returned by directionOfTravel; diagonal means neither axis speed is more than twice
	 * the other.
	 */
	private static final int MOVING_DIAGONALLY = 0;
	private static final int MOVING_LEFT = 1;
	private static final int MOVING_RIGHT = 2;
	private static final int MOVING_UP = 3;
	private static final int MOVING_DOWN = 4;
	/**
	 * Pixels between neighbouring pages; half of it is added to a page's edge when testing for a
	 * page switch.
	 */
	private static final int GAP = 20;
	/**
	 * A fling starts only when the zero point lies inside the scroll bounds widened by this many
	 * pixels on every side.
	 */
	private static final int FLING_MARGIN = 100;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Zoom runs from 1 to 5. Each zoomIn step multiplies by 1.25, so four steps from 1 give about
	 * 2.44, and further steps stop at 5.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 5f;
	private static final float ZOOM_STEP = 1.25f;
	/**
	 * Page types run from 1 to 6; isCanNext and isCanPrev search this range for a neighbouring
	 * type that has pages.
	 */
	private static final int FIRST_PAGE_TYPE = 1;
	private static final int LAST_PAGE_TYPE = 6;

	/**
	 * Keys are page indexes (page number minus 1), not child positions, so lookups for mCurrent -
	 * 1 and mCurrent + 1 work directly.
	 */
	protected final SparseArray<View> mChildViews = new SparseArray<View>();
	protected int mCurrent;
	/**
	 * Starts at the last type, which stays shown until setDisplayedViewIndex or a page-type switch
	 * picks another.
	 */
	protected int mCurrentPageType = LAST_PAGE_TYPE;
	/**
	 * onLayout does nothing until this is set by setPageTypeInfos or setDisplayedViewIndex.
	 */
	protected boolean mOpenBook;
	protected int mBookType;
	/** 0: rebuild all pages on the next layout; 1: lay out as they are; 2: place the current page again */
	protected int mResetLayout;
	protected boolean mNeedReLocate;
	/**
	 * Pixel offset not yet applied to the current page, from scrolls, pinches and Scroller steps;
	 * onLayout adds it to the page's position and then zeroes it.
	 */
	protected int mXScroll;
	protected int mYScroll;
	/**
	 * Scroller position already applied, so each run() step adds only the movement since the
	 * previous step.
	 */
	protected int mScrollerLastX;
	protected int mScrollerLastY;
	/**
	 * True from finger down to finger up; while set, onLayout doesn't pull the page back into
	 * bounds horizontally.
	 */
	protected boolean mUserInteracting;
	protected boolean mScrollDisabled;
	protected boolean mScaling;
	protected float mScale = MIN_SCALE;
	protected final Scroller mScroller;
	protected ReaderViewActionListener actionListener;
	protected BitmapManager mBitmapManager;
	protected int mScreenWidth;
	protected int mScreenHeight;

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	private OnGoToPageListener mGoToPageListener;
	/**
	 * Page count and start page per page type; a type missing from the map counts as 0 pages
	 * starting at page 1.
	 */
	private Map<Integer, PageTypeInfo> mPageTypeInfos = new HashMap<Integer, PageTypeInfo>();
	private boolean mDoneCalculatingPages;
	private int mNoteMode;
	private int mPageBackgroundColor = 0xFFFFFFFF;
	private NoteDrawView mNoteView;
	private NoteXmlParserEpub mEpubNoteXmlParser;
	private int mNotedPageType;
	/**
	 * Page last handed to the PDF note layer; -1 means none yet, so the first layout clears
	 * nothing.
	 */
	private int mNotedPage = -1;

	public ReaderViewEx(Context context) {
		this(context, null, 0);
	}

	public ReaderViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReaderViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both detectors report back to this view's own listener methods.
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mScroller = new Scroller(context);
	}

	public void setActionListener(ReaderViewActionListener listener) {
		actionListener = listener;
	}

	public void setGoToPageListener(OnGoToPageListener listener) {
		mGoToPageListener = listener;
	}

	public void setBitmapManager(BitmapManager bitmapManager) {
		mBitmapManager = bitmapManager;
	}

	/**
	 * Page size used before the view has been given its own size.
	 */
	public void setScreenWH(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}

	public void setBookType(int bookType) {
		mBookType = bookType;
	}

	public void setPageTypeInfos(Map<Integer, PageTypeInfo> pageTypeInfos) {
		mPageTypeInfos = pageTypeInfos;
		// Marks the book open but requests no layout; the next layout uses the new counts.
		mOpenBook = true;
	}

	public void setDoneCalculatingPages(boolean done) {
		mDoneCalculatingPages = done;
	}

	public void setmNoteView(NoteDrawView noteView) {
		mNoteView = noteView;
	}

	public void setmEpubNoteXmlParser(NoteXmlParserEpub parser) {
		mEpubNoteXmlParser = parser;
	}

	public int getNoteMode() {
		return mNoteMode;
	}

	/** 0: pages are read; 1 and 2: touches draw notes and don't move the pages */
	public void setNoteMode(int noteMode) {
		mNoteMode = noteMode;
		// Any note mode turns off scrolling and flinging, though touches still reach the gesture
		// detector in mode 1.
		mScrollDisabled = noteMode != 0;
	}

	public void setPageBackgroundColor(int color) {
		mPageBackgroundColor = color;
		// Existing pages are recoloured here; new pages take the colour in getOrCreateChild.
		for (int i = 0; i < mChildViews.size(); i++) {
			mChildViews.valueAt(i).setBackgroundColor(color);
		}
	}

	public void setmCurrent(int current) {
		mCurrent = current;
	}

	public int getCurrentPageNo() {
		return mCurrent + 1;
	}

	public PageInfo getCurPageInfo() {
		return new PageInfo(mCurrentPageType, mCurrent + 1);
	}

	public PageWordInfo getCurPageWordInfo() {
		if (mBitmapManager == null) {
			return null;
		}
		// Calls into the BitmapManager hold its lock, as all the other calls in this class do.
		synchronized (mBitmapManager) {
			return mBitmapManager.getCurrentPageInfo(mCurrent + 1);
		}
	}

	public int getStartPageByPageType(int pageType) {
		PageTypeInfo pti = mPageTypeInfos == null ? null : mPageTypeInfos.get(pageType);
		return pti == null ? 1 : pti.mStartPage;
	}

	public int getTotalPageByPageType(int pageType) {
		PageTypeInfo pti = mPageTypeInfos == null ? null : mPageTypeInfos.get(pageType);
		return pti == null ? 0 : pti.mTotalPage;
	}

	/** shows page pageNo of a page type */
	public void setDisplayedViewIndex(int pageType, int pageNo) {
		mOpenBook = true;
		mCurrentPageType = pageType;
		// A page number of 0 or less clamps to index 0; page 5 becomes index 4. Setting
		// mResetLayout to 0 makes the next layout drop every page view and build afresh.
		mCurrent = Math.max(0, pageNo - 1);
		mResetLayout = 0;
		notifyPageChanged(mCurrentPageType, mCurrent + 1);
		requestLayout();
	}

	/** shows the page a reading record points at (EPUB), else page pageNo */
	public void setDisplayedViewIndex(int pageType, int pageNo, BookPagesInfo bpi) {
		// When a record and a BitmapManager both exist, the record's page replaces pageNo.
		if (bpi != null && mBitmapManager != null) {
			synchronized (mBitmapManager) {
				pageNo = mBitmapManager.getPageNumberByRecord(bpi);
			}
		}
		setDisplayedViewIndex(pageType, pageNo);
	}

	/** builds the pages again (after the font, zoom or read mode changed) */
	public void resetDisplayedViewIndex() {
		mResetLayout = 0;
		requestLayout();
	}

	public void removeAllChildrenView() {
		for (int i = 0; i < mChildViews.size(); i++) {
			View v = mChildViews.valueAt(i);
			if (v instanceof PageView) {
				((PageView) v).clear();
			}
		}
		// mCurrent is kept, and mResetLayout 0 makes the next layout build the current page and
		// its neighbours again.
		mChildViews.clear();
		removeAllViewsInLayout();
		mResetLayout = 0;
	}

	/** EPUB: a larger (type > 0) or smaller font. @return what BitmapManager.zoomIn/zoomOut returned */
	public int zoomEpub(int type) {
		// Without a BitmapManager there is nothing to resize, so -1 is returned.
		if (mBitmapManager == null) {
			return -1;
		}
		synchronized (mBitmapManager) {
			return type > 0 ? mBitmapManager.zoomIn() : mBitmapManager.zoomOut();
		}
	}

	public void zoomIn() {
		setScale(mScale * ZOOM_STEP);
	}

	public void zoomOut() {
		setScale(mScale / ZOOM_STEP);
	}

	private void setScale(float scale) {
		// Setting 2 keeps the existing page views but drops the pending scroll; the next layout
		// measures them at the new scale and pulls the current page back into bounds.
		mScale = Math.min(Math.max(scale, MIN_SCALE), MAX_SCALE);
		mResetLayout = 2;
		requestLayout();
	}

	public void moveToNext() {
		// At the last page of its type, isCanNext moves mCurrent to the first page of the next
		// type that has pages; then the views are dropped and rebuilt there. With 10 pages and
		// mCurrent 9, 9 + 1 >= 10 takes this branch. isCanNext changes state, and the && runs it
		// only at a type's end.
		if (mCurrent + 1 >= getTotalPageByPageType(mCurrentPageType) && isCanNext() > 0) {
			notifyPageChanged(mCurrentPageType, mCurrent + 1);
			removeAllChildrenView();
			requestLayout();
			return;
		}
		// Within a type, the next page slides on only if its view already exists.
		View v = mChildViews.get(mCurrent + 1);
		if (v != null) {
			slideViewOntoScreen(v, true);
		}
	}

	public void moveToPrevious() {
		// Mirror of moveToNext: at the type's start page, isCanPrev steps back to the last page of
		// an earlier type with pages.
		if (mCurrent + 1 <= getStartPageByPageType(mCurrentPageType) && isCanPrev() > 0) {
			notifyPageChanged(mCurrentPageType, mCurrent + 1);
			removeAllChildrenView();
			requestLayout();
			return;
		}
		View v = mChildViews.get(mCurrent - 1);
		if (v != null) {
			slideViewOntoScreen(v, true);
		}
	}

	/** goes on to the first page of the next page type that has pages. @return that type, 0: none */
	protected int isCanNext() {
		// Example: from type 2, with type 3 empty and type 4 starting at page 5, this switches to
		// type 4 with index 4.
		for (int type = mCurrentPageType + 1; type <= LAST_PAGE_TYPE; type++) {
			if (getTotalPageByPageType(type) > 0) {
				mCurrentPageType = type;
				mCurrent = getStartPageByPageType(type) - 1;
				return type;
			}
		}
		return 0;
	}

	/** goes back to the last page of the previous page type that has pages. @return that type, 0: none */
	protected int isCanPrev() {
		for (int type = mCurrentPageType - 1; type >= FIRST_PAGE_TYPE; type--) {
			if (getTotalPageByPageType(type) > 0) {
				mCurrentPageType = type;
				// Lands on the type's last page: a total of 12 gives index 11.
				mCurrent = getTotalPageByPageType(type) - 1;
				return type;
			}
		}
		return 0;
	}

	protected void notifyPageChanged(int pageType, int pageNo) {
		if (actionListener != null) {
			actionListener.onPageChanged(pageType, pageNo);
		}
	}

	protected void onMoveToChild(int i) {
		// Page numbers sent to the listener are 1-based, hence i + 1.
		notifyPageChanged(mCurrentPageType, i + 1);
	}

	/** the place of the current page, for the notes drawn over it */
	protected void sendImgPosition(int left, int top, int width, int height) {
		if (actionListener != null) {
			actionListener.onImgInfoChange(left, top, width, height, mScale);
		}
	}

	/** tells the PDF note layer when another page is shown */
	protected void sendInfo2PdfNoteView(int left, int top, int width, int height) {
		// Nothing is sent without a listener or when this page of this type was already sent, so
		// repeated layouts of one page stay quiet.
		if (actionListener == null || (mNotedPage == mCurrent + 1 && mNotedPageType == mCurrentPageType)) {
			return;
		}
		// The page shown before is cleared first, then the new one is announced.
		if (mNotedPage > 0) {
			actionListener.onClearPdfNote(mNotedPageType, mNotedPage);
		}
		mNotedPageType = mCurrentPageType;
		mNotedPage = mCurrent + 1;
		actionListener.onUpdatePdfNote(mNotedPageType, mNotedPage);
	}

	/** the view of page index i (offset -1, 0, 1: previous, current, next), made and measured when missing */
	protected View getOrCreateChild(int pageType, int i, int offset) {
		View v = mChildViews.get(i);
		if (v == null) {
			// A new page is sized to the view, or to the screen size before layout, and bound to
			// its 1-based page number.
			PageView pv = new PageView(getContext(), mBitmapManager, pageWidth(), pageHeight());
			pv.setBackgroundColor(mPageBackgroundColor);
			pv.setPage(pageType, i + 1);
			v = pv;
			// addViewInLayout inserts the child without requesting another layout, which matters
			// because this runs inside onLayout.
			addViewInLayout(v, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
			mChildViews.append(i, v);
		}
		// Every call measures again, so a changed scale or view size reaches pages that already
		// exist.
		measureView(v);
		return v;
	}

	private int pageWidth() {
		// getWidth is 0 before the first layout; the size from setScreenWH is used until then.
		return getWidth() > 0 ? getWidth() : mScreenWidth;
	}

	private int pageHeight() {
		return getHeight() > 0 ? getHeight() : mScreenHeight;
	}

	private void measureView(View v) {
		if (v instanceof PageView) {
			((PageView) v).setScale(mScale);
			((PageView) v).setPageSize(pageWidth(), pageHeight());
		}
		// UNSPECIFIED lets the page report its own size at the current scale, which may exceed the
		// view.
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			measureView(getChildAt(i));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Without an open book there are no page counts to lay out.
		if (!mOpenBook) {
			return;
		}
		int nTotalPage = getTotalPageByPageType(mCurrentPageType);
		int nStartPage = getStartPageByPageType(mCurrentPageType);
		// For book types 101 and 102 with no known count, the total is set one past the next page,
		// so a next page is always made.
		if (nTotalPage <= 0 && (mBookType == 101 || mBookType == 102)) {
			nTotalPage = mCurrent + 2;
		}
		View cv = mChildViews.get(mCurrent);
		// State 1: pages already exist and only move. If the current page's right edge, plus its
		// inset and half the gap, has been dragged left of the view's middle, the next page
		// becomes current. Example: width 1080, page 1080 wide at left 0: mXScroll -551 gives 0 +
		// 1080 + 0 + 10 - 551 = 539 < 540, so it switches; -531 gives 559 and does not.
		if (mResetLayout == 1) {
			if (cv != null) {
				Point corr = subScreenSizeOffset(cv);
				if (cv.getLeft() + cv.getMeasuredWidth() + corr.x + GAP / 2 + mXScroll < getWidth() / 2
						&& mCurrent + 1 < nTotalPage) {
					// Redraws the old page and runs one more Scroller step, so a slide in progress
					// keeps going.
					postUnsettle(cv);
					post(this);
					mCurrent++;
					onMoveToChild(mCurrent);
				}
				// Mirror test: the current page's left edge has moved past the middle, so the
				// previous page becomes current.
				if (cv.getLeft() - corr.x - GAP / 2 + mXScroll >= getWidth() / 2 && mCurrent + 1 > nStartPage) {
					postUnsettle(cv);
					post(this);
					mCurrent--;
					onMoveToChild(mCurrent);
				}
			}
			// Keys are copied first, because removing entries while walking the SparseArray would
			// shift its positions.
			int[] pages = new int[mChildViews.size()];
			for (int i = 0; i < pages.length; i++) {
				pages[i] = mChildViews.keyAt(i);
			}
			for (int i : pages) {
				// Only the current page and the pages one index either side of it survive.
				if (i < mCurrent - 1 || i > mCurrent + 1) {
					View v = mChildViews.get(i);
					removeViewInLayout(v);
					((PageView) v).clear();
					mChildViews.remove(i);
				}
			}
		} else {
			// States 0 and 2 discard pending scroll; state 0 also drops all pages. Both then
			// continue as state 1 from here on.
			mXScroll = 0;
			mYScroll = 0;
			if (mResetLayout == 0) {
				removeAllChildrenView();
			}
			mResetLayout = 1;
		}

		// A newly made page starts centred by its inset; an existing page moves by the pending
		// scroll.
		boolean notPresent = mChildViews.get(mCurrent) == null;
		cv = getOrCreateChild(mCurrentPageType, mCurrent, 0);
		Point cvOffset = subScreenSizeOffset(cv);
		int cvLeft;
		int cvTop;
		if (notPresent) {
			cvLeft = cvOffset.x;
			cvTop = cvOffset.y;
		} else {
			cvLeft = cv.getLeft() + mXScroll;
			cvTop = cv.getTop() + mYScroll;
		}
		mXScroll = 0;
		mYScroll = 0;
		int cvRight = cvLeft + cv.getMeasuredWidth();
		int cvBottom = cvTop + cv.getMeasuredHeight();

		// At rest, the page is pulled back inside its bounds on both axes. During a touch or a
		// running scroll, only a page no taller than the view is held vertically, so a horizontal
		// drag can still reveal a neighbour.
		if (!mUserInteracting && mScroller.isFinished()) {
			Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
			cvLeft += corr.x;
			cvRight += corr.x;
			cvTop += corr.y;
			cvBottom += corr.y;
		} else if (cv.getMeasuredHeight() <= getHeight()) {
			Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
			cvTop += corr.y;
			cvBottom += corr.y;
		}
		cv.layout(cvLeft, cvTop, cvRight, cvBottom);
		// The note layers get the current page's final rectangle and scale.
		sendImgPosition(cvLeft, cvTop, cvRight - cvLeft, cvBottom - cvTop);
		sendInfo2PdfNoteView(cvLeft, cvTop, cvRight - cvLeft, cvBottom - cvTop);

		// A previous page exists only above the type's start page. It is centred vertically on the
		// current page and sits left of it by both pages' insets plus GAP.
		if (mCurrent + 1 > nStartPage) {
			View lv = getOrCreateChild(mCurrentPageType, mCurrent - 1, -1);
			int gap = subScreenSizeOffset(lv).x + GAP + cvOffset.x;
			lv.layout(cvLeft - lv.getMeasuredWidth() - gap, (cvBottom + cvTop - lv.getMeasuredHeight()) / 2,
					cvLeft - gap, (cvBottom + cvTop + lv.getMeasuredHeight()) / 2);
		}
		// The next page is placed the same way to the right, only below the type's total.
		if (mCurrent + 1 < nTotalPage) {
			View rv = getOrCreateChild(mCurrentPageType, mCurrent + 1, 1);
			int gap = cvOffset.x + GAP + subScreenSizeOffset(rv).x;
			rv.layout(cvRight + gap, (cvBottom + cvTop - rv.getMeasuredHeight()) / 2,
					cvRight + rv.getMeasuredWidth() + gap, (cvBottom + cvTop + rv.getMeasuredHeight()) / 2);
		}
		invalidate();
	}

	/** how far a page smaller than the screen stands in from its edges */
	protected Point subScreenSizeOffset(View v) {
		// Example: a 1080x1920 view with a 900x1920 page gives (90, 0). A page larger than the
		// view gives 0, never a negative value.
		return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0),
				Math.max((getHeight() - v.getMeasuredHeight()) / 2, 0));
	}

	/** the scroll that keeps a page within the screen: a page smaller than the screen stays central */
	protected Rect getScrollBounds(int left, int top, int right, int bottom) {
		// These are the shifts that keep the page covering the view: left 0 and right 1200 on a
		// 1080-wide view allow x from -120 to 0. For a narrower page, min exceeds max and both
		// become their midpoint, the shift that centres it: left 0 and right 900 give 180 and 0,
		// so both become 90.
		int xmin = getWidth() - right;
		int xmax = -left;
		int ymin = getHeight() - bottom;
		int ymax = -top;
		if (xmin > xmax) {
			xmin = xmax = (xmin + xmax) / 2;
		}
		if (ymin > ymax) {
			ymin = ymax = (ymin + ymax) / 2;
		}
		return new Rect(xmin, ymin, xmax, ymax);
	}

	protected Rect getScrollBounds(View v) {
		return getScrollBounds(v.getLeft() + mXScroll, v.getTop() + mYScroll,
				v.getLeft() + v.getMeasuredWidth() + mXScroll, v.getTop() + v.getMeasuredHeight() + mYScroll);
	}

	protected Point getCorrection(Rect bounds) {
		// Clamps 0 into the bounds, giving the smallest shift that brings the page back into
		// range; the result is 0 when the page is already inside.
		return new Point(Math.min(Math.max(0, bounds.left), bounds.right),
				Math.min(Math.max(0, bounds.top), bounds.bottom));
	}

	/** scrolls a page onto the screen */
	protected void slideViewOntoScreen(View v, boolean bChangePage) {
		Point corr = getCorrection(getScrollBounds(v));
		// Nothing animates when the page already sits within its bounds.
		if (corr.x != 0 || corr.y != 0) {
			startScroll(corr);
		}
	}

	protected void startScroll(Point corr) {
		// The scroll animates from 0 to corr, and run() applies it step by step as differences.
		mScrollerLastX = 0;
		mScrollerLastY = 0;
		mScroller.startScroll(0, 0, corr.x, corr.y, SCROLL_DURATION);
		post(this);
	}

	protected void postUnsettle(final View v) {
		post(new Runnable() {
			@Override
			public void run() {
				// Posted so the redraw happens after the current layout pass.
				v.invalidate();
			}
		});
	}

	protected int directionOfTravel(float vx, float vy) {
		// Example: vx 300 and vy 100 give right; vx 300 and vy 200 give diagonal.
		if (Math.abs(vx) > 2 * Math.abs(vy)) {
			return vx > 0 ? MOVING_RIGHT : MOVING_LEFT;
		} else if (Math.abs(vy) > 2 * Math.abs(vx)) {
			return vy > 0 ? MOVING_DOWN : MOVING_UP;
		}
		return MOVING_DIAGONALLY;
	}

	/**
	 * Tells whether the page can still move in the fling's direction without passing its bounds; a
	 * diagonal fling needs (0, 0) inside the bounds.
	 */
	protected boolean withinBoundsInDirectionOfTravel(Rect bounds, float vx, float vy) {
		switch (directionOfTravel(vx, vy)) {
		case MOVING_LEFT:
			return bounds.left <= 0;
		case MOVING_RIGHT:
			return bounds.right >= 0;
		case MOVING_UP:
			return bounds.top <= 0;
		case MOVING_DOWN:
			return bounds.bottom >= 0;
		default:
			return bounds.contains(0, 0);
		}
	}

	/** one step of a running scroll or fling */
	@Override
	public void run() {
		// Each step adds the Scroller's movement since the last step to the pending scroll and
		// lays out. It reposts until the Scroller finishes, and onDown can stop it early.
		if (!mScroller.isFinished()) {
			mScroller.computeScrollOffset();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			mXScroll += x - mScrollerLastX;
			mYScroll += y - mScrollerLastY;
			mScrollerLastX = x;
			mScrollerLastY = y;
			requestLayout();
			post(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In a note mode, move and up go to the listener. Mode 2 stops here; mode 1 also runs the
		// detectors, but scrolls and flings do nothing.
		if (mNoteMode != 0 && actionListener != null) {
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				actionListener.onActionMove(event);
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				actionListener.onActionUp(event);
			}
			if (mNoteMode == 2) {
				return true;
			}
		}
		// The scale detector sees every event, while the gesture detector is skipped during a
		// pinch so the pinch doesn't also scroll.
		mScaleGestureDetector.onTouchEvent(event);
		if (!mScaling) {
			mGestureDetector.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mUserInteracting = true;
		}
		// On lift, a page left outside its bounds slides back, unless a fling or slide is already
		// running.
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			mUserInteracting = false;
			View v = mChildViews.get(mCurrent);
			if (v != null && mScroller.isFinished()) {
				slideViewOntoScreen(v, false);
			}
		}
		requestLayout();
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Stopping the Scroller lets a new touch catch a page mid-slide.
		mScroller.forceFinished(true);
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (actionListener != null) {
			actionListener.onActionHideToolBar();
		}
		if (mScrollDisabled) {
			return true;
		}
		View v = mChildViews.get(mCurrent);
		if (v == null) {
			return true;
		}
		Rect bounds = getScrollBounds(v);
		switch (directionOfTravel(velocityX, velocityY)) {
		case MOVING_LEFT:
			// bounds.left >= 0 means the page's right edge is already on screen, so a left fling
			// turns the page.
			if (bounds.left >= 0) {
				// At the type's last page, the view moves to the next type and drops every page.
				// No neighbour view is then left, so the code below handles the fling, and the
				// next layout builds the new pages.
				if (mCurrent + 1 >= getTotalPageByPageType(mCurrentPageType) && isCanNext() > 0) {
					notifyPageChanged(mCurrentPageType, mCurrent + 1);
					removeAllChildrenView();
				}
				View vn = mChildViews.get(mCurrent + 1);
				if (vn != null) {
					slideViewOntoScreen(vn, true);
					return true;
				}
			}
			break;
		case MOVING_RIGHT:
			// bounds.right <= 0 means the page's left edge is already on screen, so a right fling
			// goes back a page.
			if (bounds.right <= 0) {
				if (mCurrent + 1 <= getStartPageByPageType(mCurrentPageType) && isCanPrev() > 0) {
					notifyPageChanged(mCurrentPageType, mCurrent + 1);
					removeAllChildrenView();
				}
				View vp = mChildViews.get(mCurrent - 1);
				if (vp != null) {
					slideViewOntoScreen(vp, true);
					return true;
				}
			}
			break;
		}
		mScrollerLastX = 0;
		mScrollerLastY = 0;
		Rect expandedBounds = new Rect(bounds);
		expandedBounds.inset(-FLING_MARGIN, -FLING_MARGIN);
		// A fling inside the page runs only if the page can still move that way and (0, 0) is
		// within 100 px of the bounds. The Scroller is limited to the bounds themselves.
		if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY) && expandedBounds.contains(0, 0)) {
			mScroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, bounds.top,
					bounds.bottom);
			post(this);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (actionListener != null) {
			actionListener.onActionLongPress(e);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!mScrollDisabled) {
			// The distances run opposite to the finger's travel, so subtracting them moves the
			// page with the finger.
			mXScroll -= distanceX;
			mYScroll -= distanceY;
			requestLayout();
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/** a tap: the note layer's first; the bottom strip asks for the go-to-page dialog, elsewhere the tool bar */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (actionListener != null && actionListener.onActionSingleTapUp(e)) {
			return true;
		}
		// The bottom tenth of the view: on a 1920-high view, taps below y 1728.
		if (e.getY() > getHeight() * 9 / 10 && mGoToPageListener != null) {
			mGoToPageListener.showGotoPageDialog();
		} else if (actionListener != null) {
			actionListener.onActionViewToolBar(-1);
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float previous = mScale;
		// The factor is taken after clamping, so at the 1 or 5 limit it becomes 1 and the page
		// doesn't shift.
		mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
		float factor = mScale / previous;
		View v = mChildViews.get(mCurrent);
		if (v != null) {
			// keep the point under the fingers where it is
			int focusX = (int) detector.getFocusX() - (v.getLeft() + mXScroll);
			int focusY = (int) detector.getFocusY() - (v.getTop() + mYScroll);
			mXScroll += focusX - focusX * factor;
			mYScroll += focusY - focusY * factor;
			requestLayout();
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Marks a pinch in progress, which onTouchEvent checks to keep scroll gestures out, and
		// drops any pending scroll.
		mScaling = true;
		mXScroll = 0;
		mYScroll = 0;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		mScaling = false;
	}
}
