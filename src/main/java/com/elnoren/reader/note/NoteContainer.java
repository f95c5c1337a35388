package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.reader.util.NoteXmlParser;

import java.util.ArrayList;
import java.util.List;

/** Shows the notes of the page on screen over its image, and keeps the notes added since the book opened for undo. */
public class NoteContainer extends View {
	public boolean canView = true;
	public String mBookPath;
	public String mHomeFolderPath;
	public String mSsid;
	public LinearLayout mToolBarBottom;
	public NoteXmlParser mXmlParser;
	/** Message what 1, obj [left, top, scale, width, height]: the page image moved (sent from the page-curl thread). */
	public final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				List<?> a = (List<?>) msg.obj;
				setImgInfo((Integer) a.get(0), (Integer) a.get(1), (Float) a.get(3), (Float) a.get(4), (Float) a.get(2));
			}
		}
	};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<NoteXmlParser.Note> mAdded = new ArrayList<NoteXmlParser.Note>();
	private List<NoteXmlParser.Note> mPageNotes = new ArrayList<NoteXmlParser.Note>();
	private NoteView mNoteView;
	private boolean mLoaded;
	int mPageType;
	int mPageNo;
	int mState;
	float mLeft, mTop, mWidth, mHeight, mScale = 1f;

	public NoteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmNoteView(NoteView noteView) {
		mNoteView = noteView;
	}

	public void setIsLoaded(boolean loaded) {
		mLoaded = loaded;
	}

	/** The page on screen changed. */
	public void notifyPageChanged(int pageNo, int pageType, int state) {
		mPageNo = pageNo;
		mPageType = pageType;
		mState = state;
		reLoad();
	}

	/** Reads the notes of the page on screen again from the parser. */
	public void reLoad() {
		mPageNotes = mXmlParser == null ? new ArrayList<NoteXmlParser.Note>() : mXmlParser.getPageNotes(mPageType, mPageNo);
		mLoaded = true;
		invalidate();
	}

	public void setImgInfo(int left, int top, float width, float height, float scale) {
		mLeft = left;
		mTop = top;
		mWidth = width;
		mHeight = height;
		mScale = scale;
		invalidate();
	}

	boolean hasPage() {
		return mWidth > 0 && mHeight > 0 && mPageNo > 0;
	}

	void addNote(NoteXmlParser.Note n) {
		n.pageType = mPageType;
		n.pageNo = mPageNo;
		if (mXmlParser != null)
			mXmlParser.addNote(n);
		mAdded.add(n);
		reLoad();
	}

	void removeNote(NoteXmlParser.Note n) {
		if (mXmlParser != null)
			mXmlParser.removeNote(n);
		mAdded.remove(n);
		reLoad();
	}

	/** The note of the page at screen point x, y, or null. */
	NoteXmlParser.Note noteAt(float x, float y) {
		for (int i = mPageNotes.size() - 1; i >= 0; i--)
			if (NoteDrawing.hit(mPageNotes.get(i), x, y, mLeft, mTop, mWidth, mHeight))
				return mPageNotes.get(i);
		return null;
	}

	/** Takes back the last note added since the book opened. */
	public void undo() {
		if (!mAdded.isEmpty())
			removeNote(mAdded.get(mAdded.size() - 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!canView || !mLoaded)
			return;
		for (NoteXmlParser.Note n : mPageNotes)
			NoteDrawing.draw(canvas, n, mLeft, mTop, mWidth, mHeight, mPaint);
	}
}
