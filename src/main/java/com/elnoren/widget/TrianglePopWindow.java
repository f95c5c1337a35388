/*
 * Draws a rounded box holding two text lines, the chapter name above the page text, with a small
 * triangle below whose tip sits at the point last set. Every setter except setReadMode redraws the
 * view. The box is kept within the view's width, while the triangle follows the point.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/** The page tip drawn above the seek bar's thumb while dragging: a box with the chapter and the page, pointing down at the thumb. */
public class TrianglePopWindow extends View {
	private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mBookName = "";
	private String mBookNo = "";
	private int mX;
	private int mY;
	private int mReadMode;

	public TrianglePopWindow(Context context, int screenInches) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// Text is 18 dp on large screens and 14 dp otherwise, converted to pixels by the display
		// density.
		mTextPaint.setTextSize((screenInches == ReaderEx.ICHES_LARGE ? 18 : 14) * density);
	}

	public void setBookName(String name) {
		mBookName = name == null ? "" : name;
		invalidate();
	}

	public void setBookNo(String page) {
		mBookNo = page == null ? "" : page;
		invalidate();
	}

	public void setPoint(int x, int y) {
		mX = x;
		mY = y;
		invalidate();
	}

	public void setReadMode(int readMode) {
		mReadMode = readMode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mBoxPaint.setColor(mReadMode == 1 ? 0xff303030 : 0xfff0f0f0);
		mTextPaint.setColor(mReadMode == 1 ? 0xff787878 : 0xff000000);
		float line = mTextPaint.getFontSpacing();
		// The box is as wide as the longer line plus one line height of margin, half on each side,
		// and two and a half lines tall; the triangle is half a line tall.
		float w = Math.max(mTextPaint.measureText(mBookName), mTextPaint.measureText(mBookNo)) + line;
		float h = line * 2 + line / 2;
		float arrow = line / 2;
		// The box is centred on the point, then clamped to the view: with box width 100, view
		// width 480 and x 460, left becomes 380 instead of 410.
		float left = Math.max(0, Math.min(mX - w / 2, getWidth() - w));
		float bottom = mY - arrow;
		canvas.drawRoundRect(new RectF(left, bottom - h, left + w, bottom), arrow, arrow, mBoxPaint);
		Path p = new Path();
		p.moveTo(mX - arrow, bottom);
		p.lineTo(mX + arrow, bottom);
		p.lineTo(mX, mY);
		p.close();
		canvas.drawPath(p, mBoxPaint);
		// The baselines fall one and two line heights below the top of the box.
		canvas.drawText(mBookName, left + line / 2, bottom - h + line, mTextPaint);
		canvas.drawText(mBookNo, left + line / 2, bottom - h + line * 2, mTextPaint);
	}
}
