/*
 * Browses the dates on which a newspaper, identified by the "npId" extra, has issues, and opens a
 * search for a tapped day. Years, months and days are fetched on short-lived worker threads and
 * posted to NPHandler, which feeds CalendarView and the wheel adapters on the main thread. Startup
 * chains the requests: the year list loads first, then the months of its latest year, then the
 * days of the latest of those months. CalendarView reports missing data through the
 * OnNoDataListener callbacks, which start the matching fetch. A bottom panel with year and month
 * wheels lets the user jump to a date; month adapters are cached per year in monthWheelAdapters so
 * that revisiting a year needs no new request.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.CalendarGrid;
import com.gartetor.scholarship.widget.CalendarView;
import com.gartetor.scholarship.widget.Cell;
import com.gartetor.scholarship.widget.OnWheelScrollListener;
import com.gartetor.scholarship.widget.WheelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NPCalendarActivity extends DefaultActivity implements CalendarGrid.OnCellTouchListener,
CalendarView.OnNoDataListener,OnWheelScrollListener,CalendarView.OnYearMonthClickListener,View.OnClickListener{
	
	class NPHandler extends Handler{
		public static final int YEAR_DATA_READY 		= 0;
		public static final int MONTH_DATA_READY 		= 1;
		public static final int DAY_DATA_READY 			= 2;
		public static final int MONTH_DATA_READY_WHEEL 	= 3;
		
		@Override
		public void handleMessage(Message msg) {
			ArrayList<Integer> list;
			int year;
			switch(msg.what){
			// The list was sorted ascending, so its last element is the latest year; that year
			// becomes the wheel year and its months are requested for the wheel. An empty list
			// stops the chain after the calendar has been given it.
			case YEAR_DATA_READY:
				list = (ArrayList<Integer>) msg.obj;
				calendarView.initYearList(list);
				if(list.size()==0)
					break;
				year = list.get(list.size()-1);
				yearOfWheel = year;
				getMonthData(year, -1, true);
				yearWheelAdapter = new IntegerWheelAdapter(list,4);
				yearWheel.setAdapter(yearWheelAdapter);
				yearWheel.setCurrentItem(0);
				break;
			case MONTH_DATA_READY:
				list = (ArrayList<Integer>) msg.obj;
				year = msg.arg1;
				int toDirection = msg.arg2;
				monthDataReady(toDirection, year, list);
				IntegerWheelAdapter monthWheelAdapter = new IntegerWheelAdapter(list,2);
				monthWheelAdapter.setOffset(1);
				monthWheelAdapters.put(year, monthWheelAdapter);
				break;
			// Differs from MONTH_DATA_READY only in installing the adapter on the month wheel, and
			// does so only if the wheel still shows this year; otherwise a late reply for an
			// earlier scroll would overwrite the current one.
			case MONTH_DATA_READY_WHEEL:
				list = (ArrayList<Integer>) msg.obj;
				year = msg.arg1;
				toDirection = msg.arg2;
				monthDataReady(toDirection, year, list);
				monthWheelAdapter = new IntegerWheelAdapter(list,2);
				monthWheelAdapter.setOffset(1);
				monthWheelAdapters.put(year, monthWheelAdapter);
				if(year == yearOfWheel){
					monthWheel.setAdapter(monthWheelAdapter);
					monthWheel.setCurrentItem(0);
				}
				break;
			case DAY_DATA_READY:
				list = (ArrayList<Integer>) msg.obj;
				year = msg.arg1;
				int month = msg.arg2;
				// An empty or null day list is reported to the calendar as a month with no data
				// instead of being shown.
				if(list==null||list.size()==0)//无日数据
				{
					calendarView.emptyData(year,month);
					break;
				}
				calendarView.setMonthRange(year, month, list);
				calendarView.calendarDataOk(year,month);//数据已无问题可以显示
				break;
			}
		}
		
		
	}
	
	private CalendarView calendarView;
	private TextView tvNpCalendarTitle;
	private View setYearMonthView;
	private Button btnOk,btnCancel;
	private WheelView yearWheel,monthWheel;
	private IntegerWheelAdapter yearWheelAdapter;
	/**
	 * Keyed by year, so a year whose months have already arrived is shown on the wheel again
	 * without a new request.
	 */
	private Map<Integer,IntegerWheelAdapter> monthWheelAdapters;
	/**
	 * An empty adapter put on the month wheel while a year's months are still loading.
	 */
	private IntegerWheelAdapter emptyWheelAdapter;
	
	private NPHandler handler;
	private String npId;
	private String title;
	/**
	 * Year currently chosen on the year wheel; month replies for any other year are kept out of
	 * the wheel.
	 */
	private int yearOfWheel;
	
	protected Animation slideInBottomAnim;
	protected Animation slideOutBottomAnim;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.np_calendar);
		handler = new NPHandler();
		monthWheelAdapters = new HashMap<Integer, IntegerWheelAdapter>();
		slideInBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		slideOutBottomAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		injectViews();
		Intent intent = getIntent();
		npId = intent.getStringExtra("npId");
		title = intent.getStringExtra("title");
		tvNpCalendarTitle.setText(title);
		calendarView.setOnCellTouchListener(this);
		calendarView.setOnNoDataListener(this);
		calendarView.setOnYearMonthClickListener(this);
		
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		yearWheel.setTextSize(30);
		monthWheel.setTextSize(30);
		yearWheel.setLabel("年");
		monthWheel.setLabel("月");
		yearWheel.addScrollingListener(this);
		
		emptyWheelAdapter = new IntegerWheelAdapter(new ArrayList<Integer>(), 2);
		
		initData();
	}
	
	private void injectViews(){
		calendarView = (CalendarView) findViewById(R.id.cvNpCalendar);
		tvNpCalendarTitle = (TextView)findViewById(R.id.tvTitle);
		
		setYearMonthView = findViewById(R.id.setCalendarYearMonth);
		yearWheel = (WheelView) setYearMonthView.findViewById(R.id.yearWheelView);
		monthWheel = (WheelView) setYearMonthView.findViewById(R.id.monthWheelView);
		btnOk = (Button) setYearMonthView.findViewById(R.id.btnOk);
		btnCancel = (Button) setYearMonthView.findViewById(R.id.btnCancel);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}
	
	private void initData(){
		getYearList();
	}
	
	private void getYearList(){
		new Thread(){
			public void run() {
				ArrayList<Integer> yearList = new ArrayList<Integer>();
				String url = String.format(ScholarshipWebInterfaces.NP_DATE_BASE_URL, npId);
				JsonParser.getNPYearList(url, yearList);
				Collections.sort(yearList);
				handler.obtainMessage(NPHandler.YEAR_DATA_READY, 0, 0, yearList).sendToTarget();
			};
		}.start();
	}
	
	/**
	 * toDirection is handed back with the result and decides which month's days load next, as
	 * described in monthDataReady.
	 */
	private void getMonthData(int año,int toDirection,boolean isForWheel) {
		new Thread(){
			public void run() {
				ArrayList<Integer> monthList = new ArrayList<Integer>();
				String url = String.format(ScholarshipWebInterfaces.NP_DATE_BASE_URL, npId);
				url += "&year="+año;
				JsonParser.getNPMonthList(url, monthList);
				Collections.sort(monthList);
				if(isForWheel)
					handler.obtainMessage(NPHandler.MONTH_DATA_READY_WHEEL, año, toDirection, monthList).sendToTarget();
				else
					handler.obtainMessage(NPHandler.MONTH_DATA_READY, año, toDirection, monthList).sendToTarget();
			};
		}.start();
	}
	
	private void getDayList(int año,int mes){
		new Thread(){
			public void run() {
				ArrayList<Integer> dayList = new ArrayList<Integer>();
				String url = String.format(ScholarshipWebInterfaces.NP_DATE_BASE_URL, npId);
				// The month is sent one higher than passed in: mes 2 becomes month=3 in the query.
				url += "&year="+año+"&month="+(mes+1);
				JsonParser.getNPDayList(url, dayList);
				Collections.sort(dayList);
				handler.obtainMessage(NPHandler.DAY_DATA_READY, año, mes, dayList).sendToTarget();
			};
		}.start();
	}
	
	public void onTouch(Cell cell) {
		calendarView.invalidate();
		// getmMonth() is one lower than the month used in the URL and title, so 1 is added: a cell
		// with getmMonth() 0 on day 5 of 2010 gives the title "2010.1.5".
		String url = String.format(ScholarshipWebInterfaces.NP_DATA_LIST_URL, npId,cell.getmYear(),(cell.getmMonth()+1),cell.getDayOfMonth());
		int month = cell.getmMonth()+1;
		String dateTitle = cell.getmYear()+"."+month+"."+cell.getDayOfMonth();
	    Intent intent = new Intent(this, SearchNewspaperActivity.class);
	    Bundle bundle = new Bundle();
		bundle.putString("searchUrl", url);
		bundle.putString("title", title+">"+dateTitle);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}
	
	/**
	 * Records the year's months on the calendar, then loads days for one month: -1 picks the last
	 * month in the sorted list, 1 picks the first, and any other value only records the months. A
	 * null or empty list does nothing.
	 */
	private void monthDataReady(int toDirection,int year,ArrayList<Integer> list){
		if(list==null||list.size()==0)
			return;
		calendarView.setMonthList(year,list);
		if(toDirection==-1)
		{
			int month = list.get(list.size()-1);
			getDayList(year,month);
		}
		else if(toDirection==1)
		{
			int month = list.get(0);
			getDayList(year,month);
		}
	}
	
	public void onNoYearData() {
		// The checks in this callback and the next skip a request when the calendar already holds
		// that data; day data is requested on every call.
		if(!calendarView.hasYearData())
			getYearList();
	}
	
	public void onNoMonthData(int selectedYear,int toDirection) {
		if(!calendarView.hasMonthData(selectedYear))
			getMonthData(selectedYear,toDirection,false);
	}
	
	public void onNoDayData(int selectedYear,int selectedMonth) {
		getDayList(selectedYear,selectedMonth);
	}
	
	public void onYearMonthClick() {
		viewSlideInBottomAnim(setYearMonthView);
	}
	
	private void viewSlideInBottomAnim(View view){
		slideInBottomAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
			}
		});
		view.setVisibility(View.VISIBLE);
		view.startAnimation(slideInBottomAnim);
	}
	
	private void viewSlideOutBottomAnim(final View view) {
		// Closing a panel that is not visible does nothing, so Cancel or back cannot restart the
		// animation.
		if(view.getVisibility()!=View.VISIBLE) return;
		slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}
			public void onAnimationRepeat(Animation animation) {}
			// The panel is hidden only when the slide ends, so it stays visible while moving out.
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
			}
		});
		
		view.startAnimation(slideOutBottomAnim);
	}

	public void onClick(View v) {
		if(v.getId()==R.id.btnOk)
		{
			// Each wheel position is counted from the other end of its adapter: with 5 years and
			// the wheel at position 0, yearIndex is 4.
			int yearIndex = yearWheel.getAdapter().getItemsCount()-yearWheel.getCurrentItem()-1;
			int monthIndex = monthWheel.getAdapter().getItemsCount()-monthWheel.getCurrentItem()-1;
			calendarView.setDate(yearIndex, monthIndex);
			viewSlideOutBottomAnim(setYearMonthView);
		}
		else if(v.getId()==R.id.btnCancel)
			viewSlideOutBottomAnim(setYearMonthView);
	}
	
	
	
	public void onBackPressed() {
		// While the date panel is open, back closes the panel instead of leaving the screen.
		if(setYearMonthView.getVisibility()==View.VISIBLE)
			viewSlideOutBottomAnim(setYearMonthView);
		else
		{
			finish();
			overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		}
	}

	public void onScrollingStarted(WheelView wheel) {
		
	}

	/**
	 * Only the year wheel registers this listener. The year is parsed from the adapter text at the
	 * wheel position; if its months are not cached, the empty adapter is shown and a wheel request
	 * is started, whose reply installs the real adapter if the year has not changed.
	 */
	public void onScrollingFinished(WheelView wheel) {
		yearOfWheel = Integer.parseInt( yearWheelAdapter.getItem(wheel.getCurrentItem()));
		IntegerWheelAdapter monthWheelAdapter = monthWheelAdapters.get(yearOfWheel);
		if(monthWheelAdapter==null){
			monthWheel.setAdapter(emptyWheelAdapter);
			getMonthData(yearOfWheel, -1, true);
		}else
		{
			monthWheel.setAdapter(monthWheelAdapter);
			monthWheel.setCurrentItem(0);
		}
	}
	

}
