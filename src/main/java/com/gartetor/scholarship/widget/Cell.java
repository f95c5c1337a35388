/*
 * Holds one calendar day's date and rectangle and draws its day number centred there. color is the
 * lasting colour, while draw uses tempColor. A highlight set through setTempColor lasts until
 * setColor is called again.
 */
package com.gartetor.scholarship.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 日历中的一天：所在区域、日期和颜色，画出日期数字
 */
public class Cell {
	protected final Rect mBound;
	protected final int mYear;
	protected final int mMonth;
	protected final int mDayOfMonth;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
	private int color = 0xFF000000;
	private int tempColor = 0xFF000000;

	public Cell(int year, int month, int dayOfMon, Rect rect, float textSize) {
		mYear = year;
		mMonth = month;
		mDayOfMonth = dayOfMon;
		mBound = rect;
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void draw(Canvas canvas) {
		mPaint.setColor(tempColor);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Subtracting half of ascent (negative) plus descent from the centre places the glyphs'
		// vertical middle, not their baseline, on the rectangle's centre.
		float y = mBound.exactCenterY() - (fm.ascent + fm.descent) / 2;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.exactCenterX(), y, mPaint);
	}

	public boolean hitTest(int x, int y) {
		return mBound.contains(x, y);
	}

	public Rect getBound() {
		return mBound;
	}

	public int getmYear() {
		return mYear;
	}

	public int getmMonth() {
		return mMonth;
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		this.tempColor = color;
	}

	/** 本次绘制用的颜色（选中时与平时不同） */
	public void setTempColor(int tempColor) {
		this.tempColor = tempColor;
	}
}
