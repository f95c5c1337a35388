/*
 * Runs a paged keyword search and shows the results in a grid. The caller sets the keyword with
 * resetData; onActivityCreated then builds the list and adapter and starts page 1. Each
 * BestLibsContentLoad task sends items one at a time to onUpdateProgress, which appends them to
 * infoList. The task ends with a PageInfo in onPostExecute, which updates the paging state,
 * fetches missing cover images and reports success or failure to the load-state fragment.
 * Scrolling to the last cell requests the next page; currentPage, totalPage and infoList are
 * static, so they outlive the instance and are reset in onDestroy.
 */
package com.gartetor.fragment.bestbeautiful;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.video.document.PageInfo;
import com.gartetor.util.L;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.document.BestLibsInfo;
import com.gartetor.fragment.LoadSateCallback;
import com.gartetor.fragment.LoadStateFragment;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.BestLibsContentLoad;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.widget.PullToRefreshGridView;
import com.superlib.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class BestLibsSearchFragment extends Fragment implements
		AsyncTaskListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		LoadStateFragment.OnReloadClickListener {

	private static BestLibsSearchFragment mInstance = null;
	/**
	 * 当前展示的页数
	 */
	public static int currentPage = 1;
	/**
	 * 总的页数
	 */
	public static int totalPage = 0;
	/**
	 * 得到下一页的广播
	 */
	public static final String getNextPageAction = "com.superlib.getNextPageAction4Search";
	/**
	 * 搜索结果列表数据
	 */
	public static ArrayList<Map<String, BestLibsInfo>> infoList = null;
	/**
	 * 图片的缓存对象
	 */
	private ImageCache imageCache;
	/**
	 * 加载当前界面的提示界面
	 */
	private Fragment loadStateFragment;
	/**
	 * 加载状态的回调
	 */
	private LoadSateCallback loadSateCallback;
	/**
	 * 请求码
	 */
	private final int SEARCH = 5;
	/**
	 * 存放书支等内容的视窗
	 */
	private PullToRefreshGridView pullGv = null;
	private GridView gvContent = null;
	private ProgressBar pbWait = null;
	/**
	 * 内容所在的Activity
	 */
	private Activity mActivity = null;
	/**
	 * 当表格无数据时提示的控件
	 */
	private TextView tvTip = null;
	/**
	 * Empty until resetData is called; onReloadClick refuses to search while it is empty, but the
	 * first load in onActivityCreated does not check it.
	 */
	private String keyWord = "";
	/**
	 * 拼接的图片处理
	 */
	private String PRE_STRING = "small";
	/**
	 * 每页展示的条数
	 */
	private int pageSize = 15;
	/**
	 * 内容的查询
	 */
	private BestLibsContentLoad searchTask = null;
	/**
	 * 适应器
	 */
	private BestBeautifulLibsNewAdapter gvAdapter = null;
	/**
	 * 是否正在载入
	 */
	private boolean isLoading = false;
	/**
	 * 是否还有更多
	 */
	private boolean isMore = true;

	private View rlWaitMore = null;

	/**
	 * Builds a new fragment on every call; nothing is cached.
	 */
	public static BestLibsSearchFragment getInstance() {
		return new BestLibsSearchFragment();
	}

    /**
     * 供外部类初始化数据
     * @param keyWord 传入的初始化搜素关键字
     */
	public void resetData(String keyWord) {
        // Only stores the keyword and does not start a search, so it must run before
        // onActivityCreated for the first load to use it.
        this.keyWord = keyWord;
	}

	/**
	 * Cancelling first also clears isLoading, so the guard in loadSearchPage lets the fresh page-1
	 * request through even if an older request was still running.
	 */
	private void loadSearchData() {
		currentPage = 1;
		totalPage = 0;
		isMore = true;
		cancelLoad();
		loadSearchPage();
	}

	private void loadSearchPage() {
		String keyWord = getKeyWord();
		String keySearch = null;
		try {
			keySearch = URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			keySearch = getKeyWord();
		}
		// A request is skipped while another is running or once the last page has been reached.
		if (!isLoading && isMore) {
			// The format arguments are page number, page size and encoded keyword, in that order.
			String url = String.format(WebInterfaces.BESTLIBS_SEARCH_URL,
					currentPage, pageSize, keySearch);
			L.e("lxy",url);
			searchTask = new BestLibsContentLoad();
			searchTask.setAsyncTaskListener(this);
			searchTask.execute(url);
		}
	}
	
/**
 * 取消加载
 */
	private void cancelLoad() {
		if (searchTask != null) {
			if (!searchTask.isCancelled()) {
				searchTask.cancel(true);
			}
			// Detaching the listener stops a cancelled task from calling back into this fragment
			// and changing the list or paging state.
			searchTask.setAsyncTaskListener(null);
			isLoading = false;
			searchTask = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.best_beautiful_libs_new_or_search_content, null);
		// The top bar is hidden and pull-to-refresh is disabled, so new pages arrive only through
		// scrolling.
		view.findViewById(R.id.rlTop).setVisibility(View.GONE);
		pullGv = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_grid);
		pullGv.setPullToRefreshEnabled(false);
		gvContent = pullGv.getRefreshableView();
		tvTip = (TextView) view.findViewById(R.id.tvTip);
		rlWaitMore = view.findViewById(R.id.rlWaitMore);
		pullGv.setOnScrollListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		imageCache = ImageCache.getInstance();
		/** 加载状态界面的初始化 **/
		loadStateFragment = LoadStateFragment.getInstanceAndCommit(this,
				getFragmentManager(), R.id.loadStateContainer);
		loadSateCallback = (LoadSateCallback) loadStateFragment;
		// A fresh list is made each time, and the adapter holds that same reference, so items
		// added later appear after notifyDataSetChanged.
		infoList = new ArrayList<Map<String, BestLibsInfo>>();
		gvAdapter = new BestBeautifulLibsNewAdapter(
				getActivity(), infoList);
		gvContent.setAdapter(gvAdapter);
		gvContent.setOnItemClickListener(this);
		loadSearchData();
	}

	public String getKeyWord() {
		return keyWord;
	}

	@Override
	public void onPreExecute() {
		rlWaitMore.setVisibility(View.VISIBLE);
		// isLoading turns true only when the task reports pre-execute, not when execute is called.
		isLoading = true;
	}

	@Override
	public void onPostExecute(Object obj) {
		boolean result = true;
		rlWaitMore.setVisibility(View.GONE);
		// Walks the whole list after every page; images already cached locally are skipped.
		downloadCover();
		isLoading = false;
		if (obj != null) {
			PageInfo pageInfo = (PageInfo) obj;
			currentPage = pageInfo.getCpage();
			totalPage = pageInfo.getTotalPage();
			int allSize = pageInfo.getCount();
			// Example: count 40 with page size 15 gives 40 > 30 on page 2, so more is true; on
			// page 3, 40 > 45 is false, so paging stops.
			if (allSize > currentPage * pageSize) {
				isMore = true;
			} else {
				isMore = false;
			}
		}else{
			tvTip.setVisibility(View.VISIBLE);
			tvTip.setText("没有搜索到相关信息");
		}
		
		if(obj==null){
			result = false;
			// On failure the page number is stepped back, so the next scroll retries the same
			// page; page 1 stays at 1.
			if (currentPage > 1) {
				currentPage--;
			}
		}
		
		if(result){
			loadSateCallback.loadSuccess(getFragmentManager());
			// A successful reply with zero total pages means no results, so the tip is shown.
			if(totalPage==0){
				tvTip.setVisibility(View.VISIBLE);
				tvTip.setText("没有搜索到相关信息");
			}
		}else{
			// The failure text adds a no-network line when the connectivity check fails.
			if(NetUtil.checkNetwork(mActivity)){
				loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
			}else{
				loadSateCallback.loadFailed(getString(R.string.message_no_network)+
						"\n"+getString(R.string.retry_load), 0);
			}
		}
	}

	@Override
	public void onUpdateProgress(Object obj) {
		if (obj != null) {
			// Each streamed item is appended and shown at once, and a notifyDataAction broadcast
			// is sent for every item.
			Map<String, BestLibsInfo> item = (Map<String, BestLibsInfo>) obj;
			infoList.add(item);
			L.e("lxy", "item <<<<"+item.toString());
			gvAdapter.notifyDataSetChanged();
			Intent intent = new Intent(ApplicationConfig.notifyDataAction);
			if (mActivity != null) {
				mActivity.sendBroadcast(intent);
			}
		}
	}

	/**
	 * 加载图片
	 */
	private void downloadCover() {
		if (infoList.size() > 0) {
			for (int i = 0; i < infoList.size(); i++) {
				// Each map must hold its info under the key "bestLibsInfo".
				String url = infoList.get(i).get("bestLibsInfo")
						.getImageUrl();
				if (!StringUtil.isEmpty(url)) {
					// The "{type}" placeholder is filled with the size name; the local cache is
					// looked up by that URL plus the same size name.
					url = url.replace("{type}", PRE_STRING);
					if (imageCache.getLocalImgByUrl(url, PRE_STRING) == null) {
						WebImgDownlaodTask downloadTask = new WebImgDownlaodTask(
								mActivity);
						downloadTask.setFromResource(true);
						downloadTask
								.setAsyncTaskListener(new AsyncTaskListenerImpl() {
									@Override
									public void onPostExecute(Object obj) {
										// Redraws the grid as each cover finishes, so the new
										// image appears in its cell.
										gvAdapter.notifyDataSetChanged();
									}
								});
						downloadTask.execute(url,
								PathUtil.getImageLocalPath(url, PRE_STRING));
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is requested only when scrolling stops with the last item visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
			loadNextPage();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// The detail screen may return a position; the selection moves only if it differs from
			// the current one.
			int position = data.getIntExtra("position",
					gvContent.getSelectedItemPosition());
			if (position != gvContent.getSelectedItemPosition()) {
				gvContent.setSelection(position);
			}
			boolean isPraise = data.getBooleanExtra("addToGood", false);
			// A praise flag from the detail screen triggers a redraw so the change shows in the
			// grid.
			if (isPraise) {
				gvAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),BestBeautifulLibImageActivity.class);
		// The clicked position and the "search" source go to the detail screen; its result comes
		// back in onActivityResult under request code SEARCH.
		intent.putExtra("position", position);
		intent.putExtra("from", "search");
		startActivityForResult(intent, SEARCH);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private BroadcastReceiver loadNextPageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context mContext, Intent intent) {
			String intentAciton = intent.getAction();
			if (intentAciton.equals(ApplicationConfig.loadNextPageAction)) {
				if (!isLoading) {
					currentPage = currentPage + 1;
					loadSearchPage();
				}
			}
		}

	};
		

	private void loadNextPage() {
		if (!isLoading) {
			// The page is advanced before the request, and loadSearchPage builds the URL from the
			// new value.
			currentPage = currentPage + 1;
			loadSearchPage();
		}
	}

	@Override
	public void onReloadClick() {
		// A reload restarts from page 1 with the stored keyword.
		if(!StringUtil.isEmpty(keyWord)){
			loadSearchData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelLoad();
		// The static paging fields and list would otherwise carry over into the next instance.
		currentPage = 1;
		totalPage = 0;
		infoList.clear();
	}

}
