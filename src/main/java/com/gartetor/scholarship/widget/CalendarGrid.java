/*
 * Draws one month as a grid of cells and lets the user pick a day. A MyMonthDisplayHelper, set
 * through setmHelper, supplies the year, month, day numbers per row and which days have data;
 * until it is set nothing is built or drawn. On layout, on month changes and on reFresh, initCells
 * sizes the frame from the month's row count and rebuilds every Cell with its own bounds and
 * colour. onDraw paints the background, frame bitmaps and cells, and a release over a
 * current-month day with data selects it, notifies the listener and rebuilds the grid.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gartetor.scholarshipbase.R;

public class CalendarGrid extends View {
	/**
	 * Month whose cells get their text drawn in onDraw; set only by reFresh and starts at 0.
	 */
	private int settingMonth;
	
	protected Cell[][] mCells;
	protected MyMonthDisplayHelper mHelper;
	protected Bitmap cellFrame, calendarFrameTop, calendarFrameLeft;
	public Drawable background, cellSelectedBackground;
	protected int cellWidth, cellHeight;
	protected int cellTextSizeNormal, cellTextSizeSelected;
	protected int mWidth, mHeight;
	protected Cell mToday = null;
	/**
	 * Markers kept in _calendar.whichMonth: -1 for days before the shown month, 0 for days in it,
	 * 1 for days after it.
	 */
	public static final int PREVIOUS_MOUNT = -1,CURRENT_MOUNT = 0, NEXT_MOUNT = 1; 

	/**
	 * Last tapped cell with data in the shown month; null until the first such tap.
	 */
	private Cell selectedDay = null;
	protected boolean thisMonthOnly = true;
	private OnCellTouchListener onCellTouchListener = null;

	public CalendarGrid(Context context) {
		this(context, null);
	}

	public CalendarGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initCalendarView();
	}

	/**
	 * The cell frame is scaled once here to exactly one cell's size.
	 */
	protected void initCalendarView() {
		Resources res = getResources();
		cellHeight = (int) res.getDimension(R.dimen.cell_height);
		cellWidth = (int) res.getDimension(R.dimen.cell_width);
		cellTextSizeNormal = (int) res.getDimension(R.dimen.cell_text_size_normal);
		cellTextSizeSelected = (int) res.getDimension(R.dimen.cell_text_size_selected);
		cellFrame = decodeBitmapResource(res, R.drawable.cell_frame, cellWidth, cellHeight);
		cellSelectedBackground = res.getDrawable(R.drawable.cell_selected_background);
	}
	
	/**
	 * Scales to width by height, where 0 keeps that side's natural size; for example width mWidth
	 * with height 0 stretches the top frame across seven cells without changing its thickness.
	 */
	public Bitmap decodeBitmapResource(Resources res, int id, int width, int height) {
		Bitmap temp = BitmapFactory.decodeResource(res, id);
		Bitmap bmp = Bitmap.createScaledBitmap(temp, (width == 0) ? temp.getWidth() : width, (height == 0) ? temp.getHeight()
				: height, false);
		// createScaledBitmap can return the source itself when the size already matches, so the
		// source is recycled only when a new bitmap was made.
		if (bmp != temp)
			temp.recycle();
		return bmp;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Rebuilds the cells on every layout pass so their bounds use the current padding.
		initCells();
		super.onLayout(changed, left, top, right, bottom);
	}

	protected void initCalendarFrame() {
		Resources res = getResources();
		mWidth = cellWidth * 7;
		// Height follows the month's rows, so a month spanning 5 rows gets a frame 5 cells tall.
		mHeight = cellHeight * getRowsInThisMonth();
		calendarFrameTop = decodeBitmapResource(res, R.drawable.calendar_frame_top, mWidth, 0);
		calendarFrameLeft = decodeBitmapResource(res, R.drawable.calendar_frame_left, 0, mHeight);
		background = res.getDrawable(R.drawable.calendar_grid_background);
		background.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mWidth, getPaddingTop() + mHeight);
		// Sized to the month's rows only; initCells fills every slot.
		mCells = new Cell[getRowsInThisMonth()][7]; 
	}
	
	class _calendar{
		public int whichMonth;
		public int day;
		
		public _calendar(int day, int whichMonth) {
			this.day  = day;
			this.whichMonth = whichMonth; 
		}
		public _calendar(int day) {
			this(day, -1);
		}
	}

	protected void initCells() {
		if (mHelper != null) {
			initCalendarFrame();
			// Six rows, the most weeks a month can touch; only the first mCells.length rows become
			// cells.
			_calendar tmp[][] = new _calendar[6][7];
			for (int i = 0; i < tmp.length; i++) {
				int[] n = mHelper.getDigitsForRow(i);
				for (int d = 0; d < n.length; d++) {
					// Outside days in row 0 must come before the month and get -1 by default;
					// outside days in later rows come after it and get NEXT_MOUNT
					// (PREVIOUS_MOUNT+2).
					if (mHelper.isWithinCurrentMonth(i, d))
						tmp[i][d] = new _calendar(n[d], PREVIOUS_MOUNT+1);
					else
						if (i == 0)
							tmp[i][d] = new _calendar(n[d]);
						else
							tmp[i][d] = new _calendar(n[d], PREVIOUS_MOUNT+2);
				}
			}
			// Moving rectangle for the current cell; each cell takes a copy, so later moves do not
			// shift cells already built.
			Rect Bound = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + cellWidth, getPaddingTop() + cellHeight);
			for(int week=0;week<mCells.length;week++){
				for (int day=0;day<mCells[week].length;day++) {
					initSelectCalendarCells(tmp, Bound, week, day);
					Bound.offset(cellWidth, 0);
				}
				// Moves down one row; the horizontal shift is overwritten by the next two lines,
				// which return the rectangle to the first column.
				Bound.offset(getPaddingLeft(), cellHeight);
				Bound.left = getPaddingLeft();
				Bound.right = getPaddingLeft() + cellWidth;
			}
		}
	}


	/**
	 * Current-month days are BlueCell when the helper reports data for that day, GrayCell
	 * otherwise; earlier days are GrayCell dated month-1 and later days LTGrayCell dated month+1.
	 */
	protected void initSelectCalendarCells(_calendar[][] tmp, Rect Bound, int row, int day) {
		if (tmp[row][day].whichMonth == PREVIOUS_MOUNT + 1) {
			if(mHelper.hasData(tmp[row][day].day))
				mCells[row][day] = new BlueCell(mHelper.getYear(), mHelper.getMonth(), tmp[row][day].day, new Rect(Bound), cellTextSizeNormal);
			else 
				mCells[row][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth(), tmp[row][day].day, new Rect(Bound), cellTextSizeNormal);
		} else if (tmp[row][day].whichMonth == PREVIOUS_MOUNT)
			mCells[row][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth() - 1, tmp[row][day].day, new Rect(Bound), cellTextSizeNormal);
		else
			mCells[row][day] = new LTGrayCell(mHelper.getYear(), mHelper.getMonth() + 1, tmp[row][day].day, new Rect(Bound),
					cellTextSizeNormal);
	}

	/**
	 * Variant without the data lookup: current-month days in the first and last columns become
	 * RedCell, the rest plain Cell.
	 */
	protected void initNormalCalendarCells(_calendar[][] tmp, Rect Bound, int row, int day) {
		if (tmp[row][day].whichMonth == PREVIOUS_MOUNT + 1) {
			if (day == 0 || day == 6)
				mCells[row][day] = new RedCell(mHelper.getYear(), mHelper.getMonth(), tmp[row][day].day, new Rect(Bound),
						cellTextSizeNormal);
			else
				mCells[row][day] = new Cell(mHelper.getYear(), mHelper.getMonth(), tmp[row][day].day, new Rect(Bound),
						cellTextSizeNormal);
		} else if (tmp[row][day].whichMonth == PREVIOUS_MOUNT)
			mCells[row][day] = new GrayCell(mHelper.getYear(), mHelper.getMonth() - 1, tmp[row][day].day, new Rect(Bound),
					cellTextSizeNormal);
		else
			mCells[row][day] = new LTGrayCell(mHelper.getYear(), mHelper.getMonth() + 1, tmp[row][day].day, new Rect(Bound),
					cellTextSizeNormal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCells != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			// Only a release selects; the touch point is truncated to whole pixels for hitTest.
			case MotionEvent.ACTION_UP:
				for (Cell[] row : mCells)
					for (Cell day : row) {
						if (day.hitTest((int) event.getX(), (int) event.getY())) {
							// Neighbouring-month days and days without data are ignored.
							if(day.getmMonth() == mHelper.getMonth() && mHelper.hasData(day.getDayOfMonth())) {
								if (onCellTouchListener != null)
									onCellTouchListener.onTouch(day);
								selectedDay = day;
								// Passing the cell's month makes it the month whose text onDraw
								// shows.
								reFresh(selectedDay.getmMonth());
							}
						}
					}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnCellTouchListener(OnCellTouchListener mOnCellTouchListener) {
		onCellTouchListener = mOnCellTouchListener;
	}

	public boolean isThisMonthOnly() {
		return thisMonthOnly;
	}

	public void setThisMonthOnly(boolean thisMonthOnly) {
		this.thisMonthOnly = thisMonthOnly;
	}

	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}
	
	/**
	 * Returns false and leaves the grid untouched when the helper does not move; otherwise
	 * rebuilds and schedules a redraw.
	 */
	public boolean nextMonth() {
		if (!mHelper.nextMonthL())
			return false;
		else {
			initCells();
			invalidate();
			return true;
		}
	}

	public boolean previousMonth() {
		if (!mHelper.previousMonthL())
			return false;
		else {
			initCells();
			invalidate();
			return true;
		}
	}

	/**
	 * Delegates to the helper without rebuilding or redrawing the grid.
	 */
	public int queryPreviousYear() {
		return mHelper.queryPreviousYearL();
	}

	public int queryNextYear() {
		return mHelper.queryNextYearL();
	}

	public int queryNextMonth() {
		return mHelper.queryNextMonthL();
	}

	public int queryPreviousMonth() {
		return mHelper.queryPreviousMonthL();
	}

	public boolean firstDay(int day) {
		return (day == 1) ? true : false;
	}

	/**
	 * True when day equals the helper month's length, e.g. 30 for a 30-day month.
	 */
	public boolean lastDay(int day) {
		return (mHelper.getNumberOfDaysInMonth() == day) ? true : false;
	}

	public void reFresh(int setMonth) {
		settingMonth = setMonth;
		initCells();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHelper != null) {
			// Layers go background, frame edges, then per cell highlight, frame and text, so later
			// layers sit on top.
			background.draw(canvas);
			canvas.drawBitmap(calendarFrameTop, getPaddingLeft(), getPaddingTop(), null);
			canvas.drawBitmap(calendarFrameLeft, getPaddingLeft(), getPaddingTop(), null);
			for (Cell[] row : mCells)
				for (Cell day : row) {
					if(isSelectedDay(day)) {
						cellSelectedBackground.setBounds(day.getBound());
						cellSelectedBackground.draw(canvas);
						// OR with 0xffffff sets red, green and blue to full while keeping alpha,
						// so BlueCell's 0xFF0096C8 becomes 0xFFFFFFFF over the highlight.
						day.setTempColor(0xffffff|day.getColor());
					}
					else
						day.setTempColor(day.getColor());
					
					canvas.drawBitmap(cellFrame, day.getBound().left, day.getBound().top, null);
					
					// Frames are drawn for every cell, but text only where the month equals
					// settingMonth.
					if(day.getmMonth() == settingMonth)
						day.draw(canvas);
				}

		}
	}
	
	/**
	 * Matches by date, not identity, because initCells replaces every Cell on each rebuild while
	 * selectedDay still holds the old object.
	 */
	private boolean isSelectedDay(Cell day){
		return selectedDay != null && 
				selectedDay.getmYear() == day.getmYear() &&
				selectedDay.getmMonth() == day.getmMonth() &&
				selectedDay.getDayOfMonth() == day.getDayOfMonth(); 
	}


	/**
	 * Row of the month's last day plus one; if the last day sits in row 4, the grid has 5 rows.
	 */
	public int getRowsInThisMonth() {
		return mHelper.getRowOf(mHelper.getNumberOfDaysInMonth()) + 1;
	}

	private class RedCell extends Cell {
		public RedCell(int year, int month, int dayOfMon, Rect rect, float s) {
			super(year, month, dayOfMon, rect, s);
			// Colours are ARGB; alpha 0xDD makes this red slightly transparent.
			this.setColor(0xDDDD0000);
		}
	}

	private class BlueCell extends Cell {
		public BlueCell(int year, int month, int dayOfMon, Rect rect, float s) {
			super(year, month, dayOfMon, rect, s);
			this.setColor(0XFF0096C8);
		}
	}

	private class GrayCell extends Cell {
		public GrayCell(int year, int month, int dayOfMon, Rect rect, float s) {
			super(year, month, dayOfMon, rect, s);
			this.setColor(0xFF888888);
		}
	}

	private class LTGrayCell extends Cell {
		public LTGrayCell(int year, int month, int dayOfMon, Rect rect, float s) {
			super(year, month, dayOfMon, rect, s);
			this.setColor(0xFFCCCCCC);
		}
	}

	/**
	 * Called on a release over a current-month day with data, before the grid is rebuilt.
	 */
	public interface OnCellTouchListener {
		public abstract void onTouch(Cell cell);
	}
	
	public MyMonthDisplayHelper getmHelper() {
		return mHelper;
	}

	/**
	 * initCells and onDraw skip all work while this is null.
	 */
	public void setmHelper(MyMonthDisplayHelper mHelper) {
		this.mHelper = mHelper;
	}
	
	
}
