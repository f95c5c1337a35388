/*
 * Shows the category list for one channel (video, newspaper, book or journal) named by the
 * "channel" intent extra, fetching from "cateUrl" on a background GetDataThread. The thread never
 * touches views: it posts each result to CategoryHandler, which runs on the main thread, turns the
 * items into CateInfo rows in cateList and refreshes the adapter built on that same list. A load
 * starts from onResume only while the list is empty. For newspapers, onScroll requests further
 * pages, guarded by isLoadingMore until the handler's MORE_NEWSPAPER_READY case clears it. Tapping
 * a row opens a channel-specific screen, and a right fling closes this one with an animation.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.video.document.VideoCategoryNameInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.document.CateInfo;
import com.gartetor.scholarship.document.NPCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends DefaultActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private String TAG = CategoryActivity.class.getSimpleName();

	private GestureRelativeLayout grlContainer;
	private GestureDetector gestureDetector;
	private TextView tvTitle;
	private ListView lvContent;
	private View pbWait;
	private View footerView;
	private RelativeLayout rlWaitMore;
	private Button btnMore;

	private CategoryHandler handler;
	private GetDataThread getDataThread;

	private CategoryAdapter adapter;

	private List<CateInfo> cateList;
	private String title;
	private String channel;
	private String cateUrl;
	/**
	 * Page number substituted into the newspaper URL, starting at 1; it is only ever increased, in
	 * onScroll.
	 */
	private int currentPage = 1;
	/**
	 * Total number of newspaper categories reported by the last page fetch; compared with
	 * cateList.size() to decide whether more pages remain.
	 */
	private int hitCount = 0;

	/**
	 * True from the moment a next-page fetch starts until its result is handled, so repeated
	 * scroll callbacks at the end of the list start only one request.
	 */
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);

		initView();

		title = getIntent().getStringExtra("title");
		channel = getIntent().getStringExtra("channel");
		cateUrl = getIntent().getStringExtra("cateUrl");

		// The adapter holds this same list instance, so the handler changes it in place and calls
		// notifyDataSetChanged instead of replacing it.
		cateList = new ArrayList<CateInfo>();
		// Created here on the main thread, so its messages are handled on the UI thread, where
		// views may be changed.
		handler = new CategoryHandler();

		adapter = new CategoryAdapter(this, cateList);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);

		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {

			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(CategoryActivity.this);
			}
		});
		grlContainer.setGestureDetector(gestureDetector);

		tvTitle.setText(title);
	}

	private void initView() {
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = findViewById(R.id.pbWait);

		// The footer holds the "loading more" indicator and both of its children start hidden; it
		// is added here, before onCreate calls setAdapter.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvContent.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	/**
	 * Each call starts a new thread; more tells an appended newspaper page apart from a full
	 * reload.
	 */
	private void getUrlData(boolean more) {
		getDataThread = new GetDataThread(more);
		getDataThread.start();
	}

	class GetDataThread extends Thread {
		private boolean more = false;

		public GetDataThread(boolean more) {
			this.more = more;
		}

		public void run() {
			// A full reload first asks the handler to clear the list and show the spinner; this
			// message is queued ahead of the data message, so the clear is handled first.
			if (!more) {
				handler.obtainMessage(CategoryHandler.URL_RESET).sendToTarget();
			}
			if (channel == "video" || channel.equals("video")) {
				ArrayList<VideoCategoryNameInfo> videoList = getCategoryName(cateUrl);
				handler.obtainMessage(CategoryHandler.VIDEO_READY, videoList)
						.sendToTarget();
			} else if (channel == "newspaper" || channel.equals("newspaper")) {// 报纸类型进来这里
				List<NPCategoryInfo> npList = new ArrayList<NPCategoryInfo>();
				// cateUrl is used as a format string with the current page number as its argument,
				// and the return value is kept as the total hit count.
				hitCount = JsonParser.getNPCategoryList(String.format(cateUrl,
						currentPage), npList);
				if (more) {
					handler.obtainMessage(CategoryHandler.MORE_NEWSPAPER_READY,
							npList).sendToTarget();
				} else {
					handler.obtainMessage(CategoryHandler.NEWSPAPER_READY,
							npList).sendToTarget();
				}
			} else {// 图书，期刊等类型进来这里
				// Channels other than book or journal leave tempList null, which the handler's
				// addData ignores.
				List<CateInfo> tempList = null;
				if (channel == "book" || channel.equals("book")) {
					tempList = JsonParser.getCateInfo(cateUrl);
				} else if (channel == "journal" || channel.equals("journal")) {
					tempList = JsonParser.getJourCateInfo(cateUrl);
				}
				handler.obtainMessage(CategoryHandler.URL_READY, tempList)
						.sendToTarget();
			}
		}
	};

	/**
	 * Each message type matches one branch of GetDataThread.run; every method here runs on the
	 * main thread and is the only place cateList is changed.
	 */
	class CategoryHandler extends Handler {
		private static final int URL_READY = 0;
		private static final int URL_RESET = 1;
		private static final int VIDEO_READY = 2;
		private static final int NEWSPAPER_READY = 3;
		private static final int MORE_NEWSPAPER_READY = 4;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case URL_RESET:
				pbWait.setVisibility(View.VISIBLE);
				cateList.clear();
				adapter.notifyDataSetChanged();
				break;
			case URL_READY:
				pbWait.setVisibility(View.GONE);
				addData((List<CateInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case VIDEO_READY:
				pbWait.setVisibility(View.GONE);
				addVideoData((ArrayList<VideoCategoryNameInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case NEWSPAPER_READY:
				pbWait.setVisibility(View.GONE);
				addNewspaperData((List<NPCategoryInfo>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case MORE_NEWSPAPER_READY:
				rlWaitMore.setVisibility(View.GONE);
				addNewspaperData((List<NPCategoryInfo>) msg.obj);
				// Once as many rows are loaded as the server reported, e.g. hitCount 45 with 45
				// rows, the footer is removed so no loading row stays at the end.
				if (hitCount <= cateList.size()) {
					lvContent.removeFooterView(footerView);
				}
				adapter.notifyDataSetChanged();
				// Cleared only after the new rows are added, so onScroll cannot start the next
				// page before this one is counted.
				isLoadingMore = false;
				break;
			}
		}

		private void addNewspaperData(List<NPCategoryInfo> npList) {
			if (npList != null) {
				for (NPCategoryInfo npCategoryInfo : npList) {
					CateInfo cateInfo = new CateInfo();
					cateInfo.setcId(npCategoryInfo.getNpid());
					cateInfo.setName(npCategoryInfo.getNpname());
					cateList.add(cateInfo);
				}
			}
		}

		private void addVideoData(ArrayList<VideoCategoryNameInfo> videoList) {
			if (videoList != null) {
				for (VideoCategoryNameInfo videoCategoryNameInfo : videoList) {
					CateInfo cateInfo = new CateInfo();
					cateInfo.setcId(videoCategoryNameInfo.getId());
					cateInfo.setName(videoCategoryNameInfo.getName());
					cateList.add(cateInfo);
				}
			}
		}

		/**
		 * The rows are copied into cateList, and the source list is emptied afterwards.
		 */
		private void addData(List<CateInfo> tempList) {
			if (tempList != null) {
				cateList.addAll(tempList);
				tempList.clear();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer row sits at position cateList.size(), so this check ignores taps on it.
		if (position < cateList.size()) {
			CateInfo cateInfo = cateList.get(position);
			String cId = cateInfo.getcId();
			Intent intent = null;
			if (channel == "book" || channel.equals("book")) {

				intent = new Intent(this, SearchCategoryActivity.class);
				intent.putExtra("isBackToResource", false);

			} else if (channel == "journal" || channel.equals("journal")) {

				intent = new Intent(this, JourOneCategoryActivity.class);
				intent.putExtra("title", cateInfo.getName());

			} else if (channel == "video" || channel.equals("video")) {

				intent = new Intent(this, SearchVideoActivity.class);
				intent.putExtra("isBackToResource", false);

			} else if (channel == "newspaper" || channel.equals("newspaper")) {

				
				// Newspaper rows pass an NPCategoryInfo rebuilt from the row in place of the title
				// and cId extras, and return early to skip the shared extras below.
				intent = new Intent(this, NewspaperOneCategoryInfoActivity.class);				
				NPCategoryInfo npCategoryInfo = new NPCategoryInfo();
				npCategoryInfo.setNpid(cateInfo.getcId());
				npCategoryInfo.setNpname(cateInfo.getName());
				intent.putExtra("npCategoryInfo", npCategoryInfo);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_right,
						R.anim.scale_out_left);
				return;
			}
			// Reached for book, journal and video; an unknown channel leaves intent null and the
			// tap does nothing.
			if (intent != null) {
				intent.putExtra("title", cateInfo.getName());
				intent.putExtra("cId", cId);
				this.startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_right,
						R.anim.scale_out_left);
			}
		}
	}

	@Override
	protected void onResume() {
		// Loading only while the list is empty keeps the rows and the paging state when returning
		// from a screen opened by a tap.
		if (cateList.isEmpty()) {
			getUrlData(false);
		}
		super.onResume();
	}

	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.scale_in_left,
				R.anim.slide_out_right);
		super.onBackPressed();
	}

	/**
	 * Runs on the worker thread. A nonzero code from getResponse only logs and yields null, as
	 * does any exception, so the handler then adds no rows.
	 */
	private ArrayList<VideoCategoryNameInfo> getCategoryName(String url) {
		ArrayList<VideoCategoryNameInfo> listCateName = null;
		try {
			Log.d(TAG, "get-CategoryName");
			XmlParserFactory xmlParserTop = new XmlParserFactory();

			xmlParserTop.getRequestFile(url);
			int ires = xmlParserTop.getResponse();
			if (ires != 0) {
				if (ires == -1) {
					Log.d(TAG, "初始化失败！-get-CategoryName");
				} else if (ires == 1) {
					Log.d(TAG, "下载失败！-get-CategoryName");
				} else if (ires == 2) {
					Log.d(TAG, "数据长度为0-get-CategoryName");
				} else {
					Log.d(TAG, "解析失败！-get-CategoryName");
				}

			} else {

				listCateName = xmlParserTop.getCategoryNameInfoListtPull();

				if (listCateName != null) {
					int ilen = listCateName.size();
					Log.d(TAG, "get-CategoryName serListCate length is:" + ilen);
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return listCateName;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the footer, so more than 1 means at least one category row; e.g.
		// firstVisibleItem 3 and visibleItemCount 7 with 10 items means the last item is on
		// screen.
		if (channel == "newspaper" || channel.equals("newspaper")) {
			if (totalItemCount > 1
					&& totalItemCount == firstVisibleItem + visibleItemCount
					&& !isLoadingMore) {// 如果滚动到最后一行
				// Another page is requested only while fewer rows are loaded than hitCount
				// reported.
				if (hitCount > cateList.size()) {
					rlWaitMore.setVisibility(View.VISIBLE);
					isLoadingMore = true;
					currentPage++;
					getUrlData(true);
				}
			}
		}
	}
}
