/*
 * Callers name a page throughout by a page type and a page number, the same pair that PageInfo
 * carries. Most callbacks report an event and return nothing, while the touch and zoom callbacks
 * and isTouchEpubPageNote hand a value back to the view that called them.
 */
package com.elnoren.reader;

import android.os.Message;
import android.view.MotionEvent;

import com.elnoren.reader.document.NoteInfo;

/** Callbacks from the reader's views, page providers and setting popups to the reader activity. */
public interface ReaderViewActionListener {
	void onDeleteAllBookmarks();

	void onDeleteBookmark(int type, int posid);

	void onBookmarkSel(int pageType, int pageNo, String readRecord);

	void onAddBookmark(String title);

	void onCategoryChange(int pageType, int pageNo);

	int onActionZoom(int type);

	void onPageChanged(int pageType, int pageNum);

	/**
	 * Takes the same left, top, width, height and scale set that NoteContainer.setImgInfo stores
	 * for placing notes over the page image.
	 */
	void onImgInfoChange(int left, int top, float width, float height, float scale);

	void onUpdatePdfNote(int pageType, int pageNum);

	void onClearPdfNote(int pageType, int pageNum);

	boolean onActionMove(MotionEvent event);

	boolean onActionUp(MotionEvent event);

	boolean onActionSingleTapUp(MotionEvent event);

	boolean onActionLongPress(MotionEvent event);

	boolean isTouchNoteTag(MotionEvent event, int position);

	void onActionViewToolBar(int id);

	void onActionHideToolBar();

	void onActionViewLightnessBar(int id);

	void onActionShowHint(int type, int state, String hint);

	void onActionViewRefresh();

	void onActionViewLoading(int id);

	void onActionViewGotoPageDialog(int x, int y);

	void onActionPageInfoChange(int pageType, int pageNo, int pageCount);

	void onActionGotoPage(int pageType, int pageNo);

	void onActionAfterZoomFont();

	void onActionRefreshNotePosition(int bitmapWidth, int bitmapHeight);

	void onActionZoomPageEnd(boolean flag);

	void onActionNoteModeChange(boolean noteMode);

	void onScreenCloseModeChange(int scMode);

	void onPageModeChange(int pageMode);

	void onReadModeChange(int readMode);

	void onLightnessValueChange(int progress);

	void onLightnessChangeEnd();

	void onNoteAttrChange(int type, int value);

	/**
	 * NoteListPopupWindow sends what 1 here each time its view button toggles, with arg1 1 when
	 * notes are to be shown and 0 when they are hidden.
	 */
	void onNotifyMessage(Message msg);

	NoteInfo isTouchEpubPageNote(int x, int y);

	void onTouchEpubPageNote(NoteInfo pn);

	void onSaveComplete(boolean saved, int sleepNum);

	void showInterImage(String path);
}
