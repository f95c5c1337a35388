/*
 * A month calendar widget: a title bar with previous and next buttons and a year-month label sits
 * over two CalendarGrid views, and months change by button click or horizontal fling.
 * calendarDataOk or setDate must run before emptyData or any paging, because those create mHelper,
 * the month cursor shared by both grids and the title, and later calls read it unchecked. A page
 * turn refreshes anotherGrid with the outgoing month, advances mHelper, slides anotherGrid out and
 * mainGrid in, then probes the neighbouring month. Each probe asks OnNoDataListener for missing
 * data and enables or dims an arrow button.
 */
package com.gartetor.scholarship.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartetor.scholarship.util.AnimationFactory;
import com.gartetor.scholarshipbase.R;
import com.gartetor.widget.AnimationListenerImpl;

import java.util.ArrayList;
import java.util.List;

public class CalendarView extends LinearLayout implements View.OnClickListener {

	/**
	 * Animations started by the last page turn; movingEnd refuses a new turn until every one has
	 * ended, then clears the list.
	 */
	private ArrayList<Animation> animations = null;

	/**
	 * Stays REST until a horizontal drag passes mTouchSlop; while it is not REST,
	 * onInterceptTouchEvent takes the gesture away from the grids.
	 */
	private int mTouchState = TOUCH_STATE_REST;

	/**
	 * Indexed by mHelper.getMonth() and mainGrid.getMonth(), so those months are zero-based (0 to
	 * 11).
	 */
	protected String[] months = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;
	/**
	 * Minimum horizontal fling speed, in pixels per second because onTouchEvent computes velocity
	 * over 1000 ms, needed to turn a page.
	 */
	private static final int SNAP_VELOCITY = 100;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mTouchSlop;

	protected View mView;
	protected ImageButton ibtnNextMonth;
	protected ImageButton ibtnPreviousMonth;
	protected TextView tvYearMonth;
	/**
	 * Holds the outgoing month while the slide runs; it is made VISIBLE when the outgoing
	 * animation starts and INVISIBLE when it ends.
	 */
	protected CalendarGrid anotherGrid;
	protected CalendarGrid mainGrid;
	protected ProgressBar pbWait;
	protected LinearLayout llCalendarTitle;

	/**
	 * Obtained on the first onTouchEvent and recycled and nulled on ACTION_UP, so each gesture
	 * starts with a fresh tracker.
	 */
	private VelocityTracker mVelocityTracker;

	public CalendarView(Context context) {
		super(context);
		initViews(context);
		calendarData = new CalendarData();
		initAnimations();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
		calendarData = new CalendarData();
		initAnimations();
	}

	public interface OnYearMonthClickListener {
		public void onYearMonthClick();
	}

	public interface OnNoDataListener {
		public void onNoYearData();

		public void onNoMonthData(int year, int month);

		public void onNoDayData(int year, int month);
	}

	protected OnYearMonthClickListener onYearMonthClickListener;

	protected OnNoDataListener onNoDataListener;

	/**
	 * 日历数据
	 */
	protected CalendarData calendarData;

	/**
	 * Stays null until calendarDataOk or setDate creates it; both grids are handed the same
	 * instance.
	 */
	protected MyMonthDisplayHelper mHelper;

	/**
	 * On the first call it builds the helper from calendarData's current year and month, not from
	 * the arguments, wires it into both grids and probes the previous month. Every call hides the
	 * spinner and updates the title. The grids are redrawn only when (year, month) is the month on
	 * screen, and anotherGrid only while it is INVISIBLE, that is, not in the middle of a slide.
	 * Example: with month 2 of 2015 on screen, calendarDataOk(2015, 5) updates the title but
	 * redraws nothing.
	 */
	public void calendarDataOk(int year, int month) {
		if (mHelper == null) {
			CalendarData.Year cYear = calendarData.thisYear();
			mHelper = new MyMonthDisplayHelper(cYear.year, cYear.thisMonth().month);
			mHelper.setCalendarData(calendarData);
			mainGrid.setmHelper(mHelper);
			anotherGrid.setmHelper(mHelper);
			getPreviousMonthData();
		}
		pbWait.setVisibility(View.GONE);
		llCalendarTitle.setVisibility(View.VISIBLE);
		tvYearMonth.setText(months[mHelper.getMonth()] + " " + mHelper.getYear());
		if (year == mHelper.getYear() && month == mHelper.getMonth()) {
			mainGrid.reFresh(month);
			if (anotherGrid.getVisibility() == View.INVISIBLE) {
				anotherGrid.reFresh(month);
			}
		}
	}

	/**
	 * Same redraw rule as calendarDataOk, except that anotherGrid is also redrawn when it is GONE,
	 * since the test is != VISIBLE.
	 */
	public void emptyData(int year, int month) {
		if (year == mHelper.getYear() && month == mHelper.getMonth()) {
			mainGrid.reFresh(month);
			if (anotherGrid.getVisibility() != View.VISIBLE) {
				anotherGrid.reFresh(month);
			}
		}
	}

	/**
	 * Does anything only if calendarData accepts the indexes. It then replaces the helper,
	 * dropping any paging position, and probes this, the previous and the next month before
	 * redrawing the title and both grids.
	 */
	public void setDate(int yearIndex, int monthIndex) {
		if (calendarData.setDate(yearIndex, monthIndex)) {
			CalendarData.Year year = calendarData.thisYear();
			mHelper = new MyMonthDisplayHelper(year.year, year.thisMonth().month);
			mHelper.setCalendarData(calendarData);
			mainGrid.setmHelper(mHelper);
			anotherGrid.setmHelper(mHelper);
			getThisMonthData();
			getPreviousMonthData();
			getNextMonthData();
			tvYearMonth.setText(months[mainGrid.getMonth()] + " " + mainGrid.getYear());
			mainGrid.reFresh(mHelper.getMonth());
			anotherGrid.reFresh(mHelper.getMonth());
		}
	}

	/**
	 * Lets taps through to the grids until horizontal travel since ACTION_DOWN exceeds mTouchSlop;
	 * after that it returns true, so the rest of the gesture goes to onTouchEvent. Example: with a
	 * slop of 16, a move 20 px sideways switches to SCROLLING, while any vertical travel alone
	 * never does.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();

		final int action = ev.getAction();
		// Once scrolling, keep intercepting without measuring the distance again.
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(mLastMotionX - x);
			if (xDiff > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		return mTouchState != TOUCH_STATE_REST;
	}

	public void setOnCellTouchListener(CalendarGrid.OnCellTouchListener onCellTouchListener) {
		mainGrid.setOnCellTouchListener(onCellTouchListener);
		anotherGrid.setOnCellTouchListener(onCellTouchListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();
		event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			mLastMotionX = x;
			break;
		// A rightward fling faster than 100 px/s shows the previous month and a leftward one the
		// next month; slower releases change nothing.
		case MotionEvent.ACTION_UP:
			mLastMotionX = x;
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY) {
				showPre();
			} else if (velocityX < -SNAP_VELOCITY) {
				showNext();
			}

			// Runs on every release, whatever the direction, so the next button's state and data
			// request are refreshed.
			getNextMonthData();
			if (mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
			}
			mTouchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}

		// Reports the event as handled only while a scroll is in progress.
		return mTouchState != TOUCH_STATE_REST ? true : false;
	}

	/**
	 * 获取上个月的日历数据
	 */
	protected void getPreviousMonthData() {
		// A negative month means the helper found no earlier month in the current year, so it
		// falls back to the previous year. If such a year exists, the listener is asked for that
		// year's month list, with -1 in the month slot marking the backward direction, and the
		// button stays enabled. If none exists, the button is dimmed. Otherwise the listener is
		// asked for that month's day data.
		int preMonth = mHelper.queryPreviousMonthL();
		if (preMonth < 0) {
			int year = mHelper.queryPreviousYearL();
			if (year >= 0) {
				if (onNoDataListener != null) {
					onNoDataListener.onNoMonthData(year, -1);
				}
				setImageButtonEnabled(ibtnPreviousMonth, true);
			} else {
				setImageButtonEnabled(ibtnPreviousMonth, false);
			}
		} else {
			if (onNoDataListener != null) {
				onNoDataListener.onNoDayData(mHelper.getYear(), preMonth);
			}
			setImageButtonEnabled(ibtnPreviousMonth, true);
		}
	}

	/**
	 * 获取下个月的日历数据
	 */
	protected void getNextMonthData() {
		// Mirror of getPreviousMonthData, passing 1 in the month slot for the forward direction.
		int nextMonth = mHelper.queryNextMonthL();
		if (nextMonth < 0) {
			int year = mHelper.queryNextYearL();
			if (year >= 0) {
				if (onNoDataListener != null) {
					onNoDataListener.onNoMonthData(year, 1);
				}
				setImageButtonEnabled(ibtnNextMonth, true);
			} else {
				setImageButtonEnabled(ibtnNextMonth, false);
			}
		} else {
			if (onNoDataListener != null) {
				onNoDataListener.onNoDayData(mHelper.getYear(), nextMonth);
			}
			setImageButtonEnabled(ibtnNextMonth, true);
		}
	}

	/**
	 * 设置按钮是否允许点击
	 * 
	 * @param ibtn
	 * @param enable
	 */
	protected void setImageButtonEnabled(ImageButton ibtn, boolean enable) {
		// The filter is applied to the button's current drawable in place, and setEnabled also
		// blocks clicks while the button is dimmed.
		if (enable) {
			ibtn.setImageDrawable(getNormalDrawable(ibtn.getDrawable()));
		} else {
			ibtn.setImageDrawable(getDarkerDrawable(ibtn.getDrawable()));
		}
		ibtn.setEnabled(enable);
	}

	/**
	 * 获取该月的日历数据
	 */
	protected void getThisMonthData() {
		// Asks the listener only when this month's slot in the year's month list is null;
		// calendarData.getYear(year) must already return a year whose list covers this index.
		int year = mHelper.getYear();
		int month = mHelper.getMonth();
		if (onNoDataListener != null && calendarData.getYear(year).getMonthList().get(month) == null) {
			onNoDataListener.onNoDayData(mHelper.getYear(), mHelper.getMonth());
		}
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.calendar_view, this);
		ibtnPreviousMonth = (ImageButton) mView.findViewById(R.id.ibtnPreviousMonth);
		ibtnNextMonth = (ImageButton) mView.findViewById(R.id.ibtnNextMonth);
		tvYearMonth = (TextView) mView.findViewById(R.id.tvYearMonth);
		mainGrid = (CalendarGrid) mView.findViewById(R.id.calendar);
		mainGrid.setClickable(true);

		anotherGrid = (CalendarGrid) mView.findViewById(R.id.anothergrid);
		anotherGrid.setClickable(true);

		pbWait = (ProgressBar) mView.findViewById(R.id.calendarWait);
		llCalendarTitle = (LinearLayout) mView.findViewById(R.id.llCalendarTitle);

		ibtnNextMonth.setOnClickListener(this);
		ibtnPreviousMonth.setOnClickListener(this);
		tvYearMonth.setOnClickListener(this);

		// The widget starts with the next button dimmed, the title hidden and the progress bar
		// showing until calendarDataOk runs.
		setImageButtonEnabled(ibtnNextMonth, false);
		llCalendarTitle.setVisibility(View.GONE);
		pbWait.setVisibility(View.VISIBLE);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * 获取Drawable的变暗模式
	 * 
	 * @param drawable
	 */
	public Drawable getDarkerDrawable(Drawable drawable) {
		// An RGBA colour matrix that leaves alpha unchanged and subtracts 50 (out of 255) from
		// each of red, green and blue, darkening the icon.
		float m[] = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, -50.0f, 0.0f, 1.0f, 0.0f, 0.0f, -50.0f, 0.0f, 0.0f, 1.0f,
				0.0f, -50.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
		drawable.setColorFilter(new ColorMatrixColorFilter(m));
		return drawable;
	}

	/**
	 * 获取Drawable的默认模式
	 * 
	 * @param drawable
	 */
	public Drawable getNormalDrawable(Drawable drawable) {
		// An identity colour matrix, which undoes the darkening from getDarkerDrawable.
		float m[] = new float[] { 1.0f, 0.0f, 0.0f, 0.0f, 0, 0.0f, 1.0f, 0.0f, 0.0f, 0, 0.0f, 0.0f, 1.0f, 0.0f, 0,
				0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
		drawable.setColorFilter(new ColorMatrixColorFilter(m));
		return drawable;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtnNextMonth) {
			showNext();
		} else if (v.getId() == R.id.ibtnPreviousMonth) {
			showPre();
		} else if (v.getId() == R.id.tvYearMonth) {
			if (onYearMonthClickListener != null) {
				onYearMonthClickListener.onYearMonthClick();
			}
		}
	}

	/**
	 * anotherGrid is first given the current month so it can slide out showing it. The turn stops
	 * if a slide is still running or the helper cannot advance. Moving forward always leaves a
	 * month behind, so the previous button is re-enabled.
	 */
	private void showNext() {
		anotherGrid.reFresh(mHelper.getMonth());
		if (!movingEnd()) {
			return;
		}
		if (!mHelper.nextMonthL()) {
			return;
		}
		showNextAnimation();
		mainGrid.reFresh(mHelper.getMonth());
		tvYearMonth.setText(months[mainGrid.getMonth()] + " " + mainGrid.getYear());
		setImageButtonEnabled(ibtnPreviousMonth, true);
		getNextMonthData();
	}

	/**
	 * Only the outgoing animation carries the listener that shows anotherGrid at start and hides
	 * it at end; both animations are recorded for movingEnd.
	 */
	private void showPreAnimation() {
		rightOutAnimation.setAnimationListener(new AnimationListenerImpl() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnd();
			}
		});

		animations.add(rightOutAnimation);
		animations.add(leftInAnimation);

		anotherGrid.startAnimation(rightOutAnimation);
		mainGrid.startAnimation(leftInAnimation);
	}

	private void animationStart() {
		anotherGrid.setVisibility(View.VISIBLE);
	}

	private void animationEnd() {
		anotherGrid.setVisibility(View.INVISIBLE);
	}

	/**
	 * Slide animations are built once in initAnimations and reused on every turn; the outgoing
	 * ones move anotherGrid and the incoming ones move mainGrid.
	 */
	Animation leftInAnimation = null;

	Animation rightOutAnimation = null;

	Animation leftOutAnimation = null;

	Animation rigthInAnimation = null;

	private void initAnimations() {
		animations = new ArrayList<Animation>();
		rigthInAnimation = AnimationFactory.getMoveFromRightAnimation();
		leftOutAnimation = AnimationFactory.getMoveToLeftmAnimation();

		leftInAnimation = AnimationFactory.getMoveFromLeftmAnimation();
		rightOutAnimation = AnimationFactory.getMoveToRightAnimation();
	}

	/**
	 * Returns true when the list is empty or every animation has ended, so the very first turn
	 * always passes.
	 */
	private boolean movingEnd() {
		for (Animation ani : animations) {
			if (!ani.hasEnded()) {
				return false;
			}
		}
		animations.clear();
		return true;
	}

	private void showNextAnimation() {
		leftOutAnimation.setAnimationListener(new AnimationListenerImpl() {

			@Override
			public void onAnimationStart(Animation animation) {
				animationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnd();
			}
		});
		animations.add(leftOutAnimation);
		animations.add(rigthInAnimation);
		anotherGrid.startAnimation(leftOutAnimation);
		mainGrid.startAnimation(rigthInAnimation);
	}

	/**
	 * Mirror of showNext: it steps back, slides right, and re-enables the next button.
	 */
	private void showPre() {
		anotherGrid.reFresh(mHelper.getMonth());
		if (!movingEnd()) {
			return;
		}
		if (!mHelper.previousMonthL()) {
			return;
		}
		showPreAnimation();

		mainGrid.reFresh(mHelper.getMonth());
		tvYearMonth.setText(months[mainGrid.getMonth()] + " " + mainGrid.getYear());
		setImageButtonEnabled(ibtnNextMonth, true);
		getPreviousMonthData();
	}

	public void setOnYearMonthClickListener(OnYearMonthClickListener onYearMonthClickListener) {
		this.onYearMonthClickListener = onYearMonthClickListener;
	}

	public void setOnNoDataListener(OnNoDataListener onNoDataListener) {
		this.onNoDataListener = onNoDataListener;
	}

	/**
	 * Returns mainGrid's field directly, so changing the drawable affects the grid.
	 */
	public Drawable getSelectCellBackground() {
		return mainGrid.cellSelectedBackground;
	}

	/**
	 * Reads the year from mainGrid rather than from mHelper.
	 */
	public int getYear() {
		return mainGrid.getYear();
	}

	public int getMonth() {
		return mainGrid.getMonth();
	}

	/**
	 * 设置日历的有效年份
	 * 
	 * @param years
	 */
	public void initYearList(List<Integer> years) {
		calendarData.initYearList(years);
	}

	/**
	 * 判断是否有年份列表
	 */
	public boolean hasYearData() {
		// A null list means the years have not been supplied yet; an empty list still counts as
		// present.
		return calendarData.getYearList() != null;
	}

	/**
	 * 设置某年对应有效月份
	 * 
	 * @param year
	 * @param months
	 */
	public void setMonthList(int year, List<Integer> months) {
		calendarData.setMonthList(year, months);
	}

	public List<Integer> getMonthList(int year) {
		return calendarData.getMonthListI(year);
	}

	public List<Integer> getYearList() {
		return calendarData.getYearListI();
	}

	/**
	 * 判断是否有某年的月份列表
	 * 
	 * @param year
	 */
	public boolean hasMonthData(int year) {
		// As with hasYearData, only null counts as missing.
		return calendarData.getMonthList(year) != null;
	}

	/**
	 * 判断是否有某月的范围
	 */
	public boolean hasDayRanges(int year, int month) {
		return calendarData.getDayRangeList(year, month) != null;
	}

	/**
	 * 设置某月份的日历区间
	 * 
	 * @param year
	 * @param month
	 * @param days
	 */
	public void setMonthRange(int year, int month, List<Integer> days) {
		calendarData.setMonthRange(year, month, days);
	}
}
