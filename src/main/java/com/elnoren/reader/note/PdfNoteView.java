package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.elnoren.core.Res;
import com.elnoren.reader.ScreenProvider;
import com.elnoren.reader.util.BitmapManager;
import com.elnoren.reader.util.NoteXmlParser;
import com.elnoren.reader.util.NoteXmlParserPdf;

import java.util.ArrayList;
import java.util.List;

/**
 * The text notes of a PDF page: a long press starts marking a box (dragged out while the finger moves), lifting the
 * finger keeps it as a note and opens its text; a note's tag (at its first corner) can be tapped for its menu or
 * dragged to move the note.
 */
public class PdfNoteView extends View {
	public int mStartX, mStartY, mEndX, mEndY;
	/** True while a new box is being marked. */
	public boolean isExactTraceModel;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<NoteXmlParser.Note> mList = new ArrayList<NoteXmlParser.Note>();
	private NoteXmlParserPdf mParser;
	private TagEditorPdf mTagEditor;
	private NotePopViewContainer mPopView;
	private ScreenProvider mScreenProvider;
	private BitmapManager mBitmapManager;
	private Bitmap mScreen;
	private NoteXmlParser.Note mMoving;
	private int mMode;
	private int mPageType;
	private int mPageNo;
	private int mLeft, mTop, mWidth, mHeight;
	private int mReadMode;
	private int mBookType;
	private boolean mMyNote = true;
	private final NotePopViewContainer.Owner mOwner = new NotePopViewContainer.Owner() {
		@Override
		public void editNote(NoteXmlParser.Note note) {
			if (mTagEditor != null)
				mTagEditor.edit(note);
		}

		@Override
		public void deleteNote(NoteXmlParser.Note note) {
			removeNote(note);
		}
	};

	public PdfNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoteXmlParser(NoteXmlParserPdf parser) {
		mParser = parser;
	}

	public void setTagEditor(TagEditorPdf editor) {
		mTagEditor = editor;
	}

	public void setNotePopViewContainer(NotePopViewContainer popView) {
		mPopView = popView;
	}

	public void setScreenProvider(ScreenProvider provider) {
		mScreenProvider = provider;
	}

	public void setBitmapManager(BitmapManager manager) {
		mBitmapManager = manager;
	}

	public void setBookType(int bookType) {
		mBookType = bookType;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
		invalidate();
	}

	/** False while another user's shared notes are shown: they can be read, not changed. */
	public void setMyNote(boolean myNote) {
		mMyNote = myNote;
	}

	/** 0: reading, 1: moving a note's tag. */
	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		mMode = mode;
		if (mode == 0)
			mMoving = null;
	}

	public void setCurrentPageTypeInfo(int pageType, int pageNo) {
		mPageType = pageType;
		mPageNo = pageNo;
	}

	public void setImgInfo(int width, int height) {
		mWidth = width;
		mHeight = height;
		invalidate();
	}

	public void setImgPos(int left, int top) {
		mLeft = left;
		mTop = top;
		invalidate();
	}

	/** Reads the notes of a page from the parser. */
	public void update(int pageType, int pageNo) {
		mPageType = pageType;
		mPageNo = pageNo;
		mList = mParser == null ? new ArrayList<NoteXmlParser.Note>() : mParser.getPageNotes(pageType, pageNo);
		invalidate();
	}

	public void clearList() {
		mList = new ArrayList<NoteXmlParser.Note>();
		invalidate();
	}

	public void updateScreen() {
		invalidate();
	}

	/** Starts marking a box at mStartX, mStartY over a still picture of the screen. */
	public void getbmp() {
		if (!mMyNote || mParser == null)
			return;
		destoryOverlayBitmap();
		Bitmap b = mScreenProvider == null ? null : mScreenProvider.getScreenBitmap();
		mScreen = b == null ? null : b.copy(Bitmap.Config.ARGB_8888, false);
		isExactTraceModel = true;
		invalidate();
	}

	public void destoryOverlayBitmap() {
		if (mScreen != null)
			mScreen.recycle();
		mScreen = null;
	}

	public void onTouchmove(MotionEvent e) {
		if (isExactTraceModel) {
			mEndX = (int) e.getX();
			mEndY = (int) e.getY();
			invalidate();
		}
	}

	/** Ends marking: the box becomes a note of the page, and its text box opens. */
	public void touchUp(MotionEvent e) {
		if (!isExactTraceModel)
			return;
		isExactTraceModel = false;
		mEndX = (int) e.getX();
		mEndY = (int) e.getY();
		destoryOverlayBitmap();
		if (mParser != null && mWidth > 0 && mHeight > 0 && (mStartX != mEndX || mStartY != mEndY)) {
			NoteXmlParser.Note n = new NoteXmlParser.Note();
			n.pageType = mPageType;
			n.pageNo = mPageNo;
			n.style = NoteDrawing.STYLE_RECT;
			n.color = 0x60ffff00;
			n.points = new float[] { fx(Math.min(mStartX, mEndX)), fy(Math.min(mStartY, mEndY)), fx(Math.max(mStartX, mEndX)),
					fy(Math.max(mStartY, mEndY)) };
			mParser.addNote(n);
			update(mPageType, mPageNo);
			if (mTagEditor != null)
				mTagEditor.edit(n);
		}
		invalidate();
	}

	private float fx(int x) {
		return (x - mLeft) / (float) mWidth;
	}

	private float fy(int y) {
		return (y - mTop) / (float) mHeight;
	}

	private NoteXmlParser.Note tagAt(float x, float y) {
		for (int i = mList.size() - 1; i >= 0; i--) {
			NoteXmlParser.Note n = mList.get(i);
			if (NoteDrawing.tagRect(mLeft + n.points[0] * mWidth, mTop + n.points[1] * mHeight).contains(x, y))
				return n;
		}
		return null;
	}

	public boolean isTouchTag(float x, float y) {
		return tagAt(x, y) != null;
	}

	/** Whether x, y is on a note's tag; if so that note is the one that moves. */
	public boolean pointInStartNoteTag(float x, float y) {
		mMoving = mMyNote ? tagAt(x, y) : null;
		return mMoving != null;
	}

	public boolean moveNoteTag(float x, float y) {
		if (mMoving == null || mWidth <= 0 || mHeight <= 0)
			return false;
		float dx = fx((int) x) - mMoving.points[0], dy = fy((int) y) - mMoving.points[1];
		for (int i = 0; i + 1 < mMoving.points.length; i += 2) {
			mMoving.points[i] += dx;
			mMoving.points[i + 1] += dy;
		}
		invalidate();
		return true;
	}

	public void onTouchUp(MotionEvent e) {
		if (mMoving != null)
			noteChanged();
		setMode(0);
	}

	/** A tap on a note's tag opens its menu. */
	public boolean onSingleTapConfirmed(MotionEvent e) {
		NoteXmlParser.Note n = tagAt(e.getX(), e.getY());
		if (n == null || mPopView == null)
			return false;
		mPopView.select(n, mMyNote ? mOwner : null);
		mPopView.showNoteMenuPopup((int) e.getX(), (int) e.getY(), true);
		return true;
	}

	/** Tells which pages hold notes whose text has key. */
	public void searchBook(String key) {
		if (mParser == null || key == null || key.length() == 0)
			return;
		List<java.util.Map<String, Object>> found = new ArrayList<java.util.Map<String, Object>>();
		mParser.getNoteList(found, key);
		StringBuilder pages = new StringBuilder();
		for (java.util.Map<String, Object> m : found)
			pages.append(pages.length() == 0 ? "" : ", ").append(m.get("pageNo"));
		String msg = found.isEmpty() ? getContext().getString(Res.getResourceId(getContext(), "string", "note_search_none"), key)
				: getContext().getString(Res.getResourceId(getContext(), "string", "note_search_pages"), key, pages.toString());
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	void removeNote(NoteXmlParser.Note note) {
		if (mParser != null)
			mParser.removeNote(note);
		update(mPageType, mPageNo);
	}

	void noteChanged() {
		if (mParser != null)
			mParser.noteChanged();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mScreen != null)
			canvas.drawBitmap(mScreen, 0, 0, null);
		if (mWidth > 0 && mHeight > 0) {
			for (NoteXmlParser.Note n : mList) {
				NoteDrawing.draw(canvas, n, mLeft, mTop, mWidth, mHeight, mPaint);
				mPaint.setColor(mReadMode == 1 ? 0xff787878 : 0xffff8000);
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(NoteDrawing.tagRect(mLeft + n.points[0] * mWidth, mTop + n.points[1] * mHeight), mPaint);
			}
		}
		if (isExactTraceModel) {
			mPaint.setColor(0x600000ff);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(new RectF(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY), Math.max(mStartX, mEndX),
					Math.max(mStartY, mEndY)), mPaint);
		}
	}
}
