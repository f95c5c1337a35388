/*
 * Shows one library on a Baidu map with the user's live location, nearby libraries grouped by
 * type, and a driving route to any tapped marker. onCreate draws the center marker from the
 * intent's OpenMapParams, then starts a NearCorpsInfoLoadTask whose per-item progress callbacks
 * fill nearCorps. The "near" button shows those results once loading ends, either straight on the
 * map or through a radio popup that picks a type. Tapping a marker opens a bubble, and tapping the
 * bubble starts a driving search from the last location fix. Route results replace every overlay,
 * so later marker views first re-add mOverlay.
 */
package com.gartetor.gdzhongshan.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.elnoren.core.DefaultActivity;
import com.gartetor.gdzhongshan.GarteTorGDZhongShanApplication;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.WebInterfacesZS;
import com.gartetor.gdzhongshan.document.CorpInfo;
import com.gartetor.gdzhongshan.document.FooterCorpInfo;
import com.gartetor.gdzhongshan.document.OpenMapParams;
import com.gartetor.gdzhongshan.logic.NearCorpsInfoLoadTask;
import com.gartetor.gdzhongshan.util.BMapUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.L;
import com.gartetor.util.ToastManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as listener for the load task, the title bar buttons and the radio group in the nearby
 * popup, so each of those callbacks lands on this one instance.
 */
public class LibraryMapActivity extends DefaultActivity implements
		AsyncTaskListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener{
	public static final String CORP_INFO = "corp_info";
	private static final String TAG = LibraryMapActivity.class.getSimpleName();
	private MyLocationMapView mMapView = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	private PopupOverlay pop = null;
	private TextView popupText = null;
	/**
	 * Inflated once in onCreate and rendered to a bitmap on every marker tap, so it must exist
	 * before the first tap reaches MyOverlay.onTap.
	 */
	private View viewCache = null;
	private View popupInfo = null;
	private View popupLeft = null;
	private View popupRight = null;
	/**
	 * Set by MyOverlay.onTap and read by the bubble click listener as the route destination.
	 */
	private OverlayItem mCurItem = null;
	private CorpInfo centerCorpInfo;
	/**
	 * Every started load task is kept here so onPause can detach and cancel all of them, not just
	 * the latest one held in loadTask.
	 */
	private List<NearCorpsInfoLoadTask> tasks = new ArrayList<NearCorpsInfoLoadTask>();
	/**
	 * LinkedHashMap, so popup buttons appear in the order each type first arrived from the load
	 * task.
	 */
	private Map<FooterCorpInfo, List<CorpInfo>> nearCorps;
	MKSearch mSearch = null; // 搜索模块
	int searchType = -1; // 搜索的类型，在显示时区分
	MKRoute route = null; // 保存驾车/步行路线数据的变量，供浏览节点时使用
	int nodeIndex = -2; // 节点索引,供浏览节点时使用
	TransitOverlay transit = null; // 保存公交换乘路线数据的变量，供浏览节点时使用
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	locationOverlay myLocationOverlay = null;
	LocationClient mLocClient;
	/**
	 * Set on pause and destroy so location fixes that still arrive are ignored while the view is
	 * not active.
	 */
	boolean isLocationClientStop = false;
	private boolean isOnSearch = false;
	private NearCorpsInfoLoadTask loadTask;
	/**
	 * Toggled by the near button; onPostExecute acts on loaded data only while this is true,
	 * otherwise results wait in nearCorps.
	 */
	private boolean isShowingNears = false;
	private View btnNear;
	private View btnIntro;
	private PopupWindow nearPopup;
	private PopupWindow introPopup;
	private OpenMapParams openMapParams;
	private TextView tvIntro;
	private ImageView ivIntro;
	private Button btnBack;
	private ProgressBar pbWait;
	private String preTitle;
	private TextView tvNear;
	private ImageView ivNear;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化地图Manager
		GarteTorGDZhongShanApplication app = (GarteTorGDZhongShanApplication) this
				.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(app.getApplicationContext());
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new GarteTorGDZhongShanApplication.MyGeneralListener());
		}
		setContentView(R.layout.activity_library_map);
		openMapParams = getIntent().getParcelableExtra("OpenMapParams");
		// The extra must be a CorpInfo instance, because the same object serves as both the map
		// parameters and the center library.
		centerCorpInfo = (CorpInfo) openMapParams;
		preTitle = getIntent().getStringExtra("preTitle");
		if (preTitle == null) {
			preTitle = getString(R.string.back);
		}
		// openMapParams must be read before this, since injectView and initIntroPopupWindow both
		// read its brief intro.
		injectView(centerCorpInfo);
		initIntroPopupWindow();
		mMapView = (MyLocationMapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(19);
		mMapView.setBuiltInZoomControls(true);

		double longitude = centerCorpInfo.getLongitude();
		double latitude = centerCorpInfo.getLatitude();
		// Map points take integer microdegrees with latitude first; for example, latitude 22.5
		// becomes 22500000 after truncation.
		GeoPoint p = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		mMapController.setCenter(p);
		// 初始化OverlayItem
		mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		addItem2Overlay(centerCorpInfo, true);
		// The overlays are attached in a posted runnable, which runs after onCreate returns, so
		// myLocationOverlay is already built by then even though it is created near the end of
		// onCreate.
		this.mMapView.post(new Runnable() {
			@Override
			public void run() {
				mMapView.getOverlays().add(mOverlay);
				mMapView.getOverlays().add(myLocationOverlay);
				mMapView.refresh();
			}
		});

		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupLeft = viewCache.findViewById(R.id.popleft);
		popupRight = viewCache.findViewById(R.id.popright);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		nearCorps = new LinkedHashMap<FooterCorpInfo, List<CorpInfo>>();
		createOnClickPopupOverlay();
		// Loading starts right away, so results are often ready before the user presses the near
		// button.
		loadNearCorpInfos(openMapParams);
		// 初始化搜索模块，注册事件监听
		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
				findViewById(R.id.pbLoading).setVisibility(View.GONE);
				if (error != 0 || res == null) {
					Toast.makeText(LibraryMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 此处仅展示一个方案作为示例
				searchType = 0;
				// Only the first route of the first plan is drawn. Clearing all overlays also
				// removes the library markers and the location overlay, which is why other methods
				// re-add mOverlay when they need it.
				RouteOverlay routeOverlay = new RouteOverlay(LibraryMapActivity.this, mMapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);	
				mMapView.refresh();
				// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
				mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				// 移动地图到起点
				mMapView.getController().animateTo(res.getStart().pt);
				// 将路线数据保存给全局变量
				route = res.getPlan(0).getRoute(0);
				// 重置路线节点索引，路段浏览节点时使用
				nodeIndex = -1;
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				// The spinner is hidden before the error check, so a failed search does not leave
				// it showing.
				findViewById(R.id.pbLoading).setVisibility(View.GONE);
				if (error != 0 || res == null) {
					Toast.makeText(LibraryMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 此处仅展示一个方案作为示例
				searchType = 1;
				TransitOverlay routeOverlay = new TransitOverlay(
						LibraryMapActivity.this, mMapView);
				routeOverlay.setData(res.getPlan(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
				mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				// 移动地图到起点
				mMapView.getController().animateTo(res.getStart().pt);
				transit = routeOverlay;
				// Transit results start node browsing at 0, while driving and walking results
				// start at -1.
				nodeIndex = 0;
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
				// 错误号可参考MKEvent中的定义
				if (error == 4) {
					return;
				}
				if (error != 0 || res == null) {
					Toast.makeText(LibraryMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 此处仅展示一个方案作为示例
				searchType = 2;
				RouteOverlay routeOverlay = new RouteOverlay(LibraryMapActivity.this, mMapView);
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				// 使用zoomToSpan()绽放地图，使路线能完全显示在地图上
				mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(),
						routeOverlay.getLonSpanE6());
				// 移动地图到起点
				mMapView.getController().animateTo(res.getStart().pt);
				// 将路线数据保存给全局变量
				route = res.getPlan(0).getRoute(0);
				// 重置路线节点索引，路段浏览节点时使用
				nodeIndex = -1;
			}
		});
		mLocClient = new LocationClient(app.getApplicationContext());
		locData = new LocationData();
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for repeated fixes at a 5000 ms span instead of a single one; each fix goes to
		// myListener.
		option.setScanSpan(5000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		myLocationOverlay = new locationOverlay(mMapView);
		myLocationOverlay.setData(locData);
		// Triggers an immediate request so the location overlay need not wait for the first
		// scheduled fix.
		requestLocClick();
	}

	/**
	 * Each button gets zero width and weight 1, so all types share the popup width equally. Its id
	 * is the type id, so onCheckedChanged can match checkedId, and its tag is the map key used to
	 * look up that type's list.
	 */
	private void addViews4RgLibraries(RadioGroup rgLibraries) {
		Set<FooterCorpInfo> footerInfos = nearCorps.keySet();
		for (FooterCorpInfo footerInfo : footerInfos) {
			RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button_library, rgLibraries, false);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(0,
					RadioGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			radioButton.setId(footerInfo.getId());
			radioButton.setText(footerInfo.getName());
			radioButton.setTag(footerInfo);
			L.i(TAG, "addViews4RgLibraries" + footerInfo.getName()+footerInfo.getId());
			rgLibraries.addView(radioButton, lp);
		}
	}

	/**
	 * The intro button, its divider and tvIntro/ivIntro are set up only when a brief intro exists,
	 * so those fields stay null otherwise.
	 */
	private void injectView(CorpInfo corpInfo) {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(corpInfo.getName() == null ? "" : corpInfo.getName());
		findViewById(R.id.btnDone).setVisibility(
				View.GONE);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		
		btnNear = findViewById(R.id.rightCommpundBtn);
		btnNear.setVisibility(View.VISIBLE);
		ivNear = (ImageView) btnNear.findViewById(R.id.imageView);
		tvNear = (TextView) btnNear.findViewById(R.id.textView);
		ivNear.setImageResource(R.drawable.btn_near);
		tvNear.setText(R.string.near_library);
		btnNear.setOnClickListener(this);

		if (!TextUtils.isEmpty(openMapParams.getBrifIntro())) {
			View vDivider = findViewById(R.id.vDivider);
			vDivider.setVisibility(View.VISIBLE);
			btnIntro = findViewById(R.id.leftCommpundBtn);
			btnIntro.setVisibility(View.VISIBLE);
			ivIntro = (ImageView) btnIntro.findViewById(R.id.imageView);
			tvIntro = (TextView) btnIntro.findViewById(R.id.textView);
			ivIntro.setImageResource(R.drawable.btn_description);
			tvIntro.setText(R.string.description);
			btnIntro.setOnClickListener(this);
		}
		pbWait = (ProgressBar) findViewById(R.id.pbWait);
	}

	/**
	 * 功能:实现起点、终点的搜索结果并且反馈至地图中
	 *
	 * @param startPoint
	 * @param endPoint
	 */
	void searchButtonProcess(GeoPoint startPoint, GeoPoint endPoint) {
		// 隐藏弹出窗口
		if (pop != null) {
			// Hides any open bubble, so it does not stay over the map while the route replaces the
			// overlays.
			pop.hidePop();
		}
		isOnSearch = true;
		route = null;
		transit = null;
		// 对起点终点的坐标进行赋值，根据坐标进行搜索
		MKPlanNode stNode = new MKPlanNode();
		stNode.pt = startPoint;
		MKPlanNode enNode = new MKPlanNode();
		enNode.pt = endPoint;
		// Both nodes are given by coordinates, with the same province name as the search region.
		// The result arrives asynchronously in onGetDrivingRouteResult.
		mSearch.drivingSearch("广东省", stNode, "广东省", enNode);
		findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
	}

	private void loadNearCorpInfos(OpenMapParams openMapParams) {
		loadTask = new NearCorpsInfoLoadTask();
		loadTask.setAsyncTaskListener(this);
		L.i(TAG, "" + openMapParams.getNearUrl());
		// The request URL is built from the center's longitude then latitude, not from getNearUrl,
		// which is only logged above.
		loadTask.execute(String.format(WebInterfacesZS.NEARBY_LIBRARY, "" + openMapParams.getLongitude(), "" + openMapParams.getLatitude()));
		tasks.add(loadTask);
	}

	/**
	 * Rebuilt on every call from the current nearCorps, so a new set of radio buttons reflects the
	 * latest load. Dismissing it resets the near button and the markers.
	 */
	public void initNearPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.map_popup, null);
		RadioGroup rgLibraries = (RadioGroup) contentView.findViewById(R.id.rgLibraries);
		rgLibraries.setOnCheckedChangeListener(this);
		addViews4RgLibraries(rgLibraries);
		int width = DisplayUtil.getScreenWidthInPx(this)
				- DisplayUtil.dp2px(this, 30);
		int height = 100;
		nearPopup = new PopupWindow(contentView, width, height);
		nearPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				resetDefaultStyleForBtnNear();
			}
		});
		nearPopup.setFocusable(true);
		// A background drawable is set so outside touches and the back key can dismiss the
		// focusable popup.
		nearPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		nearPopup.setOutsideTouchable(true);
	}

	private void initIntroPopupWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.map_intro_popup, null);
		TextView tvIntro = (TextView) contentView.findViewById(R.id.tvIntro);
		tvIntro.setText(Html.fromHtml(openMapParams.getBrifIntro() == null ? "" : openMapParams.getBrifIntro()));
		int width = DisplayUtil.getScreenWidthInPx(this) - DisplayUtil.dp2px(this, 30);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		introPopup = new PopupWindow(contentView, width, height);
		introPopup.setFocusable(true);
		introPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		introPopup.setOutsideTouchable(true);
		introPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				resetIntroBtn();
			}
		});
	}

	public void initOverlay() {
	}

	/**
	 * Removes every marker, the center one included, and closes the bubble. The view argument is
	 * unused, and callers here pass null.
	 */
	public void clearOverlay(View view) {
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.refresh();
	}


	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		@Override
		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			mCurItem = item;
			// The tapped item's title is written into the cached view before it is turned into a
			// bitmap, so the bubble shows that item's name.
			popupText.setText(getItem(index).getTitle());
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(viewCache) };
			if (pop != null && item != null) {
				if (bitMaps != null) {
					pop.showPopup(bitMaps, item.getPoint(),
							32);
				}
			}
			return true;
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			if (pop != null) {
				pop.hidePop();
			}
			// Returning false leaves taps on empty map space unconsumed once the bubble is hidden.
			return false;
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		// Listeners are detached before cancelling, so no callback from a task that is still
		// finishing reaches the paused activity. The list is then emptied, so later loads start
		// fresh.
		for (NearCorpsInfoLoadTask task : tasks) {
			task.setAsyncTaskListener(null);
			task.cancel(true);
		}
		tasks.clear();
		// The location client keeps running while paused; only its fixes are ignored until
		// onResume clears this flag.
		isLocationClientStop = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		isLocationClientStop = false;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels only if not already cancelled, and drops the listener either way. The location
		// client is stopped here, not on pause.
		if (loadTask != null) {
			if (!loadTask.isCancelled()) {
				loadTask.cancel(true);
			}
			loadTask.setAsyncTaskListener(null);
			loadTask = null;
		}
		mMapView.destroy();
		isLocationClientStop = true;
		if (mLocClient != null)
			mLocClient.stop();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || isLocationClientStop)
				return;
			// Copies the fix into the shared locData, which the location overlay draws and the
			// bubble click listener uses as the route start.
			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDerect();
			myLocationOverlay.setData(locData);
			mMapView.refresh();

		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	public class locationOverlay extends MyLocationOverlay {

		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// Reuses the same text view as the marker bubble, showing a fixed label at the last
			// fix instead of an item title.
			popupText.setBackgroundResource(R.drawable.baidu_popup);
			popupText.setText("我的位置");
			pop.showPopup(BMapUtil.getBitmapFromView(popupText),
					new GeoPoint((int) (locData.latitude * 1e6),
							(int) (locData.longitude * 1e6)),
							8);
			return true;
		}
	}

	/**
	 * Titles and snippets both use the library name, so the bubble text and the duplicate check in
	 * showNearCorpsInMap both rest on names. The center library gets its own marker icon.
	 */
	private OverlayItem addItem2Overlay(CorpInfo corpInfo, boolean isCenter) {
		GeoPoint p1 = new GeoPoint((int) (corpInfo.getLatitude()
				* 1E6), (int) (corpInfo.getLongitude() * 1E6));
		OverlayItem item = new OverlayItem(p1, corpInfo.getName(), "");
		int drawableId;
		if (isCenter) {
			drawableId = R.drawable.nav_turn_via_1;
		} else {
			drawableId = R.drawable.icon_gcoding;
		}
		item.setMarker(getResources().getDrawable(drawableId));
		item.setSnippet(corpInfo.getName());
		item.setTitle(corpInfo.getName());
		mOverlay.addItem(item);
		return item;
	}

	/**
	 * 创建点击弹出泡泡图层
	 */
	private void createOnClickPopupOverlay() {
		// The index argument is ignored. The route always runs from the last location fix to
		// whichever marker was tapped last.
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				// 点击气泡时搜索从当前位置到该点的驾车路线
				searchButtonProcess(
						new GeoPoint((int) (locData.latitude * 1e6),
								(int) (locData.longitude * 1e6)),
								mCurItem.getPoint());
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}

	public void requestLocClick() {
		mLocClient.requestLocation();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish so every exit, back button or back key alike, slides out to
		// the right.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
	}

	@Override
	public void onPreExecute() {
	}

	@Override
	public void onPostExecute(Object obj) {
		// Runs only if the user already pressed the near button while loading. An empty result
		// then undoes the button's pressed look and shows a failure toast.
		if (isShowingNears) {
			if (nearCorps.isEmpty()) {
				resetDefaultStyleForBtnNear();
				ToastManager.showTextToast(this , "对不起，获取附近信息失败");
			} else {
				determineNearPopup();
			}
			pbWait.setVisibility(View.GONE);
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
		// Called once for each loaded library. It groups libraries by type id and name into one
		// list per type.
		CorpInfo corpInfo = (CorpInfo) obj;
		// A new key object is built on each call, so libraries of one type share a list only if
		// FooterCorpInfo equality compares these fields.
		FooterCorpInfo key = new FooterCorpInfo();
		key.setId(corpInfo.getCorptype());
		key.setName(corpInfo.getCorptypename());
		List<CorpInfo> nearCorpInfos = nearCorps.get(key);
		if (nearCorpInfos == null) {
			nearCorpInfos = new ArrayList<CorpInfo>();
			nearCorps.put(key, nearCorpInfos);
		}
		nearCorpInfos.add(corpInfo);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btnNear)) {
			// When nearby results are showing, a press resets the button and markers; otherwise it
			// highlights the button and shows them. The flag is flipped after either branch.
			if (isShowingNears) {
				resetDefaultStyleForBtnNear();
			} else {
				ivNear.setImageResource(R.drawable.near_pressed);
				tvNear.setTextColor(getResources().getColor(R.color.light_blue));
				showNear();
			}
			isShowingNears = !isShowingNears;
		} else if (v.equals(btnIntro)) {
			ivIntro.setSelected(!ivIntro.isSelected());
			// The popup's own dismiss listener clears the selection and text color, so closing it
			// here needs no extra reset.
			if (introPopup.isShowing()) {
				introPopup.dismiss();
			} else {
				int x = 0;
				View parent = findViewById(R.id.mapActivityLayout);
				int y = DisplayUtil.dp2px(this, 50);
				introPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
				tvIntro.setTextColor(getResources().getColor(R.color.light_blue));
			}
		} else if (v.equals(btnBack)) {
			finish();
		}
	}

	private void showNear() {
		// While loading, only the spinner is shown, and onPostExecute shows the results when it
		// ends. A finished load with no results is started again.
		if (!loadTask.isFinished()) {
			pbWait.setVisibility(View.VISIBLE);
		} else {
			if (nearCorps.isEmpty()) {
				loadNearCorpInfos(openMapParams);
				pbWait.setVisibility(View.VISIBLE);
			} else {
				determineNearPopup();
			}
		}
	}

	private void determineNearPopup() {
		// With one type, its libraries go straight onto the map. With several, the user picks one
		// in the popup. With none, nothing is shown.
		if (nearCorps.size() == 1) {
			List<CorpInfo> nearCorpInfos = (List<CorpInfo>) nearCorps.values().toArray()[0];
			showNearCorpsInMap(nearCorpInfos);
		} else if (nearCorps.size() > 1) {
			initNearPopupWindow();
			int x = 0;
			View parent = findViewById(R.id.mapActivityLayout);
			int y = DisplayUtil.dp2px(this, 50);
			nearPopup.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, x, y);
		}
	}

	private void resetDefaultStyleForBtnNear() {
		ivNear.setImageResource(R.drawable.near_default);
		tvNear.setTextColor(getResources().getColor(R.color.list_content_text));
		// Clears all markers and puts back only the center one. mOverlay is re-attached first if a
		// route result cleared the map.
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}
		if (!mMapView.getOverlays().contains(mOverlay)) {// 路线显示后图层已被清除
			mMapView.getOverlays().add(mOverlay);
		}
		addItem2Overlay(centerCorpInfo, true);
		mMapView.refresh();
	}

	private void resetIntroBtn() {
		ivIntro.setSelected(false);
		tvIntro.setTextColor(getResources().getColor(R.color.list_content_text));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton buttonView = (RadioButton) group.getChildAt(i);
			// Checks only the matching button and uses the light blue color for it, and unchecks
			// and recolors every other child. Every child must be a RadioButton.
			if (buttonView.getId() == checkedId) {
				// Clearing removes the center marker too, and it is not re-added while a type is
				// shown; resetDefaultStyleForBtnNear restores it.
				clearOverlay(null);
				FooterCorpInfo footerInfo = (FooterCorpInfo) buttonView.getTag();
				List<CorpInfo> nearCorpInfos = nearCorps.get(footerInfo);
				showNearCorpsInMap(nearCorpInfos);
				buttonView.setChecked(true);
				buttonView.setTextColor(getResources().getColor(R.color.light_blue));
			} else {
				buttonView.setChecked(false);
				buttonView.setTextColor(getResources().getColor(R.color.rbColor));
			}
		}
	}

	private void showNearCorpsInMap(List<CorpInfo> nearCorpInfos) {
		if (!mMapView.getOverlays().contains(mOverlay)) {// 路线显示后图层已被清除
			mMapView.getOverlays().add(mOverlay);
		}
		for (CorpInfo corpInfo : nearCorpInfos) {
			// Libraries whose name matches the center library are skipped, so the center is not
			// marked twice.
			if (!corpInfo.getName().equals(centerCorpInfo.getName())) {
				addItem2Overlay(corpInfo, false);
			}
		}
		mMapView.refresh();
	}

}
