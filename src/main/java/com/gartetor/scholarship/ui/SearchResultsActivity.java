/*
 * Shows paged search results in a ListView that has two header rows (a title bar with search and
 * filter entries, and a hit-count row) and a footer that shows while the next page loads. Each
 * fetch runs on a GetDataThread that calls the overridable getDataList and posts the resulting
 * list to SearchResultsHandler. The handler appends the rows to contentList, refreshes the count
 * text and footer, and compares hitCount with the list size to decide whether more pages exist.
 * Scrolling to the bottom sends DATA_MORE, which moves currentPage forward and fetches again. The
 * filter popup holds three MySpinners and a second-search box, and choosing a sort order or a
 * second search resets paging and refetches. Subclasses fill in the empty hooks: adapters, data
 * loading, hitCount and item clicks.
 */
package com.gartetor.scholarship.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.util.StringUtil;
import com.gartetor.document.SearchResultInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipConfig;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.DocumentTransferInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.MySpinner;
import com.gartetor.scholarship.widget.SimpleListPopupWindow;
import com.gartetor.scholarship.widget.SimplePopListAdapter;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.util.L;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.GestureRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchResultsActivity extends DefaultActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        View.OnTouchListener, TextView.OnEditorActionListener, MySpinner.OnShowPopupWindowListener{
	/**
	 * Runs on the main thread, where it is created in onCreate; worker threads post messages here
	 * so that every list and view change happens on the UI thread.
	 */
	protected SearchResultsHandler handler;
	protected ListView lvContent;  // 内容listview
	protected LinearLayout llFilterView;
	
	protected RelativeLayout rlSearch; // 搜索入口
	protected RelativeLayout rlFilter;
	protected View vFilterField;
	protected MySpinner spAllField;  // 全部字段
	protected View vFilterSort;
	protected MySpinner spRelation;  // 排序
	protected View vFilterLanguage;
	protected MySpinner spLanguage;  // 语言
	protected LinearLayout llSecondSearch;  // 第二检索
	protected EditText etSecondSearch;
	protected View pbWait;   // progressbar
	
	protected PopupWindow sortPopupWindow;  // popupwindow容器
	private View filterView;  
	/** 便于查找的容器 **/
	protected final Map<Integer, BaseAdapter> spinnerAdapterContainer = new HashMap<Integer, BaseAdapter>();
	
	
	private View headerView;
	private RelativeLayout rlWaitMore;
	private Button btnMore;
	private View countView;
	protected RelativeLayout rlCount;
	protected TextView tvCount;
	private View footerView;
	protected GetDataThread getDataThread;
	
	protected InputMethodManager imm;
	
	protected TextView tvTitle;
	protected String searchPath;
	protected String keyword_UTF;
	protected String secondKeyword;
	protected boolean isDownCover;
	protected SearchResultsAdapter adapter;
	/** 封面缓存域**/
	private ImageCache imageCache;
	protected ArrayList<Map<String, Object>> contentList;
	/**
	 * Request code for SearchChannelActivity; onActivityResult checks it before reading the
	 * "isFinish" extra.
	 */
	protected int SEARCH_REQUEST_CODE = 1;
	public static final int REQUEST_CODE_ONLINE_PDF = 2;
	public static final int REQUEST_CODE_LOAD_JOUR = 3;
	
	protected int TYPE_CHAPTER = 0;
	protected int TYPE_BOOK = 1;
	protected int TYPE_JOURNAL = 2;
	protected int TYPE_NEWSPAPER = 3;
	protected int TYPE_THESIS = 5;
	protected int TYPE_IMAGE = 6;
	protected int TYPE_WEB = 7;
	
	// 检索条件相关
	protected int SORT_RELATIN = 0;  // 相关度
	protected int SORT_TIME = 1;  // 年份
	protected int SORT_SECOND_SEARCH = 2;  // 第二检索
	protected int SORT_ALL_FIELD = 3;  // 所有字段
	protected int SORT_LANGUAGE = 4;  // 语言
	/**
	 * Changed by onSortRelation, onSortTime and onSecondSearch just before each refetch, so a
	 * getDataList override can read it to pick the query.
	 */
	protected int sortType = SORT_RELATIN;  // 根据相关度排序
	
	private String DEFAULT_SECOND_SEARCH_FIELD = "#,1";  // 第二检索字段
	private int popupUsedHeight = 170;
	private GestureRelativeLayout grlContainer; 
	private GestureDetector gestureDetector; // 手势识别器
	
	/**
	 * This class never sets it above zero. The handler compares it with contentList.size() to show
	 * the count and to decide whether another page can load.
	 */
	protected int hitCount = 0; // 命中次数记录
	
	/**
	 * Starts at 1, goes up by one on each DATA_MORE that has data left, returns to 1 in
	 * defaultSetting, and goes back one when a more-load ends with zero hits and no network.
	 */
	protected int currentPage = 1; // 当前页数
	
	protected ImageView ivTransBlack;  // 遮罩层
	
	protected boolean isBackToResource = true;
	
	/**
	 * Also blocks further loads once everything is shown: setIsLoadingMore leaves it true when no
	 * page remains, and onScroll then sends no new request.
	 */
	protected boolean isLoadingMore = false;  //  是否正在加载更多数据
	
	// 信息提示框
	protected ProgressDialog progressDlg;
	/** 检索选择框 **/
	protected SimpleListPopupWindow selectorPopupWindow;
	
	// 记录上次Spinner选择的位置
	protected int lastSpAllFieldPostion = 0;
	protected int lastSpRelation = 0;
	protected int lastSpLanguage = 0;
	/**
	 * Raw ListView position of the last tapped row, counting the two header rows; getPosition
	 * turns it into a contentList index.
	 */
	private int position;
	
	/**
	 * Read from the launching intent and passed unchanged to SearchChannelActivity when the search
	 * entry is tapped.
	 */
	private int channel;  // Tab
	
	protected final int LANGUAGECHINESE = 0;
	protected final int LANGUAGEFOREIGN = 1;
	
	protected final int RELATION = 0;
	protected final int TIME = 1;
	
	protected final int ALLFIELD = 0;
	
	// 图书全部字段
	protected final int ALLFIELD_BOOK_NAME = 1;
	protected final int ALLFIELD_BOOK_AUTHOR = 2;
	
	// 中文书刊全部字段
	protected final int ALLFIELD_BOOKCH_SUBTITLE = 3;
	protected final int ALLFIELD_BOOKEN_CATELOG = 3;
	// 外文书刊全部字段
	protected final int ALLFIELD_JOUR_TITLE = 1;
	protected final int ALLFIELD_JOUR_AUTHOR = 2;
	protected final int ALLFIELD_JOUR_NAME = 3;
	// 这两个字段中文书刊与外文书刊都有
	protected final int ALLFIELD_JOURCH_AUTHOR_UNIT = 4; // 作者单位
	protected final int ALLFIELD_JOURCH_CATELOG = 5; // 分类号
	protected final int ALLFIELD_JOUREN_CATELOG = 4; // 分类号	

	protected final String TAG = SearchResultsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because the listener, gesture and adapter steps below use the
		// views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_results);
		initView();

		imageCache = ImageCache.getInstance();
		contentList = new ArrayList<Map<String, Object>>();

		// 创建handler
		handler = new SearchResultsHandler();

		setGestrueListener();
		// Runs before lvContent is bound to adapter, so an override of this hook has to assign the
		// adapter field here.
		setAdapter();

		progressDlg = new ProgressDialog(this);
		progressDlg.setCancelable(true);

		// 给lcContent设置Adapter、ItemClicklistener、ScollListener
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(this);
		lvContent.setOnScrollListener(this);
		
		// 设置监听事件
		rlSearch.setOnClickListener(this);
		rlFilter.setOnClickListener(this);
		llSecondSearch.setOnClickListener(this);
		etSecondSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);  // 设置编辑框的输入键
		etSecondSearch.setOnEditorActionListener(this);

		// 初始化各个选择框
		initSpinnerAdapter();
		Intent intent = getIntent();
		// A missing extra gives channel 0.
		channel = intent.getIntExtra("channel", 0);
	}
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void initSpinnerAdapter() {};

	/**
	 * Empty hook; see the binding order in onCreate.
	 */
	protected void setAdapter() {};
	
	/**
	 * Empty hook for subclasses.
	 */
	protected void setTitle() {};
	
	/** 设置手势 **/
	private void setGestrueListener() {
		// A fling to the right closes the screen, so it behaves the same as the back button.
		gestureDetector = new GestureDetector(this,
						new MyGestureListener(this) {
							public void onFling2RightDetected() {
								finish();
							}
						});
		grlContainer.setGestureDetector(gestureDetector);
	};

	/** 初始化视图 **/
	protected void initView() {
		grlContainer = (GestureRelativeLayout) findViewById(R.id.grlContainer);  // 手势
		lvContent = (ListView) findViewById(R.id.lvContent);
		// 等待进度条
		pbWait = findViewById(R.id.pbWait); 
		// 遮罩
		ivTransBlack = (ImageView) findViewById(R.id.ivTransBlack);
		// 尾部正在加载布局
		footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		rlWaitMore = (RelativeLayout) footerView.findViewById(R.id.rlWaitMore); // 尾部正在加载布局
		btnMore = (Button) footerView.findViewById(R.id.btnMore);  // 尾部“SPan更多”
		// The footer is added once and stays in the list; its visibility is switched instead of
		// adding and removing it.
		lvContent.addFooterView(footerView);
		
		btnMore.setVisibility(View.GONE);
		rlWaitMore.setVisibility(View.GONE);
		lvContent.setFooterDividersEnabled(false);

		// 头部布局--黑条
		headerView = LayoutInflater.from(this).inflate(
				R.layout.search_results_top_header_view, lvContent, false);
		tvTitle = (TextView) headerView.findViewById(R.id.tvTitle);
		rlSearch = (RelativeLayout) headerView.findViewById(R.id.rlSearch);
		rlFilter = (RelativeLayout) headerView.findViewById(R.id.rlFilter);
		// The title bar is added before the count row, so they sit at positions 0 and 1;
		// onItemClick and getPosition depend on this offset of 2.
		lvContent.addHeaderView(headerView);
		// With the filter turned off in config the popup cannot be opened from the title bar.
		if (!ScholarshipConfig.hasFilter) {
			// 关掉筛选按钮
			rlFilter.setVisibility(View.GONE);
		}
		// 头部布局=命中次数
		countView = LayoutInflater.from(this).inflate(
				R.layout.search_results_hitcount_header_view, lvContent, false);
		rlCount = (RelativeLayout) countView.findViewById(R.id.rlCount);
		tvCount = (TextView) countView.findViewById(R.id.tvCount);
		rlCount.setVisibility(View.GONE);
		// Hidden until the first DATA_READY arrives, when the hit count is known.
		lvContent.addHeaderView(countView);
		lvContent.setHeaderDividersEnabled(false);
		initFilterView();

		// 关闭/退出按钮
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	/** 初始化选择器,做了页面显示位置的适应 **/
	private void initFilterView() {
		
		// Inflated without a parent because startSortPopupView later uses it as the content of
		// sortPopupWindow.
		filterView = LayoutInflater.from(this).inflate(
				R.layout.search_filter_view, null);
		llFilterView = (LinearLayout) filterView
				.findViewById(R.id.llFilterView);
		etSecondSearch = (EditText) filterView.findViewById(R.id.etSecondSearch);
		/* 所有字段选择 */
		vFilterField = filterView.findViewById(R.id.loAllField);
		spAllField = (MySpinner) vFilterField.findViewById(R.id.spinner);
		/* 排序选择 */
		vFilterSort = filterView.findViewById(R.id.vSort);
		spRelation = (MySpinner) vFilterSort.findViewById(R.id.spinner);
		/* 语言选择 */
		vFilterLanguage = filterView.findViewById(R.id.vLanguage);
		spLanguage = (MySpinner) vFilterLanguage.findViewById(R.id.spinner);

		// 关键代码，用以展示选择窗口
		spAllField.setParentView(getWindow().getDecorView());
		// The spinners live inside a popup, so each is given the window's decor view to anchor its
		// own choice window.
		spRelation.setParentView(getWindow().getDecorView());
		spLanguage.setParentView(getWindow().getDecorView());

		// 设置Spinner的窗口位置
		spAllField.setPopGravity(Gravity.BOTTOM);
		spRelation.setPopGravity(Gravity.BOTTOM);
		spLanguage.setPopGravity(Gravity.BOTTOM);
		
		// 设置监听事件
		spAllField.setOnShowPopupWindowListener(this);
		// onShowPopupWindow hides the keyboard so it does not cover a spinner's choice list.
		spRelation.setOnShowPopupWindowListener(this);
		spLanguage.setOnShowPopupWindowListener(this);

		llSecondSearch = (LinearLayout) filterView.findViewById(R.id.llSecondSearch);
	}
	
	/**
	 * 启动线程获取数据
	 * 
	 * @param more
	 */
	protected void asynGetData(boolean more) {
		// The old thread is not stopped. It still runs getDataList, but once flagged it posts no
		// result, so a late reply cannot mix into the new list.
		if (getDataThread != null) {
			getDataThread.setFinished(true);
		}
		getDataThread = new GetDataThread(more);
		getDataThread.start();
	}

	/**
	 * 下载封面域
	 * 
	 * @param list
	 */
	private void downloadCover(ArrayList<Map<String, Object>> list) {
		// 更新content
		if (list != null) {
			// Each map must hold a SearchResultInfo under "resultInfo". A download starts only
			// when no cover file exists yet at the path derived from the item's dxid, and the
			// adapter is refreshed when each task completes so the new image shows.
			for (Map<String, Object> map : list) {
				SearchResultInfo searchResult = (SearchResultInfo) map.get("resultInfo");
				// 查看sdcard对应封面尺寸有没有图片
				if (imageCache.getLocalImgByPath(PathUtil.getLocalResourceCoverPath(searchResult.getDxid())) == null) {
					WebImgDownlaodTask task = new WebImgDownlaodTask(getApplicationContext());
					task.setFromResource(true);
					task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
						@Override
						public void onPostExecute(Object obj) {
							// 通知更新adapter
							adapter.notifyDataSetChanged();
						}
					});
					String path = PathUtil.getLocalResourceCoverPath(searchResult.getDxid());
					task.execute(
							searchResult.getCoverUrl(),
							path);
				}
			}
		}
	}

	/**
	 * 获得数据列表，需要由继承类实现
	 */
	protected ArrayList<Map<String, Object>> getDataList() {
		// Default gives an empty list, so without an override each search ends with the no-result
		// toast.
		ArrayList<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
		return datalist;
	}

	/**
	 * 获取资源信息的线程
	 */
	class GetDataThread extends Thread {
		private boolean more = false;
		private boolean finished = false;

		public GetDataThread(boolean more) {
			this.more = more;
		}

		public void run() {
			// A fresh search first posts DATA_RESET. The handler queues messages in order, so the
			// list is cleared and the spinner shown before this thread's DATA_READY is handled.
			if (!more) {
				handler.obtainMessage(handler.DATA_RESET).sendToTarget();
			}
			ArrayList<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			// 获得资源
			tempList = getDataList();
			// 判断线程是否被清理掉
			if (!isFinished()) {
				if (more) {
					handler.obtainMessage(handler.DATA_MORE_OK, tempList)
							.sendToTarget();
				} else {
					handler.obtainMessage(handler.DATA_READY, tempList)
							.sendToTarget();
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

	// 内部UI处理handler
	class SearchResultsHandler extends Handler {
		// Thread handler message what值
		private static final int DATA_READY = 0;
		/**
		 * Message codes this handler switches on.
		 */
		private static final int COVER_READY = 1;
		protected static final int DATA_RESET = 2;
		private static final int DATA_MORE = 3;
		private static final int DATA_MORE_OK = 4;
		public static final int TRANSMIT_OK = 5;
		public static final int TRANSMIT_ERROR = 6;
		public static final int TRANSMIT_ERRORS = 7;
		public static final int NO_RESOURCE_ERROR = 8;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_READY:
				// A fresh search has finished: hide the spinner, then fill the list.
				pbWait.setVisibility(View.GONE);
				ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) msg.obj;
				// 下载封面域
				if (isDownCover) {
					// Must run before addContentList, which empties the posted list after copying
					// it; in the opposite order no covers would be fetched.
					downloadCover((ArrayList<Map<String, Object>>) msg.obj);
				}
				// 添加数据
				addContentList(list);
				// The count row is shown only now, after the real hit count is known.
				tvCount.setText(String.format(getResources().getString(
						R.string.search_result_count), hitCount));
				rlCount.setVisibility(View.VISIBLE);
				// 填充header_hitcount的分隔符
				lvContent.setHeaderDividersEnabled(true);

				// 提交dataset改变
				adapter.notifyDataSetChanged();
				// 无资源提醒
				if (hitCount == 0) {
					// An empty result tells the user to try other keywords.
					ToastManager.showTextToast(SearchResultsActivity.this,
							R.string.no_search_result_try_other_keyword);
				}
				setIsLoadingMore();
				break;
			case COVER_READY:
				// 通知更新adapter
				adapter.notifyDataSetChanged();
				break;
			// Posted from the worker thread, but it runs here so that contentList is cleared on
			// the UI thread before new rows arrive.
			case DATA_RESET:
				pbWait.setVisibility(View.VISIBLE);
				contentList.clear();
				// 通知更新adapter
				adapter.notifyDataSetChanged();
				break;
			case DATA_MORE:
				// If no page remains, nothing is requested and isLoadingMore stays as onScroll set
				// it.
				if (hasMoreData()) {
					// 下一页请求
					currentPage = ++currentPage;
					asynGetData(true);
				}
				break;
			case DATA_MORE_OK:
				if (isDownCover) {
					// 下载封面域
					downloadCover((ArrayList<Map<String, Object>>) msg.obj);
				}
				// 添加数据
				addContentList((ArrayList<Map<String, Object>>) msg.obj);

				rlWaitMore.setVisibility(View.GONE);
				// 请求结果小于预设放回论文个数则隐藏
				if (hitCount <= contentList.size()) {
					// 全部加载完成
					footerView.setVisibility(View.GONE);
				}
				// Going back one page means the next scroll asks for the same page again instead
				// of skipping it.
				if (hitCount == 0 && !NetUtil.checkNetwork(SearchResultsActivity.this)) {
					currentPage--;
					ToastManager.showNoNetWorkMessage(SearchResultsActivity.this);
				}
				// 提交dataset改变
				adapter.notifyDataSetChanged();
				setIsLoadingMore();
				break;
			case TRANSMIT_OK:
				// Each outcome of transmitDocument ends the progress dialog if it is showing and
				// then reports the text it was given.
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
				ToastManager.showTextToast(SearchResultsActivity.this,
						 (String)msg.obj);
				break;
			case TRANSMIT_ERRORS:
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
				ToastManager.showTextToast(SearchResultsActivity.this,
						 (String)msg.obj);
				break;
			// Uses a fixed message, as transmitDocument sends no text for this case.
			case NO_RESOURCE_ERROR:
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
				ToastManager.showTextToast(SearchResultsActivity.this,
				"抱歉，没有找到相关资源");
				break;
			}
		}

		/**
		 * 判断是否是否在加载更多
		 */
		private void setIsLoadingMore() {
			// For example, hitCount 30 with 20 rows gives false, so scrolling can load more; with
			// 30 rows it gives true and scrolling stops. Zero hits always resets to false.
			if (hasMoreData()) {
				isLoadingMore = false;
			} else {
				// 没有更多数据
				isLoadingMore = true;
			}
			if (hitCount == 0) {
				isLoadingMore = false;
			}
		}

		/**
		 * 判断是否有更多
		 * 
		 * @return
		 */
		private boolean hasMoreData() {
			// True while the server reports more hits than the rows held.
			return hitCount > contentList.size();
		}

		/**
		 * 添加数据函数
		 * 
		 * @param list
		 */
		private void addContentList(ArrayList<Map<String, Object>> tempList) {
			// Empties the list it is given after copying it, so a caller must finish with that
			// list before calling this.
			if (tempList != null) {
				contentList.addAll(tempList);
				tempList.clear();
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only when nothing is held, so coming back from a detail or search screen keeps
		// the current results and scroll position.
		if (contentList.isEmpty()) {
			asynGetData(false);
		}
		StatWrapper.onResume(this);
	}

	@Override
	public void onClick(View v) {
		// Opens the channel search screen for a result, so it can ask this screen to close as
		// well.
		if (v.getId() == R.id.rlSearch) {
			Intent intent = new Intent(SearchResultsActivity.this,
					SearchChannelActivity.class);

			intent.putExtra("channel", channel);
		
			startActivityForResult(intent, SEARCH_REQUEST_CODE);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		}
		else if (v.getId() == R.id.rlFilter) {
			startSortPopupView(v);
		} else if (v.getId() == R.id.llSecondSearch) {
			onSecondSearchPressed();
		} else if (v.getId() == R.id.ivBack) {
			this.finish();
		}
	}

	@Override
	public void finish() {
		// All exits, including back, fling, ivBack and a child's finish request, go through here
		// and get the same exit animation.
		super.finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	private void onSecondSearchPressed() {
		// Empty input only shows a toast. Other input is URL-encoded as GBK into secondKeyword,
		// and if the encoding fails the previous value is kept.
		String inputString = etSecondSearch.getText().toString();
		if (inputString != null && !inputString.equals("")) {
			try {
				secondKeyword = URLEncoder.encode(inputString, "GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			onSecondSearch();
		} else {
			ToastManager.showTextToast(this, "请输入搜索内容");
		}
	}

	/**
	 * 选择排序方式为相关度
	 */
	protected void onSortRelation() {
		// Clears the second-search text so it does not carry over into the new order.
		sortType = SORT_RELATIN;
		etSecondSearch.setText("");
		defaultSetting();
	}

	/**
	 * 选择排序方式为时间
	 */
	protected void onSortTime() {
		sortType = SORT_TIME;
		etSecondSearch.setText("");
		defaultSetting();
	}

	/**
	 * 进行第二次检索
	 */
	protected void onSecondSearch() {
		// Keeps the typed text, since this search uses it.
		sortType = SORT_SECOND_SEARCH;
		defaultSetting();
	}

	/**
	 * 选择重新检索后的默认设置
	 */
	protected void defaultSetting() {
		// Resets paging and the footer and fetches page 1. sortPopupWindow must already exist; it
		// is created only in startSortPopupView.
		currentPage = 1;
		isLoadingMore = false;
		if (lvContent.getFooterViewsCount() > 0) {
			footerView.setVisibility(View.GONE);
			lvContent.setFooterDividersEnabled(false);
		}
		asynGetData(false);
		sortPopupWindow.dismiss();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
			position = itemPosition;
			// Positions 0 and 1 are the header rows. For example, position 2 maps to contentList
			// index 0, and position size+2 is the footer, which the bound check rejects.
			if(itemPosition != 0 && itemPosition != 1) {
				if (contentList != null && itemPosition <= contentList.size() + 1) {
					SearchResultInfo searchResultInfo = (SearchResultInfo) contentList.get(itemPosition - 2).get("resultInfo");
					onListItemClick(searchResultInfo);
				}
			}
	}
	
	/**
	 * 获取item的正确位置
	 * @return
	 */
	protected int getPosition() {
		// Subtracts the two header rows, following the same mapping as onItemClick.
		return position - 2;
	}
	
	/** 检索列表结果响应 **/
	protected void onListItemClick(SearchResultInfo searchResultInfo) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 1.item数量大于3才算更多
		// 2.totalItemCount为结果+header数量和+footer数量
		// firstVisibleItem +
		// visibleItemCount为滑动显示结果总和（totalItemCount）
		if (totalItemCount > 3
				&& totalItemCount == firstVisibleItem + visibleItemCount) {
			// Once a load is under way, further scroll callbacks at the bottom send nothing more.
			// For example, 2 headers, 20 rows and the footer give a total of 23, and the load
			// starts when first visible 15 plus visible 8 equals 23.
			if (!isLoadingMore) {
				if (NetUtil.checkNetwork(this)) {
					isLoadingMore = true;
					footerView.setVisibility(View.VISIBLE);
					rlWaitMore.setVisibility(View.VISIBLE);
					lvContent.setFooterDividersEnabled(true);
					// 发送更多item请求
					handler.obtainMessage(SearchResultsHandler.DATA_MORE)
							.sendToTarget();
				} else {
					ToastManager.showNoNetWorkMessage(this);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/***
	 * 升级版---显示搜索条件框
	 * 
	 * @param v
	 */
	private void startSortPopupView(View v) {

		// The dim layer fades in before the popup shows, and the dismiss listener fades it out
		// again.
		showTranBlackLayer(true);

		// The popup is built once and reused, so setSpinnerAdapter runs only on the first opening.
		if (sortPopupWindow == null) {
			sortPopupWindow = new PopupWindow(filterView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			// The popup has a background drawable and is set to react to outside touches, so a tap
			// outside closes it.
			sortPopupWindow.setBackgroundDrawable(new BitmapDrawable(
					getResources()));
			sortPopupWindow.setOutsideTouchable(true);
			sortPopupWindow.setAnimationStyle(R.style.popupwindow_anmation);

			setSpinnerAdapter();

			sortPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							L.i(TAG, " on dismiss");
							showTranBlackLayer(false);
						}
					});
		}

		// Drops the popup 10 pixels below the filter button.
		sortPopupWindow.showAsDropDown(v, 0, 10);
		L.i(TAG, " show as drop down");
	}

	// 设置所有Spinner的Adapter
	protected void setSpinnerAdapter() {
		// 默认代码，由继承类实现~~
	};

	protected void setSpinner(MySpinner spinner, int res) {
		// Uses a cached adapter keyed by the string-array resource id. On a miss it builds a new
		// SimplePopListAdapter from the array and uses it without putting it into the map.
		BaseAdapter adapter = spinnerAdapterContainer.get(res);
		if (adapter == null) {
			adapter = getSpinnerAdapter(res);
		}
		spinner.setAdapter(adapter);
	}

	protected BaseAdapter getSpinnerAdapter(int res) {
		String[] datas = getResources().getStringArray(res);
		BaseAdapter adapter = new SimplePopListAdapter(this, datas);
		return adapter;
	}
	
	/** 弹出键盘 **/
	private void openKeyboard() {
		// Waits 100 ms on a Timer thread and then toggles the keyboard, getting imm there if it is
		// still null.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (imm == null) {
					imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);
	}
	
	/**  隐藏键盘 **/
	private void hideKeyboard() {
		// Gets the input service lazily, sharing the imm field with openKeyboard.
		if (imm == null) {
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		imm.hideSoftInputFromWindow(etSecondSearch.getWindowToken(), 0);
	}
	
	/************************* 遮罩层处理方法 *****************************/
	/**
	 * 显示遮罩层
	 * 
	 * @param show
	 */
	private void showTranBlackLayer(boolean show) {
		// Visibility changes only when the 200 ms fade ends, so the layer stays visible while it
		// fades out.
		if (show) {
			AlphaAnimation anim = new AlphaAnimation(0, 1);
			anim.setDuration(200);
			anim.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					ivTransBlack.setVisibility(View.VISIBLE);
				}
			});
			ivTransBlack.startAnimation(anim);
		} else {
			AlphaAnimation anim = new AlphaAnimation(1, 0);
			anim.setDuration(200);
			anim.setAnimationListener(new AnimationListenerImpl() {
				@Override
				public void onAnimationEnd(Animation animation) {
					ivTransBlack.setVisibility(View.GONE);
				}
			});
			ivTransBlack.startAnimation(anim);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen can return isFinish=true to close this screen too; other results and
		// request codes are ignored.
		if (requestCode == SEARCH_REQUEST_CODE && data != null) {
			boolean isFinish = data.getBooleanExtra("isFinish", false);
			if (isFinish) {
				// 关闭Activity
				finish();
			}
		}
	}

	/** 对返回按键重写 **/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down finishes at once and consumes the event; all other keys take the normal
		// path.
		boolean rc = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			rc = super.dispatchKeyEvent(event);
		}
		return rc;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Always returns false, so the touch is never consumed.
		int act = event.getAction();
		switch (act) {
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// && binds tighter than ||, so the null check on event applies only to the Enter key-up
		// case. The three IME actions trigger the search even when event is null.
		if (actionId == EditorInfo.IME_ACTION_NEXT
				|| actionId == EditorInfo.IME_ACTION_DONE
				|| actionId == EditorInfo.IME_ACTION_SEARCH || event != null
				&& event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			onSecondSearchPressed();
		}
		// Always consumed, so the editor's default action does not follow.
		return true;
	}

	/**
	 * 生成新的keyword ,自动添加默认搜索字段
	 * @param keyword
	 * @return
	 */
	protected String refactKeyword(String keyword){
		// Decodes the GBK keyword, prefixes "#,all" and encodes it again. For example, "abc"
		// becomes "%23%2Callabc". If the encoding fails it returns "".
		String newkeyword = "";
		try {
			newkeyword = URLEncoder.encode("#,all" + URLDecoder.decode(keyword, "GBK"), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return newkeyword;
	}

	@Override
	public void onShowPopupWindow() {
		// Called as a spinner opens its list.
		hideKeyboard();
	}
	
	protected void transmitDocument(String transferUrl, String email, String url) {
		// Reports its outcome only through handler messages, so it can be called off the UI
		// thread.
		boolean isSetFirstUrl = false;
		// With no URL given, the user's email is completed first if missing, and then a URL is
		// looked up from url. A completeEmail code of 0 stops here and shows its message.
		if (StringUtil.isEmpty(transferUrl)) { // 根据详情得到的firstUrl可能为空，再根据图书ID得到firstUrl
			isSetFirstUrl = true;
			// 首先验证这个图书是否有firstUrl
			// 再验证用户是否有注册邮箱
			if (StringUtil.isEmpty(ScholarshipManager.getInstance().getEmail())) {
				Log.d("wsg", "完善用户邮箱 >>>>>> ");
				// 如果没有注册邮箱，则为用户完善邮箱
				DocumentTransferInfo result = ScholarshipManager.getInstance().completeEmail(email);
				if (result.getCode() == 0) { // 提示信息
					handler.obtainMessage(handler.TRANSMIT_ERRORS, result.getMsg()).sendToTarget();
					return;
				}
			}
			Log.d("wsg", "重新获取文献传递地址 >>>>>> ");
			transferUrl = JsonParser.getFirstUrl(url, true);
			if (StringUtil.isEmpty(transferUrl)) { // 提示信息
				handler.obtainMessage(handler.NO_RESOURCE_ERROR).sendToTarget();
				return;
			}
		}
		// A URL on another base keeps only the part after its first '&', appended to the journal
		// transmit address; with no '&', indexOf gives -1 and the whole URL is appended.
		if (!transferUrl.contains(ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL)) {
			String transmitParam = transferUrl.substring(transferUrl.indexOf("&") + 1);
			transferUrl = ScholarshipWebInterfaces.JOURNAL_DOCUMENT_TRANSMIT_REQUEST_URL + transmitParam;
		}
		Log.d("wsg", "文献传递地址：" + transferUrl);
		DocumentTransferInfo result = JsonParser.documentTransfer(transferUrl);
		int resultCode = result.getCode();
		// Codes 0 and 1 count as success here, and any other code is shown as an error.
		if (resultCode == 0 || resultCode == 1) {
			handler.obtainMessage(handler.TRANSMIT_OK, result.getMsg()).sendToTarget();
		} else {
			handler.obtainMessage(handler.TRANSMIT_ERRORS, result.getMsg()).sendToTarget();
		}
		// Saves the looked-up URL on the last tapped item, found through getPosition, so a later
		// request can skip the lookup.
		if (isSetFirstUrl && !StringUtil.isEmpty(transferUrl)) {
			SearchResultInfo searchResultInfo = (SearchResultInfo) contentList.get(getPosition()).get("resultInfo");
			searchResultInfo.setFirsturl(transferUrl);
		}
	}
}
