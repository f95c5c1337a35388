/*
 * Shows where a book is held nationwide as an expandable list of groups, each with its own list of
 * entries. onCreate binds the adapter to empty group and child lists and starts a thread that
 * parses data from BOOK_COLLECTED_URL plus the "dxNumber" extra into temporary lists. The thread
 * posts a reset message, then two READY messages: one with the groups (arguments 1) and one with
 * the children (arguments 2). The main-thread handler appends each list to the adapter's lists and
 * refreshes the view. A right fling or the back button closes the screen with a slide animation.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;

import java.util.ArrayList;
import java.util.List;

public class BookNationwideCollected extends DefaultActivity {
	private static final int BOOK_COLLECTED_RESET = 1;
	private static final int BOOK_COLLECTED_READY = 2;

	/**
	 * The "dxNumber" extra is appended directly to this base to form the request URL.
	 */
	private static String BOOK_COLLECTED_URL = ScholarshipWebInterfaces.BOOK_COLLECTED_URL;

	private GestureDetector gestureDetector;
	private TextView tvTitle;
	private Button btnBack;
	private GetBookReservedThread getBookReservedThread;
	private ExpandableListView exlvProvince;
	private BookCollectedAdapter collectedAdapter;
	private View pbWait;

	/**
	 * The adapter shares these lists, and only the handler appends to them, on the main thread.
	 */
	private ArrayList<String> groupList;
	private ArrayList<List<String>> childList;
	private String dxNumberUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_collected);
		initView();
		dxNumberUrl = getIntent().getStringExtra("dxNumber");
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(BookNationwideCollected.this);
			}
		});

		groupList = new ArrayList<String>();
		childList = new ArrayList<List<String>>();
		// The adapter holds these same list objects, so appending to them and then calling
		// notifyDataSetChanged updates the view.
		collectedAdapter = new BookCollectedAdapter(this, groupList, childList);
		exlvProvince.setAdapter(collectedAdapter);

		asynGetBookReserved();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("全国馆藏");
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		exlvProvince = (ExpandableListView) findViewById(R.id.exlvProvince);
		pbWait = findViewById(R.id.pbWait);
	}

	/**
	 * 异步获取分馆的信息。
	 */
	private void asynGetBookReserved() {
		getBookReservedThread = new GetBookReservedThread();
		getBookReservedThread.start();
	}

	/**
	 * Moves every item into the shared list and empties the temporary one; an empty list leaves
	 * the groups unchanged.
	 */
	private void addGroupData(ArrayList<String> tempGroup) {
		if (tempGroup.size() > 0) {
			groupList.addAll(tempGroup);
			tempGroup.clear();
		}
	}

	private void addChildData(ArrayList<List<String>> tempChild) {
		if (tempChild.size() > 0) {
			childList.addAll(tempChild);
			tempChild.clear();
		}
	}

	/**
	 * 获取分馆信息的线程
	 *
	 */
	class GetBookReservedThread extends Thread {
		@Override
		public void run() {
			// Shows the spinner before the network call starts.
			handler.obtainMessage(BOOK_COLLECTED_RESET).sendToTarget();
			ArrayList<String> tempGroup = new ArrayList<String>();
			ArrayList<List<String>> tempChild = new ArrayList<List<String>>();
			// 1:获取省
			JsonParser.getProvince(tempGroup, tempChild, BOOK_COLLECTED_URL
					+ dxNumberUrl);
			L.i("Book", "groupList.size()=" + tempGroup.size()
					+ " , childList.size()=" + tempChild.size());
			// The arg values mark which list the message carries; groups are sent before children,
			// so the handler appends them in that order.
			handler.obtainMessage(BOOK_COLLECTED_READY, 1, 1, tempGroup)
					.sendToTarget();
			handler.obtainMessage(BOOK_COLLECTED_READY, 2, 2, tempChild)
					.sendToTarget();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BOOK_COLLECTED_RESET:
				pbWait.setVisibility(View.VISIBLE);
				collectedAdapter.notifyDataSetChanged();
				break;
			case BOOK_COLLECTED_READY:
				// The spinner is hidden as soon as the first READY message arrives.
				pbWait.setVisibility(View.GONE);
				if (msg.arg1 == 1 && msg.arg2 == 1) {
					addGroupData((ArrayList<String>) msg.obj);
				} else if (msg.arg1 == 2 && msg.arg2 == 2) {
					addChildData((ArrayList<List<String>>) msg.obj);
				}
				collectedAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs every touch through the detector before the child views, so flings over the list
		// are caught too; a consumed gesture is not passed on.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Finishes with a slide-out animation before the default back handling.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
}
