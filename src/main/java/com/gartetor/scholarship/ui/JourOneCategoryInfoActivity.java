/*
 * Shows one journal, received as a JourCategoryInfo from the category list, as a header with name,
 * ISSN, period and cover above a paged list of articles. The cover comes from a local file keyed
 * by magid, or it is downloaded to that file and then shown. GetCatalogDataThread fetches article
 * pages and posts them to JourOneCategoryInfotHandler, which resets, fills or appends dataList.
 * Scrolling to the end advances currentPage while fewer rows than hitCount are loaded. The header
 * button opens a year view, and tapping an article opens its detail screen.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageManager;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.JourCategoryInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.util.ArrayList;
import java.util.Map;

public class JourOneCategoryInfoActivity extends DefaultActivity implements AbsListView.OnScrollListener, 
														View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lvContent;
	private RelativeLayout rlWaitMore;
	private View footerView;
	private Button btnMore;
	private View pbWait;
	private TextView tvTitle, jcName, jcIssn, jcPublishDate, jcqihao;
	private ImageView jourCover;
	private Button jcButton;
	private RelativeLayout view1;
	
	private JourOneCategoryInfotHandler handler;
	private GestureDetector gestureDetector;
	private GestureRelativeLayout grlContainer;
	
	private String title,magid, coverUrl;
	
	/**
	 * Passed to SearchResultsAdapter.setType to select how its rows are rendered for this list.
	 */
	private int TYPE_JOURNAL_CATEGORY = 8;
	
	private boolean isLoadingMore = false;
	private int currentPage = 1;
	/**
	 * Total article count from the server, written by the loader thread and compared with
	 * dataList.size() for paging.
	 */
	public  int hitCount = 0;
	private SearchResultsAdapter adapter;
	private ArrayList<Map<String, Object>> dataList;
	
	private View headerView;

	private JourCategoryInfo jourCateInfo;
	
	private boolean language_chinese = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_category);

		injectViews();
		init();
		
		// Replaces the placeholder that init created; the category list sends this as a Parcelable
		// extra.
		jourCateInfo = getIntent().getParcelableExtra("jourCateInfo");
		// Falls back to the Chinese endpoints when the extra is absent.
		language_chinese = getIntent().getBooleanExtra("language_chinese", true);
		view2Data(jourCateInfo);
		
		startCatalogData(false);
	}

	private void view2Data(JourCategoryInfo jourCateInfo2) {

		// Reads the field, which onCreate has just set to the same object it passes as the
		// parameter.
		magid = jourCateInfo.getMagid();
		title = jourCateInfo.getMagname();
		tvTitle.setText(title);
		jcName.setText("刊名："+title);
		jcIssn.setText("ISSN："+jourCateInfo.getIssn());
		jcPublishDate.setText("出版周期："+jourCateInfo.getPeriod());
		
		coverUrl= jourCateInfo.getImgLink();
		// With an empty magid no cover is loaded. Otherwise a cached file at the magid-based path
		// is shown immediately; if there is none, the download task saves to that path and its
		// listener reloads the image from disk when the task finishes.
		if(!StringUtil.isEmpty(magid)){
			Bitmap bitmap = ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(magid));
			if(null != bitmap){
				jourCover.setImageBitmap(bitmap);
			}else{
				WebImgDownlaodTask imgTask = new WebImgDownlaodTask(getApplicationContext());
				imgTask.setFromResource(true);
				imgTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){
					@Override
					public void onPostExecute(Object result) {
						jourCover.setImageBitmap(ImageManager.getInstance().getLocalImgByPath(PathUtil.getLocalResourceCoverPath(magid)));
					}
				});
				String coverLocalPath = PathUtil.getLocalResourceCoverPath(magid);
				// The task gets the remote URL first and the local destination path second.
				imgTask.execute(new String[] { coverUrl, coverLocalPath });
			}
		}
	}

	private void init() {
		handler = new JourOneCategoryInfotHandler();
		dataList = new ArrayList<Map<String, Object>>();
		// Keeps the field non-null until onCreate assigns the intent's value.
		jourCateInfo = new JourCategoryInfo();
		adapter = new SearchResultsAdapter(this, dataList, R.layout.search_results_journal_list_item);
		adapter.setType(TYPE_JOURNAL_CATEGORY);
		lvContent.setAdapter(adapter);

		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		jcButton.setOnClickListener(this);

		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(JourOneCategoryInfoActivity.this);
			}
		});
		grlContainer.setGestureDetector(gestureDetector);
	}

	public void injectViews() {
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = findViewById(R.id.pbWait);

		// The header is attached as list row 0, so data row i appears at ListView position i+1,
		// which onItemClick relies on.
		headerView = LayoutInflater.from(this).inflate(R.layout.jour_content_head, null);
		jcName = (TextView) headerView.findViewById(R.id.jcName);
		jcIssn = (TextView) headerView.findViewById(R.id.jcIssn);
		jcPublishDate = (TextView) headerView.findViewById(R.id.jcPublishDate);
		jourCover = (ImageView) headerView.findViewById(R.id.jourCover);
		jcButton = (Button) headerView.findViewById(R.id.jcButton);
		jcqihao = (TextView) headerView.findViewById(R.id.jcqihao);
		view1 = (RelativeLayout) headerView.findViewById(R.id.view1);
		
		lvContent.addHeaderView(headerView);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);

		lvContent.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
	}

	/**
	 * Unlike the category list, no earlier thread is cancelled here; each started thread posts its
	 * result.
	 */
	public void startCatalogData(boolean more) {
		GetCatalogDataThread thread = new GetCatalogDataThread(more);
		thread.start();
	}

	@Override
	public void onClick(View arg0) {
		// Opens the issue view grouped by year, passing the journal id, title and language.
		if (arg0.getId() == R.id.jcButton) {
			// 打开按年份分期的目录界面
			Intent intent = new Intent(JourOneCategoryInfoActivity.this, JourYearActivity.class);
			intent.putExtra("magid", magid);
			intent.putExtra("title", title);
			intent.putExtra("language_chinese", language_chinese);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out_left);
		}
	}

	class GetCatalogDataThread extends Thread {

		private boolean more;

		public GetCatalogDataThread(boolean more) {
			this.more = more;
		}

		@Override
		public void run() {

			if (!more) {
				// A first load clears the list and shows the spinner before the fetch; a "more"
				// load keeps the existing rows.
				handler.obtainMessage(JourOneCategoryInfotHandler.DATA_RESET).sendToTarget();
			}
			String url = null;
			if (language_chinese) {
				// The Chinese endpoint also takes the school id from ScholarshipManager, while the
				// foreign one uses only the journal id and page.
				url = String.format(ScholarshipWebInterfaces.URL_JOURNAL_INFO, magid, currentPage, ScholarshipManager.getInstance().getSchoolId());
			} else {
				url = String.format(ScholarshipWebInterfaces.URL_JOURNAL_INFO_FOREIGN, magid, currentPage);
			}
			ArrayList<Map<String, Object>> temList = new ArrayList<Map<String, Object>>();
			// Fills temList with this page and returns the overall total.
			hitCount = JsonParser.getSearchResultJourList(url, temList);
			if (more) {
				handler.obtainMessage(JourOneCategoryInfotHandler.MORE_DATA_READY, temList).sendToTarget();
			} else {
				handler.obtainMessage(JourOneCategoryInfotHandler.DATA_READY, temList).sendToTarget();
			}
		}
	}

	class JourOneCategoryInfotHandler extends Handler {
		
		public static final int DATA_RESET = 1;
		public static final int DATA_READY = 2;
		public static final int MORE_DATA = 3;
		public static final int MORE_DATA_READY = 4;

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				dataList.clear();
				break;

			case DATA_READY:
				pbWait.setVisibility(View.GONE);

				addData((ArrayList<Map<String, Object>>) msg.obj);
				
				// The year and issue number of the first article label the header section; view1
				// appears only when there is at least one article.
				if (dataList.size() > 0) {
					view1.setVisibility(View.VISIBLE);
					Map<String, Object> map = dataList.get(0);
					SearchResultInfo sri = (SearchResultInfo) map.get("resultInfo");
					jcqihao.setText(sri.getYear()+"."+sri.getQiHao()+"   刊内文章");
				}
				adapter.notifyDataSetChanged();

				if (hitCount == 0) {
					ToastManager.showTextToast(JourOneCategoryInfoActivity.this, R.string.no_resource);
				}
				break;

			// Example: hitCount 30 with 10 loaded moves currentPage to 2 and fetches more; once
			// every row is loaded isLoadingMore stays true, so no further requests follow.
			case MORE_DATA:
				if (dataList.size() < hitCount) {
					currentPage++;
					startCatalogData(true);
				}
				break;

			case MORE_DATA_READY:
				addData((ArrayList<Map<String, Object>>) msg.obj);

				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				break;
			default:
				break;
			}
		}
		
		private void addData(ArrayList<Map<String, Object>> tempList){
			// The worker always sends a freshly built list, so msg.obj is non-null here; an empty
			// page leaves dataList unchanged.
			if (tempList.size() > 0) {
				dataList.addAll(tempList);
				tempList.clear();
			}

			rlWaitMore.setVisibility(View.GONE);

			// Removing the footer once every result is loaded stops the end-of-list spinner and
			// further scroll loads.
			if (hitCount <= dataList.size()) {
				lvContent.removeFooterView(footerView);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the header and footer as well, so more than 2 means at least one
		// article row; with 10 articles the total is 12, and a load starts when the visible range
		// reaches position 12.
		if(totalItemCount > 2){
			if (totalItemCount == firstVisibleItem + visibleItemCount && !isLoadingMore) {
				isLoadingMore = true;
				footerView.setVisibility(View.VISIBLE);
				rlWaitMore.setVisibility(View.VISIBLE);
				lvContent.setFooterDividersEnabled(true);
				handler.obtainMessage(JourOneCategoryInfotHandler.MORE_DATA).sendToTarget();
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		// Position 0 is the header, and position dataList.size()+1 is the footer, which the upper
		// bound excludes. Example: with 10 articles, position 3 maps to dataList index 2.
		if(arg2 != 0)
		{
			if (dataList != null && arg2 <= dataList.size())
			{
				SearchResultInfo searchResultInfo = (SearchResultInfo) dataList.get(arg2-1).get("resultInfo");
				String jsonString = searchResultInfo.getFrom();
				
				Intent intent = new Intent(JourOneCategoryInfoActivity.this, JournalDetailActivity.class);
				intent.putExtra("searchResultInfo", searchResultInfo);
				intent.putExtra("jsonString", jsonString);
				// The detail screen reads the language under its own extra key, which differs from
				// the "language_chinese" key this activity reads.
				intent.putExtra("JournalDetailActivity_lanuage_chinese", language_chinese);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// The closing transition is set right after finish so these animations are used when
		// leaving.
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
}
