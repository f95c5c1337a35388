/*
 * Turns touches in note mode into notes on a page image. A touch down on a note found by the
 * NoteContainer opens that note's menu, with mOwner handling its buttons. Any other touch down
 * starts a stroke in mPoints, which moves extend. On lifting, finishStroke converts the stroke to
 * fractions of the container's page area and adds it, and a new tag opens mTagEditor. The stroke
 * shows only after createOverlayBitmap has made the overlay.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.util.NoteXmlParser;

import java.util.HashMap;

/**
 * The drawing layer of note mode on page images: the stroke being drawn shows on an overlay bitmap, and on lifting the
 * pen it becomes a note of the page (tags open the tag editor; a tap on a note opens its menu).
 */
public class NoteView extends View {
	/** 0: not in note mode; 1 highlight, 2 tag, 3 line, 4 box, 5 free line, 6 link. */
	public int mNoteStyle;
	/**
	 * ARGB colour of strokes, copied into mPaint by the constructor and by redrawExactPoint.
	 */
	public int mColorStyle = 0x800000ff;
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float mPenWidth = 5f;
	private Bitmap mOverlay;
	private Canvas mOverlayCanvas;
	/**
	 * The stroke in view pixels as flat x, y pairs, so its length is always even.
	 */
	private float[] mPoints = new float[0];
	/**
	 * Set by a touch down that hit no note; an up without it goes to the ScreenProvider as a tap.
	 */
	private boolean mDrawing;
	private NoteContainer mContainer;
	private NotePopViewContainer mPopView;
	private ScreenProvider mScreenProvider;
	private Handler mNoteHandler;
	private HashMap<Integer, Integer> mPageInfo;
	private int mStartPage;
	TagEditor mTagEditor;
	private final NotePopViewContainer.Owner mOwner = new NotePopViewContainer.Owner() {
		@Override
		public void editNote(NoteXmlParser.Note note) {
			if (mTagEditor != null)
				mTagEditor.edit(note);
		}

		@Override
		public void deleteNote(NoteXmlParser.Note note) {
			mContainer.removeNote(note);
		}
	};

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(mColorStyle);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setNoteContainer(NoteContainer container) {
		mContainer = container;
	}

	public void setNotePopViewContainer(NotePopViewContainer popView) {
		mPopView = popView;
	}

	public void setScreenProvider(ScreenProvider provider) {
		mScreenProvider = provider;
	}

	public void setmNoteHandler(Handler handler) {
		mNoteHandler = handler;
	}

	/** Page counts by page type, and the first text page. */
	public void setPageInfo(HashMap<Integer, Integer> pageInfo, int startPage) {
		mPageInfo = pageInfo;
		mStartPage = startPage;
	}

	public float getmPenWidth() {
		return mPenWidth;
	}

	public void setmPenWidth(float width) {
		mPenWidth = width;
		mPaint.setStrokeWidth(width);
	}

	public void paintChooser(Paint.Style style, Paint.Cap cap, float width) {
		mPaint.setStyle(style);
		mPaint.setStrokeCap(cap);
		mPaint.setStrokeWidth(width);
	}

	public void createOverlayBitmap() {
		// Before layout the width and height are 0, so the display size is used instead.
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		destoryOverlayBitmap();
		mOverlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mOverlayCanvas = new Canvas(mOverlay);
	}

	public void destoryOverlayBitmap() {
		if (mOverlay != null)
			mOverlay.recycle();
		mOverlay = null;
		mOverlayCanvas = null;
	}

	/** Drops the stroke being drawn. */
	public void clearExactModel() {
		mPoints = new float[0];
		mDrawing = false;
		redraw();
	}

	/** Draws the stroke being drawn again, in the current colour and width. */
	public void redrawExactPoint() {
		mPaint.setColor(mColorStyle);
		redraw();
	}

	private void redraw() {
		if (mOverlayCanvas != null) {
			// Erased to transparent so that only the current stroke is left on the overlay.
			mOverlay.eraseColor(0);
			if (mPoints.length >= 2)
				NoteDrawing.draw(mOverlayCanvas, stroke(), 0, 0, 1, 1, new Paint(mPaint));
		}
		invalidate();
	}

	/**
	 * A note still in view pixels: redraw passes 0, 0, 1, 1 where PdfNoteView passes the page
	 * position and size, so the points are taken as they are. It shares the points array.
	 */
	private NoteXmlParser.Note stroke() {
		NoteXmlParser.Note n = new NoteXmlParser.Note();
		n.style = mNoteStyle;
		n.color = mColorStyle;
		n.width = mPenWidth;
		n.points = mPoints;
		return n;
	}

	private void add(float x, float y) {
		// Lines, boxes and the like keep only the first point and the latest: [10, 20, 30, 40]
		// plus (50, 60) becomes [10, 20, 50, 60]. A free line grows by one pair per call.
		if (mNoteStyle != NoteDrawing.STYLE_FREE && mPoints.length >= 4)
			mPoints = new float[] { mPoints[0], mPoints[1], x, y };
		else {
			float[] p = new float[mPoints.length + 2];
			System.arraycopy(mPoints, 0, p, 0, mPoints.length);
			p[mPoints.length] = x;
			p[mPoints.length + 1] = y;
			mPoints = p;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false lets the event go on when not in note mode or when no container is set.
		if (mNoteStyle == 0 || mContainer == null)
			return false;
		float x = e.getX(), y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			NoteXmlParser.Note hit = mContainer.noteAt(x, y);
			if (hit != null && mPopView != null) {
				mPopView.select(hit, mOwner);
				mPopView.showNoteMenuPopup((int) x, (int) y, true);
				return true;
			}
			mPoints = new float[0];
			mDrawing = true;
			add(x, y);
			// A tag is one point. Other styles start with the down point twice, [x, y, x, y], so a
			// tap without moves still has a start and an end.
			if (mNoteStyle != NoteDrawing.STYLE_TAG)
				add(x, y);
			redraw();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A tag keeps its one point, so moves are ignored for it.
			if (mDrawing && mNoteStyle != NoteDrawing.STYLE_TAG) {
				add(x, y);
				redraw();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDrawing)
				finishStroke();
			else if (mScreenProvider != null)
				mScreenProvider.onScreenTapUp(e);
			return true;
		}
		return true;
	}

	private void finishStroke() {
		mDrawing = false;
		// With no page in the container, or no point, the stroke is just dropped.
		if (!mContainer.hasPage() || mPoints.length < 2) {
			clearExactModel();
			return;
		}
		NoteXmlParser.Note n = stroke();
		float[] f = new float[mPoints.length];
		// Each pair becomes a fraction of the page area: with mLeft 100 and mWidth 800, x = 500
		// gives (500 - 100) / 800 = 0.5.
		for (int i = 0; i + 1 < f.length; i += 2) {
			f[i] = (mPoints[i] - mContainer.mLeft) / mContainer.mWidth;
			f[i + 1] = (mPoints[i + 1] - mContainer.mTop) / mContainer.mHeight;
		}
		n.points = f;
		mContainer.addNote(n);
		clearExactModel();
		// The tag editor opens on the note as it was added, in page fractions.
		if (n.style == NoteDrawing.STYLE_TAG && mTagEditor != null)
			mTagEditor.edit(n);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mOverlay != null)
			canvas.drawBitmap(mOverlay, 0, 0, null);
	}
}
