/*
 * Wraps the given view in a focusable, full-width PopupWindow and shows it at the bottom of the
 * anchor's window, raised by the anchor's height. Subclasses wire their controls in initViews and
 * look them up by name through find. The listener stays null until it is set, so callbacks check
 * it first.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elnoren.core.Res;
import com.elnoren.reader.ReaderViewActionListener;

/** Base of the reader's pop-up panels: a layout that the reader inflated, shown in a PopupWindow above its button. */
abstract class ReaderPopupWindow {
	protected final Context mContext;
	protected final View mAnchor;
	protected final View mView;
	protected final PopupWindow mPopup;
	protected ReaderViewActionListener mListener;
	protected int mReadMode;

	ReaderPopupWindow(Context context, View anchor, View popupView) {
		mContext = context;
		mAnchor = anchor;
		mView = popupView;
		mPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets the popup close on an outside touch, and colour 0 draws
		// nothing.
		mPopup.setBackgroundDrawable(new ColorDrawable(0));
		mPopup.setOutsideTouchable(true);
	}

	public void setReaderViewActionListener(ReaderViewActionListener listener) {
		mListener = listener;
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	public void changeBackground(int readMode) {
		mView.setBackgroundResource(Res.getResourceId(mContext, "drawable", readMode == 1 ? "popup_night" : "popup"));
	}

	public abstract void initViews();

	public void show() {
		mPopup.showAtLocation(mAnchor, Gravity.BOTTOM, 0, mAnchor.getHeight());
	}

	public void dismiss() {
		mPopup.dismiss();
	}

	protected View find(String id) {
		// The id is resolved by name through Res on every call.
		return mView.findViewById(Res.getResourceId(mContext, "id", id));
	}
}
