/*
 * Shows a journal's back issues: a wheel picks the year, and a paged grid below shows that year's
 * issues, twelve per page, with dot indicators. onCreate asks for the year list on a worker
 * thread, and the results come back through JourCategoryHandler on the main thread. The handler
 * fills the wheel and then asks for the first year's issues; later it asks for whichever year the
 * wheel stops on. Each issue list rebuilds pageList, adapterList and the dots together through
 * initViewPager. Tapping an issue builds its URL and opens SearchJournalCategoryActivity, and a
 * fling-to-right closes the screen only while page 0 is shown.
 */
package com.gartetor.scholarship.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.scholarship.R;
import com.gartetor.scholarship.ScholarshipManager;
import com.gartetor.scholarship.ScholarshipWebInterfaces;
import com.gartetor.scholarship.document.JourCatalogInfo;
import com.gartetor.scholarship.util.JsonParser;
import com.gartetor.scholarship.widget.OnWheelScrollListener;
import com.gartetor.scholarship.widget.WheelView;
import com.gartetor.util.AnimationHelper;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class JourYearActivity extends DefaultActivity{
	/**
	 * Prefix put before JOUR_DOMAIN when the year and issue URLs are built from the relative paths
	 * the parser returns.
	 */
	private String http = "http://";
	private TextView tvTitle;
	private WheelView wheelyear;
	private GetCatalogYearThread getCatalogYearThread;
	ArrayList<JourCatalogInfo> list; // 全局list，里面包括年信息和url信息
	private ProgressBar pbWait;
	String title = "";
	private View view;
	protected ArrayList<JourCatalogInfo> dataList; // 全局dataList1,里面包括图片信息和url信息

	protected ArrayList<MagazineQihaoAdapter> adapterList;
	private GridView gvHotBooks;
	public MyPagerAdapter adapter; // ViewPager适配器
	private ArrayWheelAdapter wheeladapter;// 年份适配器
	/**
	 * Issues per ViewPager page; initPageList slices dataList in steps of this size.
	 */
	protected int itemOnePage = 12;
	private JourCategoryHandler handler;
	protected ArrayList<View> pageList; // ViewPager数据集
	private ViewPager viewPager;

	protected LinearLayout llIndicators;// 指示器layout，放置页面指示小点
	protected ArrayList<ImageView> indicators; //指示器数组

	private GestureDetector gestureDetector;

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there and worker threads post
	 * their results to it instead of touching views. Only codes 2, 3, 9 and 10 are handled; any
	 * other code falls to default.
	 */
	class JourCategoryHandler extends Handler {
		public static final int CATEGORY_DATA_READY = 0;// 分类数据准备好了
		public static final int CATEGORY_DATA_RESET = 1;// 分类数据重置了
		public static final int CATALOG_DATA_READY = 2;
		public static final int CATALOG_DATA_REST = 3;
		public static final int COVER_READY = 4;// 封面下载完毕
		public static final int CATALOGNUMBER_DATA_READY = 5;// 分类书数据准备好了
		public static final int CATALOGNUMBER_DATA_REST = 6;// 分类书再次请求数据
		public static final int DATA_MORE = 7;// 正在加载更多数据
		public static final int DATA_MORE_OK = 8;// 更多数据加载完成
		public static final int CATALOG_QIHAO_READER = 9; // 期号准备
		public static final int CATALOG_QIHAO_OK = 10; // 期号加载完毕

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CATALOG_DATA_READY:
					pbWait.setVisibility(View.GONE);

					// The year list is never empty here, because the worker sends this code only
					// when it parsed at least one entry, so get(0) below is in range.
					list = (ArrayList<JourCatalogInfo>) msg.obj;
					wheelyear.setCyclic(false);//不循环滚动
					wheeladapter = new ArrayWheelAdapter(list, list.size());
					wheelyear.setAdapter(wheeladapter);
					// Selects the first year and posts code 9 instead of fetching directly, so the
					// first load takes the same path as a wheel scroll.
					wheelyear.setCurrentItem(0);
					//获取各期的url
					String QIHAO_JOUR_URL = http + ScholarshipWebInterfaces.JOUR_DOMAIN + "/" +list.get(0).getUrl();
					handler.obtainMessage(CATALOG_QIHAO_READER, QIHAO_JOUR_URL).sendToTarget();
					break;
				case CATALOG_DATA_REST:
					pbWait.setVisibility(View.VISIBLE);
					// Runs before each year fetch, posted by startGetCataLogData, and again when
					// that fetch returns nothing; the spinner stays visible in both cases.
					list.clear();
					break;

				case CATALOG_QIHAO_READER:
					pbWait.setVisibility(View.VISIBLE);
					String url = (String) msg.obj;
					// The one-argument overload leaves the thread's type empty, so its result
					// comes back as code 10 rather than code 2.
					asynGetCatalogYearList(url);
					break;
				case CATALOG_QIHAO_OK:
					pbWait.setVisibility(View.GONE);
					// May be empty, because the worker posts code 10 even when no issue was
					// parsed; initViewPager then builds no pages and hides the dots.
					dataList = (ArrayList<JourCatalogInfo>) msg.obj;
					initViewPager();
					break;

				default:
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jour_catalog);
		injectViews(); // 调用注入器初始化控件
		list = new ArrayList<JourCatalogInfo>();
		dataList = new ArrayList<JourCatalogInfo>();
		pageList = new ArrayList<View>();
		adapterList = new ArrayList<MagazineQihaoAdapter>();
		indicators = new ArrayList<ImageView>();
		wheelyear = (WheelView) this.findViewById(R.id.city);
		handler = new JourCategoryHandler();

		// The fling callback closes the activity with its exit animation. The touch handlers below
		// feed the detector only while page 0 is showing, so swiping back from a later page does
		// not close the screen.
		gestureDetector = new GestureDetector(this, new MyGestureListener(this) {
			@Override
			public void onFling2RightDetected() {
				AnimationHelper.finishWithAnimation(JourYearActivity.this);
			}
		});

		Intent intent = getIntent();
		String magid = intent.getStringExtra("magid");
		String title = intent.getStringExtra("title"); // 取出传递参数：书籍名称
		// Defaults to true when the extra is absent; it decides how onGridViewItemClick builds
		// issue URLs.
		language_chinese = intent.getBooleanExtra("language_chinese", true);
		String cataYearUrl = String.format(ScholarshipWebInterfaces.URL_JOURNAL_YEAR, magid);
		if (cataYearUrl != null && !cataYearUrl.equals("")) {
			startGetCataLogData(cataYearUrl,title); // 开始获取目录
			tvTitle.setText(title);
		}
		//设置滚动监听器
		wheelyear.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Runs once the wheel settles. The chosen index picks that year's relative path
				// from list, and the path is posted as code 9 to reload the issue pages.
				String QIHAO_JOUR_URL = http + ScholarshipWebInterfaces.JOUR_DOMAIN + "/" +list.get(wheel.getCurrentItem()).getUrl();
				handler.obtainMessage(JourCategoryHandler.CATALOG_QIHAO_READER, QIHAO_JOUR_URL).sendToTarget();
			}
		});
		//监听ViewPager是否滚动到第一页，第一页才让手势起作用
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Highlights the dot at the selected position; indicators holds one dot per page,
				// built in initIndicators.
				for (int i = 0; i < indicators.size(); i++) {
					if (i == position) {
						indicators.get(i).setImageResource(R.drawable.guide_dot_white);
					} else {
						indicators.get(i).setImageResource(R.drawable.guide_dot_black);
					}
				}
				if(position == 0){
					isFirstCurrent = true;
				}else{
					isFirstCurrent = false;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		viewPager.setCurrentItem(0);
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the ViewPager still receives the event and can page; the
				// detector only observes it.
				if(isFirstCurrent){
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isFirstCurrent){
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Splits dataList into pages of itemOnePage items, each an inflated grid, and keeps each
	 * page's adapter at the same index in adapterList. With 30 issues, i=0 takes 0–12, i=12 takes
	 * 12–24, and i=24 finds 36 not below 30 and takes 24–30, so there are three pages. With
	 * exactly 24 issues, i=12 finds 24 not below 24 and takes 12–24, so there are two. An empty
	 * dataList gives no pages.
	 */
	protected void initPageList() {
		pageList.clear();
		adapterList.clear();
		for (int i = 0; i < dataList.size(); i = i + itemOnePage) {
			List<JourCatalogInfo> sublist;
			if ((itemOnePage + i) < dataList.size()) {
				// subList is only a view of dataList, so each slice is copied into its own list
				// before it goes to the adapter.
				sublist = new ArrayList<JourCatalogInfo>(dataList.subList(i, itemOnePage + i));
			} else {
				sublist = new ArrayList<JourCatalogInfo>(dataList.subList(i, dataList.size()));
			}

			if (gvHotBooks != null) {
				gvHotBooks.removeAllViewsInLayout();
			}

			view = LayoutInflater.from(this).inflate(R.layout.hotbook_page_item, null);
			gvHotBooks = (GridView) view.findViewById(R.id.gvHotBooks);
			// 初始化热门书adapter
			MagazineQihaoAdapter hotBookAdapter = new MagazineQihaoAdapter(this, sublist, R.layout.magezine_qihao_item);
			gvHotBooks.setAdapter(hotBookAdapter); // 热门书显示
			// gvHotBooks列表点击书籍跳转
			gvHotBooks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item comes from the grid's own adapter, so position counts within this
					// page's slice, not within dataList.
					JourCatalogInfo jourCatalogInfo = (JourCatalogInfo) parent.getItemAtPosition(position);
					onGridViewItemClick(jourCatalogInfo);
				}
			});

			// A long press opens the issue the same way a tap does; returning false leaves the
			// press unconsumed.
			gvHotBooks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					JourCatalogInfo jourCatalogInfo = (JourCatalogInfo) parent.getItemAtPosition(position);
					onGridViewItemClick(jourCatalogInfo);
					return false;
				}
			});
			adapterList.add(hotBookAdapter);
			pageList.add(view);
		}
	}
	/**
	 * Builds the issue URL one of two ways. For Chinese journals it drops a literal "&Pages=1"
	 * from the relative URL, adds the domain prefix, and appends the school's unit id and an empty
	 * Pages parameter. For foreign journals it reads jourid and year from the URL's parameters and
	 * fills the foreign template with them and the encoded issue name. The breadcrumb title passed
	 * on is "journal > issue".
	 */
	public void onGridViewItemClick(JourCatalogInfo jourCatalogInfo){
			String url = jourCatalogInfo.getUrl().replace("&Pages=1", "");
			if (language_chinese) {// 中文
				url = http + ScholarshipWebInterfaces.JOUR_DOMAIN + "/" + url + "&unitid=" + ScholarshipManager.getInstance().getSchoolId() + "&Pages=";
			} else {// 外文
				List<NameValuePair> params = NetUtil.parseUrl(url);
				String jourId = NetUtil.getParam(params, "jourid"); // 获取jourid
				String year = NetUtil.getParam(params, "year"); // 获取year

				String qihao = jourCatalogInfo.getName();
				try {
					// The issue name goes into a query string, so it is percent-encoded as UTF-8;
					// if encoding threw, qihao would keep the raw name.
					qihao = URLEncoder.encode(qihao, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = String.format(ScholarshipWebInterfaces.URL_JOURNAL_FOREIGN_YEAR_QI_INFOR, jourId, year, qihao);
			}

		Intent intent = new Intent(JourYearActivity.this, SearchJournalCategoryActivity.class);
		intent.putExtra("isBackToResource", false);// 返回不需要回到资源
		intent.putExtra("url", url); // 注意url
		intent.putExtra("title",tvTitle.getText()+" > "+ jourCatalogInfo.getName());
		intent.putExtra("language_chinese", language_chinese);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	/**
	 * Order matters: initIndicators counts dots from pageList, so the pages must be built first. A
	 * new pager adapter is set on each load, and the pager returns to page 0 to match the dot that
	 * initIndicators highlights.
	 */
	protected void initViewPager() {
		initPageList();
		initIndicators();
		adapter = new MyPagerAdapter(pageList);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		for(MagazineQihaoAdapter adapter:adapterList){
			adapter.notifyDataSetChanged();
		}
		viewPager.setCurrentItem(0);
	}

	/**
	 * Rebuilds one clickable dot per page, and tapping dot i jumps to page i. Dot 0 starts
	 * highlighted; with no pages the strip is hidden.
	 */
	protected void initIndicators() {
		indicators.clear();
		llIndicators.removeAllViews();

		for (int i = 0; i < pageList.size(); i++) {

			ImageView imageView = new ImageView(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(30, 20);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setVisibility(View.VISIBLE);
			indicators.add(imageView);
			llIndicators.addView(imageView);

			if (i == 0) {
				imageView.setImageResource(R.drawable.guide_dot_white);
			} else {
				imageView.setImageResource(R.drawable.guide_dot_black);
			}

			// Copied into a final local so each click listener captures its own iteration's index.
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
		}
		if (llIndicators.getChildCount() > 0) {
			llIndicators.setVisibility(View.VISIBLE);
		} else {
			llIndicators.setVisibility(View.GONE);
		}
	}

	private void injectViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		pbWait = (ProgressBar) this.findViewById(R.id.pbCateWait);
		viewPager = (ViewPager) findViewById(R.id.catapage);
		llIndicators = (LinearLayout) findViewById(R.id.llIndicators);
	}

	/**
	 * Used for the year list, with type "catalog", which makes the worker answer with code 2 or
	 * code 3.
	 */
	private void asynGetCatalogYearList(String url, String name, String type) { // 异步抓取目录中的目录信息
		getCatalogYearThread = new GetCatalogYearThread(url, name, type);
		getCatalogYearThread.start(); // 开始执行线程
	}
	
	private void asynGetCatalogYearList(String url) { // 异步抓取目录中的目录信息
		getCatalogYearThread = new GetCatalogYearThread(url);
		getCatalogYearThread.start(); // 开始执行线程
	}

	/**
	 * Fetches and parses one URL off the main thread, then picks a handler code from type and
	 * result size. "catalog" with entries gives 2, and "catalog" with none gives 3. Any other type
	 * gives 10 with the list, even when it is empty.
	 */
	class GetCatalogYearThread extends Thread {
		private String url = "";
		private String name = "";
		private String type = "";

		public GetCatalogYearThread(String url) {
			this.url = url;
		}

		public GetCatalogYearThread(String url, String name, String type) {
			this.url = url;
			this.type = type;
			this.name = name;
		}

		@Override
		public void run() {
			ArrayList<JourCatalogInfo> temp = new ArrayList<JourCatalogInfo>();
			temp = JsonParser.getJourCatalogMagidwheelYear(this.url);
			if (temp.size() > 0) {
				if (type.equals("catalog")) {
					handler.obtainMessage(JourCategoryHandler.CATALOG_DATA_READY, temp).sendToTarget();
				}else{
					handler.obtainMessage(JourCategoryHandler.CATALOG_QIHAO_OK, temp).sendToTarget();
				}
			} else if (type.equals("catalog")) {
				handler.obtainMessage(JourCategoryHandler.CATALOG_DATA_REST).sendToTarget();
			} else {
				handler.obtainMessage(JourCategoryHandler.CATALOG_QIHAO_OK, temp).sendToTarget();
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) { // 修改getIntent内容
		setIntent(intent);
	}
	
	protected void startGetCataLogData(String url,String name) {
		// Posted before the worker starts, so the reset is queued ahead of any result the worker
		// sends.
		handler.obtainMessage(JourCategoryHandler.CATALOG_DATA_REST).sendToTarget();
		asynGetCatalogYearList(url,name,"catalog");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Updated by the page listener; starts true and stays true only while page 0 is selected.
	 */
	private boolean isFirstCurrent = true;
	private boolean language_chinese = true;
	@Override
	public void onBackPressed() {
		// Sets the reverse of the forward slide as the leaving transition.
		this.finish();
		this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
		super.onBackPressed();
	}
}
