/*
 * Shows a paged list of journal categories for the category id passed in the intent, fetching
 * pages on a background thread and applying them on the UI thread through a Handler. onCreate
 * starts the first load with asynGetDataList(false). GetCategoryThread fetches page nowPage,
 * stores the server's total in hitCount and posts a reset message followed by a ready message.
 * Scrolling to the bottom posts DATA_MORE, which advances nowPage and fetches with more=true;
 * DATA_MORE_OK appends the new rows. The footer is removed once the loaded rows reach hitCount,
 * and the language toggle switches the endpoint and reloads from page 1.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JourOneCategoryActivity extends DefaultActivity implements AbsListView.OnScrollListener, View.OnClickListener {
	private View pbWait;
	private ListView lvContent;
	private JourOneCategoryAdapter adapter;
	private List<Map<String, Object>> cateList;
	
	/**
	 * Latest loader thread; starting a new one flags the previous one finished so that its result
	 * is dropped.
	 */
	private GetCategoryThread getDataThread;
	private JourOneCategoryHandler handler;
	private GestureDetector gestureDetector;
	
	private GestureRelativeLayout grlContainer;
	private TextView tvTitle,tvLanguage;
	
	private String title;
	/**
	 * Total result count reported by the server, written on the loader thread and compared with
	 * cateList.size() to decide whether more pages exist.
	 */
	private int hitCount = 0;
	private RelativeLayout rlWaitMore;
	private View footerView;
	private Button btnMore;
	
	/**
	 * 1-based page substituted into the URL; DATA_MORE increments it and changeLanguage resets it
	 * to 1.
	 */
	private int nowPage = 1;
	/**
	 * Keeps onScroll from posting DATA_MORE again while a page is in flight; DATA_MORE_OK and
	 * changeLanguage clear it.
	 */
	private boolean isLoadingMore = false;
	private String cId;
	
	/**
	 * Chooses the URL template and is forwarded to the detail screen.
	 */
	private boolean language_chinese = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);
		injectViews();
		
		handler = new JourOneCategoryHandler();
		cateList = new ArrayList<Map<String, Object>>();
		adapter = new JourOneCategoryAdapter(this, cateList);
		lvContent.setAdapter(adapter);
		lvContent.setOnScrollListener(this);
		lvContent.setOnItemClickListener(new CategoryOnItemClickListener());
		
		tvLanguage.setOnClickListener(this);
		
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
            @Override
            public void onFling2RightDetected() {
                AnimationHelper.finishWithAnimation(JourOneCategoryActivity.this);
            }
        });
		grlContainer.setGestureDetector(gestureDetector);
		
		cId = getIntent().getStringExtra("cId");
		title = getIntent().getStringExtra("title");
		tvTitle.setText(title);
		asynGetDataList(false);
	}
	
	
	/**
	 * Runs from onCreate before setAdapter, because older ListView versions accept footer views
	 * only before an adapter is set.
	 */
	private void injectViews() {
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvLanguage = (TextView) findViewById(R.id.tvLanguage);
		tvLanguage.setVisibility(View.VISIBLE);
		
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = findViewById(R.id.pbWait);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		
		lvContent.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}
	
	/**
	 * The flag only suppresses the old thread's final post: its network call still runs, and its
	 * result is dropped only if the flag is set before its check after the fetch.
	 */
	private void asynGetDataList(boolean more){
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		
		getDataThread = new GetCategoryThread(more);
		getDataThread.start();
	}
	
	class GetCategoryThread extends Thread {
		private boolean finished = false;
		private boolean more = false;
		
		public GetCategoryThread(boolean more) {
			this.more = more;
		}
		
		@Override
		public void run() {
			// Sent before the fetch so the spinner shows and the list empties during loading; the
			// Handler processes messages in order, so the reset always lands before this thread's
			// ready message.
			if (!more) {
				handler.obtainMessage(JourOneCategoryHandler.CATEGORY_DATA_RESET).sendToTarget();
			}
			
			List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			String url = null;
			if (language_chinese) {
				url = String.format(ScholarshipWebInterfaces.URL_JOURNAL_CATE_DETAIL, cId, nowPage);
			} else {
				url = String.format(ScholarshipWebInterfaces.URL_JOURNAL_CATE_DETAIL_FOREIGN, cId, nowPage);
			}
			// Fills tempList with this page's rows and returns the overall total, not the size of
			// the page.
			hitCount = JsonParser.getJourCategoryList(url, tempList);
			
			if (!finished) {
				if (more) {
					handler.obtainMessage(JourOneCategoryHandler.DATA_MORE_OK, tempList).sendToTarget();
				} else {
					handler.obtainMessage(JourOneCategoryHandler.CATEGORY_DATA_READY, tempList).sendToTarget();
				}
			}
		}
		
		public boolean isFinished() {
			return finished;
		}

		public void setFinished(boolean finished) {
			this.finished = finished;
		}
	}

	class JourOneCategoryHandler extends Handler {
		public static final int CATEGORY_DATA_READY = 0;
		public static final int CATEGORY_DATA_RESET = 1;
		public static final int DATA_MORE = 2;
		public static final int DATA_MORE_OK = 3;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CATEGORY_DATA_READY:
				pbWait.setVisibility(View.GONE);
				this.add2CategoryList((List<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				// A total of zero means the query had no results, so a toast is shown over the
				// empty list.
				if (hitCount == 0) {
					ToastManager.showTextToast(JourOneCategoryActivity.this,
							R.string.no_resource);
				}
				break;

			case CATEGORY_DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				cateList.clear();
				adapter.notifyDataSetChanged();
				break;

			// Example: with hitCount 45 and 20 rows loaded, nowPage becomes 2 and the next page is
			// fetched; with all 45 loaded nothing happens and isLoadingMore stays true, so
			// onScroll stops posting.
			case DATA_MORE:
				if (cateList.size() < hitCount) {
					nowPage++;
					asynGetDataList(true);
				}
				break;
				
			case DATA_MORE_OK:
				this.add2CategoryList((List<Map<String, Object>>) msg.obj);
				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				break;

			default:
				break;
			}
		}
		
		/**
		 * Moves the page into the backing list and empties the message's list. Once the loaded
		 * count reaches hitCount, the footer is removed so the bottom of the list no longer shows
		 * a spinner.
		 */
		private void add2CategoryList(List<Map<String, Object>> tempList) {
			if (tempList != null) {
				cateList.addAll(tempList);
				tempList.clear();
			}
			
			rlWaitMore.setVisibility(View.GONE);

			if (hitCount <= cateList.size()) {
				lvContent.removeFooterView(footerView);
			}
		}
	}
	
	class CategoryOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			int size = cateList.size();
			
			// Positions at or past the data size belong to the footer row.
			if (position >= size) {
				return;
			}
			
			// Each row map holds its JourCategoryInfo under "categoryInfo"; the detail activity
			// reads it back with getParcelableExtra.
			JourCategoryInfo jourCateInfo = (JourCategoryInfo) cateList.get(position).get("categoryInfo");
			
			Intent intent = new Intent(JourOneCategoryActivity.this, JourOneCategoryInfoActivity.class);
			intent.putExtra("jourCateInfo", jourCateInfo);
			intent.putExtra("language_chinese", language_chinese);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer, so more than 1 means at least one data row. Example:
		// 20 rows plus the footer give 21; when firstVisibleItem 13 plus visibleItemCount 8 equals
		// 21, the last row is visible and the next page is requested.
		if (totalItemCount > 1) {
			if (totalItemCount == firstVisibleItem + visibleItemCount && !isLoadingMore) {
				isLoadingMore = true;
				footerView.setVisibility(View.VISIBLE);
				rlWaitMore.setVisibility(View.VISIBLE);
				lvContent.setFooterDividersEnabled(true);
				handler.obtainMessage(JourOneCategoryHandler.DATA_MORE).sendToTarget();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onBackPressed() {
		// The transition is overridden right after finish so the closing animation uses these
		// resources.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvLanguage) {
			if (language_chinese) {
				changeLanguage();
			} else {
				changeLanguage();
			}
		}
	}
	
	/**
	 * Flips the language, relabels the toggle, resets paging and reloads page 1; the reset message
	 * then clears the old rows.
	 */
	private void changeLanguage() {
		language_chinese = !language_chinese;
		if (language_chinese) {
			tvLanguage.setText("语言/中文");
		} else {
			tvLanguage.setText("语言/外文");
		}
		nowPage = 1;
		isLoadingMore = false;
		
		if (rlWaitMore.getVisibility() == View.VISIBLE) {
			rlWaitMore.setVisibility(View.GONE);
		}
		asynGetDataList(false);
	}
}
