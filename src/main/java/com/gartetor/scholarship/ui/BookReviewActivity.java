/*
 * Shows the reviews of one book, named by the "dxid" intent extra, in a paged list, and lets the
 * user post a new review. A header row holds the review form, and two footer rows hold the
 * load-more spinner and the no-reviews message. A GetDataThread fetches one page of commentUrl in
 * the background and posts the result to BookReviewHandler, which changes contentList and the
 * views on the UI thread. Scrolling to the last row posts DATA_MORE, which fetches the next page
 * while the reported total is larger than the loaded count. A successful post clears the form and
 * reloads from page one, and a right fling closes the screen.
 */
package com.gartetor.scholarship.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.BookReview;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookReviewActivity extends DefaultActivity implements TextWatcher, AbsListView.OnScrollListener, View.OnClickListener{
	private String BOOK_REVIEW_URL = "http://mc.m.bookreview.example/api/note/comment/getComments.jspx?dxid=";
	private String URL_TIPE = "&pageSize=20&pageNum=";
	/**
	 * The %s takes dxid and the %d takes the 1-based currentPage, and each page holds 20 reviews.
	 */
	private String commentUrl = "http://mc.m.bookreview.example/api/note/comment/getSchoolComments.jspx?dxid=%s&pageNum=%d&pageSize=20";
	private ListView lvContent;
	private View headerView;
	private View footerView;
	private EditText etReview;
	private EditText etReviewTitle;
	private Button btnReview;
	private InputMethodManager imm;
	private TextView tvLimit;
	private RelativeLayout rlSending;
	private Button btnMore;
	private GestureDetector gestureDetector;
	private RelativeLayout rlWaitMore;
	private View pbLoading;
	private View noInforView;
	private TextView tvNoInfor;
	private CheckBox cbShare;
	private List<BookReview> contentList;
	private BookReviewHandler handler;
	private BookReviewAdapter adapter;
	private GetDataThread getDataThread;
	/**
	 * The review length limit shown in tvLimit; editableNum holds the characters left and is
	 * recomputed after each edit.
	 */
	private int maxNum = 500;
	private int currentPage = 1;
	private int editableNum = maxNum;
	/**
	 * Lets onScroll post only one DATA_MORE at a time; DATA_MORE_OK clears it, and it stays set
	 * once no pages remain, so later scrolls post nothing.
	 */
	protected boolean isLoadingMore = false;
	private String dxid;
	private String bookName;
	private String userName;
	/**
	 * Set by the submit thread before it posts ADD_BOOK_REVIEW; 1 means success and 0 means
	 * failure.
	 */
	private int result;
	/**
	 * Blocks a second submission until the handler has handled a result of 1 or 0.
	 */
	private boolean isReviewing = false;	// 说明是否正在评论时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_review);
		initView();
		setGestureListener();
		contentList = new ArrayList<BookReview>();
		handler = new BookReviewHandler();
		adapter = new BookReviewAdapter(this, contentList);
		lvContent.setAdapter(adapter);
		
		dxid = getIntent().getStringExtra("dxid");
		bookName = getIntent().getStringExtra("bookName");
		if(commentUrl != null && !commentUrl.equals("")) {
			// false means a fresh load, so the thread first posts DATA_RESET, which empties the
			// list before page one arrives.
			asynGetData(false);
		}
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		ScholarshipManager scholarshipManager = ScholarshipManager.getInstance();
		userName = scholarshipManager.getUsername(); 
		
		etReview.addTextChangedListener(this);
		lvContent.setOnScrollListener(this);
		btnReview.setOnClickListener(this);
	}

	private void initView() {
		lvContent = (ListView) findViewById(R.id.lvReview);
		rlSending = (RelativeLayout) findViewById(R.id.rlSending);
		pbLoading = findViewById(R.id.pbLoading);
		pbLoading.setVisibility(View.VISIBLE);
		// The review form is a list header, so it scrolls together with the reviews.
		headerView = LayoutInflater.from(this).inflate(R.layout.book_review_list_item_header_view, null);
		etReviewTitle = (EditText) headerView.findViewById(R.id.etReviewTitle);
		etReview = (EditText) headerView.findViewById(R.id.etBookReview);
		tvLimit = (TextView) headerView.findViewById(R.id.tvReviewLimit);
		tvLimit.setText(String.format(getResources().getString(R.string.book_review_num_limit), maxNum));
		cbShare = (CheckBox) headerView.findViewById(R.id.cbShareTo);
		btnReview = (Button) headerView.findViewById(R.id.ibtnReview);
		lvContent.addHeaderView(headerView);
		
		// The load-more footer; addData removes it once every review has been loaded.
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvContent.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		lvContent.setFooterDividersEnabled(false);
		rlWaitMore.setVisibility(View.GONE);
		
		// A second footer whose message becomes visible only when the first load reports zero
		// reviews.
		noInforView = LayoutInflater.from(this).inflate(R.layout.book_review_no_infor, null);
		tvNoInfor = (TextView) noInforView.findViewById(R.id.tvNoInfor);
		tvNoInfor.setVisibility(View.GONE);
		lvContent.addFooterView(noInforView);
	}
	
	private void setGestureListener() {
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(BookReviewActivity.this);
			}
		});
	}

	/**
	 * Marking the old thread finished does not stop its network call; it only makes the thread
	 * drop its page afterwards, so a stale page is never added.
	 */
	protected void asynGetData(boolean more) {
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(more);
		getDataThread.start();
	}

	class GetDataThread extends Thread {
		private boolean more = false;
		private boolean finished = false;
		
		public GetDataThread(boolean more){
			this.more = more;
		}

		@Override
		public void run() {
			if(!more){
				handler.obtainMessage(BookReviewHandler.DATA_RESET).sendToTarget();
			}
			List<BookReview> tempList = new ArrayList<BookReview>();
			// The default locale is used for formatting, and the resulting URL is then encoded by
			// NetUtil.
			String url = String.format(Locale.getDefault(), commentUrl, dxid, currentPage);
			url = NetUtil.encodeUrl(url);
			// JsonParser fills tempList with this page and returns the total number of reviews.
			// The handler compares that total with contentList.size() to decide whether more pages
			// exist.
			count = JsonParser.getBookReview(url, tempList);
			
			// This check runs after the blocking fetch, so a thread replaced in the meantime
			// discards its result.
			if (isFinished()) {
				return;
			}
			
			if (more) {
				handler.obtainMessage(BookReviewHandler.DATA_MORE_OK, tempList).sendToTarget();
			} else {
				handler.obtainMessage(BookReviewHandler.DATA_READY, tempList).sendToTarget();
			}
			
		}

		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}
	
	/**
	 * Created in onCreate on the UI thread, so every message runs on the main looper, and all
	 * changes to contentList and the views happen here.
	 */
	class BookReviewHandler extends Handler {
		private static final int DATA_RESET = 0;
		private static final int DATA_READY = DATA_RESET + 1;
		private static final int DATA_MORE = DATA_READY + 1;
		private static final int DATA_MORE_OK = DATA_MORE + 1;
		private static final int ADD_BOOK_REVIEW = DATA_MORE_OK + 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESET:
				contentList.clear();
				adapter.notifyDataSetChanged();
				break;
			case DATA_READY:
				rlWaitMore.setVisibility(View.GONE);
				addData((List<BookReview>) msg.obj);
				adapter.notifyDataSetChanged();
				// count is the total from the latest fetch, so the message shows only when the
				// server reports no reviews at all.
				if(count == 0){
					tvNoInfor.setVisibility(View.VISIBLE);
				}
				pbLoading.setVisibility(View.GONE);
				break;
			case DATA_MORE:
				// With count 45 and 20 loaded, page 2 is requested; after page 2, page 3 is
				// requested; once 45 are loaded, 45 > 45 fails and loading stops.
				if (count > contentList.size()) {
					rlWaitMore.setVisibility(View.VISIBLE);
					currentPage++;
					
					asynGetData(true);
				}
				break;
			case DATA_MORE_OK:
				rlWaitMore.setVisibility(View.GONE);
				addData((List<BookReview>) msg.obj);
				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				break;
			case ADD_BOOK_REVIEW:
				if(result == 1){
					ToastManager.showTextToast(BookReviewActivity.this, "评论成功");
					isReviewing = false;
					etReviewTitle.setText("");
					etReview.setText("");
					if (imm.isActive()) { //隐藏输入法
						imm.hideSoftInputFromWindow(etReview.getWindowToken(), 0);
					}
					if(tvNoInfor.getVisibility() != View.GONE){
						tvNoInfor.setVisibility(View.GONE);
					}
					// Restarting at page one, with DATA_RESET clearing the old rows, makes the new
					// review appear in the server's order.
					currentPage = 1;
					asynGetData(false);
				} else if(result == 0){
					ToastManager.showTextToast(BookReviewActivity.this, "评论失败");
					isReviewing = false;
				}
				break;
			}
		}

		/**
		 * The page's items move into contentList and the page list is emptied. Once the loaded
		 * count reaches the total, the load-more footer is removed.
		 */
		private void addData(List<BookReview> tempList) {
			if (tempList != null) {
				contentList.addAll(tempList);
				tempList.clear();
			}

			if (contentList.size() >= count) {
				lvContent.removeFooterView(footerView);
			}
		}
	}
	
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(editableNum == 0){
			CharSequence tempStr = s.subSequence(0, start);
		} else if(count > editableNum){
			CharSequence tempStr = s.subSequence(0, start + editableNum);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, 120 typed characters leave 500 - 120 = 380, and tvLimit shows that number.
		editableNum = maxNum - s.length();
		tvLimit.setText(String.format(getResources().getString(R.string.book_review_num_limit), editableNum));
	}

	/**
	 * The total number of reviews. It is written by the fetch thread and read by the handler on
	 * the UI thread.
	 */
	private int count;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// totalItemCount also counts the header and footer rows. The condition is true when the
		// last row, usually a footer, is on screen.
		if (totalItemCount > 2 && (totalItemCount == firstVisibleItem + visibleItemCount)) {
			if (!isLoadingMore) {
				isLoadingMore = true;
				rlWaitMore.setVisibility(View.VISIBLE);
				// Only the handler decides whether another page exists and advances currentPage.
				handler.obtainMessage(BookReviewHandler.DATA_MORE).sendToTarget();
				
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ibtnReview:
			String reviewTitle = etReviewTitle.getText().toString().trim();
			// The content is trimmed only for the empty check; the untrimmed text is what gets
			// sent.
			String reviewContent= etReview.getText().toString();
			String review = reviewContent.trim();
			if (StringUtil.isEmpty(reviewTitle)) {
				ToastManager.showTextToast(this, "评论标题不能为空！");
				break;
			} 
			if(review == null || review.equals("")){
				ToastManager.showTextToast(this, "评论内容不能为空！");
				break;
			} else {
				// A post needs a dxid, and isReviewing keeps two posts from running at once.
				if(dxid != null && !dxid.equals("") && (!isReviewing)){
					try {
						// The arguments fill the format in order: dxid, title, book name, then
						// content.
						String urlStr = String.format(ScholarshipWebInterfaces.BOOK_REVIEW_URL, dxid, reviewTitle, bookName, reviewContent);
						final String url = NetUtil.encodeUrl(urlStr);
						final String msg = null; 
						isReviewing = true;
						new Thread(){
							public void run() {
								// result is written before the message is sent, so the handler
								// reads the outcome of this call.
								result = JsonParser.addBookReviewResult(url, msg);
								handler.obtainMessage(BookReviewHandler.ADD_BOOK_REVIEW, msg).sendToTarget();
							};
						}.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				} else if (!isReviewing) {
					result = 0;
					handler.obtainMessage(BookReviewHandler.ADD_BOOK_REVIEW).sendToTarget();
				}
			}
			
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Replaces the default exit transition with a scale-in and a slide-out to the right.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every touch first; a touch it consumes, such as the right
		// fling, is not passed on to the views.
		if(gestureDetector.onTouchEvent(ev)){
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
