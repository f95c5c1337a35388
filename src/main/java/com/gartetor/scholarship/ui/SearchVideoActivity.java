/*
 * Shows a paged list of video series, found either by category id or by keyword, and opens the
 * player when a row is tapped. onCreate builds the list with its headers, footer and adapter, then
 * calls startsearch. startsearch sets the base URL and starts two background threads:
 * GetDataThread fetches one page of rows and getVideoSearchCount fetches the hit count. Both
 * threads report only by posting to VideoSearchHandler, created on the main thread, which is where
 * dataList, the adapter and the views change. Reaching the list bottom posts VIDEO_MORE, which
 * loads the next page while fewer rows than hitcount are loaded.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.video.database.SearchData;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.parser.XmlParserFactory;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchVideoActivity extends DefaultActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, GestureDetector.OnGestureListener {

	/**
	 * Logging tag used by getVideoTotalNum and getVideoInfo.
	 */
	private String TAG = SearchVideoActivity.class.getSimpleName();

	protected RelativeLayout rlSearch;
	protected RelativeLayout rlFilter;
	protected RelativeLayout rlCount;
	protected TextView tvCount;
	/**
	 * Most recent page-fetch thread; replaced on every asynGetDataList call.
	 */
	protected GetDataThread getDataThread;

	protected static final int ACTIVITY_PATH_REQUEST = 1026561;
	protected String VIDEO_SEARCH_URL = ScholarshipWebInterfaces.URL_SEARCH_VIDEO;

	private VideoSearchHandler handler;
	private GestureDetector gestureDetector;

	/**
	 * Rows shown by the adapter, which holds this same list; each map carries one VideoSeriesInfo
	 * under the key "videoInfo".
	 */
	private List<Map<String, Object>> dataList;
	/**
	 * Base query URL without paging; GetDataThread appends "&page=N" and getVideoSearchCount
	 * appends "&getcount=1".
	 */
	private String searchPath;
	private String kws;
	private String cId;

	protected String searchHistoryUrl;

	private int SEARCH_REQUEST_CODE = 1;
	private View headerView;
	private View footerView;
	private View countView;
	private ListView lvContent;
	private View pbWait;

	private RelativeLayout rlWaitMore;
	private Button btnMore;
	/**
	 * Lets onScroll post only one VIDEO_MORE per arrival at the bottom; cleared on VIDEO_MORE_OK
	 * or when no pages remain.
	 */
	private boolean isLoadingMore = false;
	/**
	 * One-based page number, incremented by VIDEO_MORE before the next page is fetched.
	 */
	private int currentPage = 1;
	protected int total = 0;	//total search count
	/**
	 * Set only from a positive count result; compared with dataList.size() to decide whether more
	 * pages remain.
	 */
	private int hitcount = 0;
	protected boolean isBackToResource = true;
	
	private VideoSearchResultAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_book_list);

		// Views must exist before the adapter and listeners are attached below.
		injecteViews();

		Intent intent = getIntent();
		kws = intent.getStringExtra("keywords");
		cId = intent.getStringExtra("cId");
		isBackToResource = intent.getBooleanExtra("isBackToResource", true);
		// dispatchTouchEvent feeds every touch to this detector so onFling can close the screen.
		gestureDetector = new GestureDetector(this);

		dataList = new ArrayList<Map<String, Object>>();
		handler = new VideoSearchHandler();

		adapter = new VideoSearchResultAdapter(this, dataList);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new VideoInfoOnItemClickListener());
		lvContent.setOnScrollListener(this);
		rlSearch.setOnClickListener(this);

		// Runs last because it needs kws, cId, the handler and the adapter already set.
		startsearch();
	}

	private void injecteViews() {
		lvContent = (ListView) findViewById(R.id.lvContent);
		pbWait = findViewById(R.id.pbWait);

		// Footer with the more button and loading row, both hidden at first; add2DataList removes
		// it once all hits are loaded.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore);
		btnMore = (Button) footerView.findViewById(R.id.btnMore);
		lvContent.addFooterView(footerView);
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
		lvContent.setFooterDividersEnabled(false);

		// Two headers are added, search bar then hit count, so list positions 0 and 1 are headers
		// and data rows start at position 2.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.search_results_top_header_view, null);
		rlSearch = (RelativeLayout) headerView.findViewById(R.id.rlSearch);
		rlFilter = (RelativeLayout) headerView.findViewById(R.id.rlFilter);
		rlFilter.setVisibility(View.GONE);
		lvContent.addHeaderView(headerView);

		countView = LayoutInflater.from(this).inflate(
				R.layout.search_results_hitcount_header_view, null);
		rlCount = (RelativeLayout) countView.findViewById(R.id.rlCount);
		tvCount = (TextView) countView.findViewById(R.id.tvCount);
		// Stays hidden until VIDEO_DATA_COUNT arrives.
		rlCount.setVisibility(View.GONE);
		lvContent.addHeaderView(countView);
		lvContent.setHeaderDividersEnabled(false);
	}

	public void startsearch() {
		Intent intent = this.getIntent();
		if (intent != null) {
			// A non-empty cId wins: its category URL is used and kws is ignored; only when cId is
			// null or empty is kws formatted into the search URL.
			if (cId != null && !cId.equals("")) {
				searchPath = String.format(
						ScholarshipWebInterfaces.URL_VIDEO_CATE_DETAIL, cId);
			} else {
				searchPath = String.format(VIDEO_SEARCH_URL, kws);
			}
			// false marks a fresh search, so the thread first posts DATA_RESET to clear old rows.
			asynGetDataList(false);
        	getVideoSearchCount(searchPath);
		}
	}

	/**
	 * Fetches the count off the main thread; -1 posts nothing, 0 posts VIDEO_ERROR, and a positive
	 * value is stored in hitcount and posted as VIDEO_DATA_COUNT. Exceptions are dropped, leaving
	 * the count row hidden.
	 */
	public void getVideoSearchCount(final String url) {
		Thread thread = new Thread() {
			public void run() {
				try {
					SearchData data = new SearchData();
					String countUrl = url + "&getcount=1";
					XmlParserFactory xmlParser = data.instanceXmlParserFactory(countUrl);
					System.out.println(countUrl);
					total = xmlParser.getResultCountPull();
					if (total != -1) {
						if(total == 0) {
							handler.obtainMessage(VideoSearchHandler.VIDEO_ERROR).sendToTarget();
						} else {
							hitcount = total;
							handler.obtainMessage(VideoSearchHandler.VIDEO_DATA_COUNT, total).sendToTarget();
						}
					}
				} catch (Exception e) {
				}
			}
		};
		thread.start();
	}

	/**
	 * 获取分类结果总数
	 */
	public int getVideoTotalNum(String url) {
		// Runs on the caller's thread; a non-zero response code is only logged, with a different
		// message per code, and the count is still parsed.
		String countUrl = url + "&getcount=1";
		XmlParserFactory xmlParser = new XmlParserFactory();
		xmlParser.getRequestFile(countUrl);
		int ires = xmlParser.getResponse();
		if (ires != 0) {
			if (ires == -1) {
				Log.d(TAG, "初始化失败！" + "- get-DataCountOfServer");
			} else if (ires == 1) {
				Log.d(TAG, "下载失败！" + "- get-DataCountOfServer");
			} else if (ires == 2) {
				Log.d(TAG, "数据长度为0" + " - get-DataCountOfServer");
			} else {
				Log.d(TAG, "解析失败！" + "- get-DataCountOfServer");
			}
		}
		int total = xmlParser.getResultCountPull();
		return total;
	}

	/**
	 * 将新获取的数据加入到已有的数据中
	 * 
	 * @param tempList
	 */
	private void add2DataList(List<Map<String, Object>> tempList) {
		// tempList is emptied after copying, which is why the handler calls downloadCover before
		// this.
		if (tempList != null) {
			dataList.addAll(tempList);
			tempList.clear();
		}
		rlWaitMore.setVisibility(View.GONE);
		// Once loaded rows reach hitcount the footer goes, ending paging; e.g. hitcount 25 and 25
		// rows loaded removes it.
		if (hitcount <= dataList.size()) {
			lvContent.removeFooterView(footerView);
		}
	}

	/**
	 * 获取视频信息
	 * 
	 * @param url
	 * @return VideoSeriesInfo == 视频信息
	 */
	private ArrayList<VideoSeriesInfo> getVideoInfo(String url) {
		try {
			Log.d(TAG, "get-CategoryName");
			XmlParserFactory xmlParserTop = new XmlParserFactory();
			xmlParserTop.getRequestFile(url);
			int ires = xmlParserTop.getResponse();
			// Any non-zero response code returns null, which GetDataThread treats as no results.
			if (ires != 0) {
				if (ires == -1) {
					Log.d(TAG, "初始化失败！" + "-get-CategoryName" + url);
				} else if (ires == 1) {
					Log.d(TAG, "下载失败！" + "-get-CategoryName" + url);
				} else if (ires == 2) {
					Log.d(TAG, "数据长度为0" + "-get-CategoryName" + url);
				} else {
					Log.d(TAG, "解析失败！" + "-get-CategoryName" + url);
				}
				return null;
			}
			ArrayList<VideoSeriesInfo> listCateName = xmlParserTop
					.parseCategoryVideoXML();

			// A null parse result, like an exception, falls through to return null.
			if (listCateName != null) {
				int ilen = listCateName.size();
				Log.d(TAG, "get-CategoryName serListCate length is:" + ilen);
				return listCateName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void asynGetDataList(boolean more) {
		getDataThread = new GetDataThread(more);
		getDataThread.start();
	}

	class GetDataThread extends Thread {
		private boolean more = false;

		public GetDataThread(boolean more) {
			this.more = more;
		}

		public void run() {
			// Posted before the fetch, so the handler clears old rows before VIDEO_READEY appends
			// the new ones, since one handler handles its messages in order.
			if (!more) {
				handler.obtainMessage(VideoSearchHandler.DATA_RESET)
						.sendToTarget();
			}
			ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			ArrayList<VideoSeriesInfo> list = new ArrayList<VideoSeriesInfo>();

			// For example currentPage 3 requests searchPath + "&page=3".
			String url = searchPath + "&page=" + currentPage;
			list = getVideoInfo(url);
			Log.i("wzw", searchPath);
			if (list != null && list.size() > 0) {
				// Wraps each VideoSeriesInfo under "videoInfo", the key read by the adapter and
				// the click listener.
				for (int i = 0; i < list.size(); i++) {
					VideoSeriesInfo videoInfo = null;
					videoInfo = new VideoSeriesInfo();
					Map<String, Object> item = new HashMap<String, Object>();
					videoInfo = list.get(i);
					item.put("videoInfo", videoInfo);
					tempList.add(item);
				}
				// A paging fetch reports VIDEO_MORE_OK, which clears isLoadingMore; a fresh one
				// reports VIDEO_READEY, which hides the first spinner.
				if (more) {
					handler.obtainMessage(VideoSearchHandler.VIDEO_MORE_OK,
							tempList).sendToTarget();
				} else {
					handler.obtainMessage(VideoSearchHandler.VIDEO_READEY,
							tempList).sendToTarget();
				}
			} else {
				// An empty or failed page is reported as VIDEO_ERROR.
				handler.obtainMessage(VideoSearchHandler.VIDEO_ERROR)
						.sendToTarget();
			}
		}
	}

	/**
	 * 下载本地尚不存在的封面
	 * 
	 * @param list
	 */
	private void downloadCover(List<Map<String, Object>> list) {
		// Starts a download only when no local cover exists at the series' cover path; each
		// finished task refreshes the adapter so the row re-reads the cached cover.
		if (list != null) {
			ImageCache imageCache = ImageCache.getInstance();
			for (Map<String, Object> map : list) {
				final VideoSeriesInfo videoSeriesInfo = (VideoSeriesInfo) map
						.get("videoInfo");
				// 本地没有此封面时才下载
				if (imageCache.getLocalImgByPath(PathUtil
						.getLocalResourceCoverPath(videoSeriesInfo.getSerid())) == null) {
					WebImgDownlaodTask task = new WebImgDownlaodTask(
							getApplicationContext());
					task.setFromResource(true);
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						@Override
						public void onPostExecute(Object obj) {
							adapter.notifyDataSetChanged();
						}
					});
					String path = PathUtil
							.getLocalResourceCoverPath(videoSeriesInfo
									.getSerid());
					task.execute(new String[] { videoSeriesInfo.getCover(), path });
				}
			}
		}
	}

	/**
	 * 列表单击事件处理
	 */
	class VideoInfoOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions 0 and 1 are the two headers, so a row's index is position - 2; position 2
			// opens dataList.get(0).
			if (position <= dataList.size() + 1 && position != 0
					&& position != 1) {
				Map<String, Object> map = dataList.get(position - 2);
				VideoSeriesInfo videoinfo = (VideoSeriesInfo) map.get("videoInfo");

				Intent intent = new Intent(SearchVideoActivity.this,
						SsvideoPlayerActivity.class);
				Bundle bundle = new Bundle();
				// The player gets the series plus the fixed values videoType 1 and moduleId 4.
				bundle.putSerializable("SeriesInfo", videoinfo);
				bundle.putInt("videoType", 1);
				bundle.putInt("moduleId", 4);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Message codes: VIDEO_MORE comes from the UI, the rest from the background threads.
	 */
	class VideoSearchHandler extends Handler {

		public static final int VIDEO_READEY = 0;
		public static final int VIDEO_ERROR = 4;
		public static final int VIDEO_MORE = 2;
		public static final int VIDEO_MORE_OK = 3;
		public static final int VIDEO_DATA_COUNT = 5;
		public static final int DATA_RESET = 7;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_DATA_COUNT:
				// The text uses the hitcount field, not msg.obj.
				tvCount.setText(String.format(getResources().getString(
						R.string.search_result_count), hitcount));
				rlCount.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
				if (hitcount == 0) {
					ToastManager.showTextToast(SearchVideoActivity.this,
							R.string.no_search_result_try_other_keyword);
				}
				break;
			case VIDEO_READEY:
				pbWait.setVisibility(View.GONE);
				List<Map<String, Object>> tempList = (List<Map<String, Object>>) msg.obj;
				// Covers must be queued before add2DataList empties tempList.
				downloadCover(tempList);
				add2DataList(tempList);
				adapter.notifyDataSetChanged();
				break;
			case VIDEO_MORE:
				// Fetches the next page only while fewer rows than hitcount are loaded; otherwise
				// resets the flag and hides the loading row.
				if (hitcount > dataList.size()){
					currentPage++;
	                asynGetDataList(true);
				} else {
					isLoadingMore = false;
					rlWaitMore.setVisibility(View.GONE);
				}
				break;
			case VIDEO_MORE_OK:
				tempList = (List<Map<String, Object>>) msg.obj;
				downloadCover(tempList);
				add2DataList(tempList);
				adapter.notifyDataSetChanged();
				isLoadingMore = false;
				break;
			// Sent for both a zero count and an empty page; hides footer and spinner, and with
			// hitcount 0 also shows a zero count and a toast.
			case VIDEO_ERROR:
				footerView.setVisibility(View.GONE);
                pbWait.setVisibility(View.GONE);
                if(hitcount == 0) {
                	tvCount.setText(String.format(getResources().getString(
    						R.string.search_result_count), hitcount));
                	ToastManager.showTextToast(SearchVideoActivity.this, R.string.no_search_result_try_other_keyword);
                }
				break;
			case DATA_RESET:
				// Clears rows from any earlier query before a fresh first page arrives.
				dataList.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnMore) {
			handler.obtainMessage(VideoSearchHandler.VIDEO_MORE).sendToTarget();
		} else if (id == R.id.rlSearch) {
			Intent intent = new Intent(SearchVideoActivity.this,
					SearchChannelActivity.class);
			intent.putExtra("channel", getIntent().getIntExtra("channel",
					AbstractSearchChannelActivity.CHANNEL_VIDEO));
			startActivityForResult(intent, SEARCH_REQUEST_CODE);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The opened search screen can close this one too by returning isFinish true.
		if (requestCode == SEARCH_REQUEST_CODE && data != null) {
			boolean isFinish = data.getBooleanExtra("isFinish", false);
			if (isFinish) {
				finish();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With two headers and the footer the list has 3 items, so more than 3 means at least one
		// row; loading starts when the last item is visible.
		if (totalItemCount > 3
				&& (totalItemCount == firstVisibleItem + visibleItemCount)) {
			// onScroll keeps firing at the bottom, so the flag stops duplicate VIDEO_MORE posts.
			if (!isLoadingMore) {
				isLoadingMore = true;
				rlWaitMore.setVisibility(View.VISIBLE);
				handler.obtainMessage(VideoSearchHandler.VIDEO_MORE)
						.sendToTarget();
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes the touch when the detector handles it; onFling is the only callback here that
		// returns true.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// True when the rightward distance beats the vertical distance; e.g. dx 120, dy 40,
		// velocityX 300 closes the screen, while dx 30 fails the 50 check.
		boolean angle = (e2.getX() - e1.getX()) > Math.abs(e2.getY()
				- e1.getY());
		if ((e2.getX() - e1.getX()) > 50 && Math.abs(velocityX) > 50 && angle) {
			finish();
			overridePendingTransition(R.anim.scale_in_left,
					R.anim.slide_out_right);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatWrapper gets paired pause and resume calls with this activity.
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(this);
	}
}
