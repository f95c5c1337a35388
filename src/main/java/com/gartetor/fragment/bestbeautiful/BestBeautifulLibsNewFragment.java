/*
 * Shows a paged grid of the newest BestLibsInfo items, each page loaded from
 * WebInterfaces.BESTLIBS_NEW_URL by a BestLibsContentLoad task. The task's callbacks make up the
 * data path: onPreExecute creates tempList, onUpdateProgress collects items into it, and
 * onPostExecute merges them into infoList (clearing it first on pull refresh), updates paging from
 * PageInfo, broadcasts notifyDataAction and starts cover downloads that refresh the adapter. A
 * next page is requested when the grid stops scrolling at its last item or when a
 * loadNextPageAction broadcast arrives, while pull refresh and reload restart from page 1. A
 * LoadStateFragment overlays the first-page load and receives success or failure through a
 * Handler. currentPage, totalPage and infoList are static, so they outlive the instance and are
 * reset in onDestroy.
 */
package com.gartetor.fragment.bestbeautiful;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.gartetor.ui.BestBeatifulLibSearchActivity;
import com.gartetor.ui.BestBeautifulLibImageActivity;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.PullToRefreshBase;
import com.gartetor.widget.PullToRefreshGridView;
import com.gartetor.widget.PullToRefreshView;
import com.superlib.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BestBeautifulLibsNewFragment extends Fragment implements View.OnClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
        LoadStateFragment.OnReloadClickListener, PullToRefreshView.OnHeaderRefreshListener, AsyncTaskListener,
        PullToRefreshBase.OnRefreshListener {
    private GridView gvContent = null;
    private BestBeautifulLibsNewAdapter gvAdapter = null;
    private EditText etSearch = null;// 搜索框
    private Activity mActivity = null;
    private ImageView ivHome= null,ivAbout = null;
    private FrameLayout loadStateContainer = null;
    private Fragment loadStateFragment;
    private LoadSateCallback loadSateCallback;
    private BestLibsContentLoad contentLoad = null;
    private ImageCache imageCache = null;
    /**
     * Covers are downloaded and looked up with the same "small" token as the adapter's PRE_STRING;
     * if the two differed, downloaded covers would not be found.
     */
    private String PRE_STRING = "small";
    private int getLastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    /**
     * isMore comes from the last PageInfo; isLoading is true from onPreExecute to onPostExecute
     * and blocks further page requests in between.
     */
    private boolean isMore = false,isLoading = false;;
    /**
     * True means the load-state overlay must be added again; set false once it is added and back
     * to true after a successful first load.
     */
    private boolean isRemoveLoadState = true;
    private ConnectionChangeReceiver mNetwrokReceiver;
    /**
     * True while a pull refresh is in flight; it decides whether results replace the list and
     * whether the refresh animation is completed.
     */
    private AtomicBoolean isPushHeader = new AtomicBoolean(false);
    private View rlWaitMore = null;
    private TextView tvMore = null;
    private ProgressBar pbMore = null;
    public static final int PAGE_SIZE = 15;
    /**
     * Marks a load started by scrolling to the end, which shows the footer spinner rlWaitMore
     * until onPostExecute.
     */
    private boolean isFootr = false;
    private PullToRefreshGridView refreshView = null;
    
    
    /**
     * currentPage is 1-based and goes into the request URL; because it is static, every instance
     * shares it.
     */
    public static int currentPage = 1, totalPage = 0;
    /**
     * Replaced in onActivityCreated and handed to the adapter, so additions here show in the grid
     * after notifyDataSetChanged.
     */
    public  static ArrayList<Map<String,BestLibsInfo>> infoList = null;
    /**
     * Request code for the detail activity started from onItemClick.
     */
    public int New = 2;

    public BestBeautifulLibsNewFragment() {
        L.e("lxy", "new new  newn new ");
    }

    private void registerNetworkReceiver() {
        mNetwrokReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetwrokReceiver = new ConnectionChangeReceiver();
        mActivity.registerReceiver(mNetwrokReceiver, filter);
    }

    private void unRegisterNetworkReceiver() {
        if (mNetwrokReceiver != null) {
            mActivity.unregisterReceiver(mNetwrokReceiver);
        }
    }

    public static BestBeautifulLibsNewFragment newInstance() {
        BestBeautifulLibsNewFragment fragment = new BestBeautifulLibsNewFragment();
        return fragment;
    }

    /**
     * Acts only when both mobile and Wi-Fi info are present and disconnected; on a device where
     * one of them is null, the inner check fails and nothing happens.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        private final String TAG = ConnectionChangeReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (!(mobNetworkInfo != null && mobNetworkInfo.isConnected())
                    && !(wifiNetworkInfo != null && wifiNetworkInfo.isConnected())) {
                if (mobNetworkInfo != null && !mobNetworkInfo.isConnected() && wifiNetworkInfo != null
                        && !wifiNetworkInfo.isConnected()) {
                    showToast(R.string.message_no_network);
                    if (contentLoad != null && !contentLoad.isCancelled()) {
                        contentLoad.cancel(true);
                        contentLoad.setAsyncTaskListener(null);
                        // Paging increments currentPage before loading, so undoing it makes the
                        // next attempt fetch the same page again.
                        if (isLoading && currentPage > 1) {
                            currentPage--;
                        }
                        isLoading = false;
                        rlWaitMore.setVisibility(View.GONE);
                        isFootr = false;
                    }
                }
            }
        }

    };
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The host activity must implement OnShowToast, otherwise this cast throws
        // ClassCastException.
        onShowToast = (BestBeautifulLibsPublishFragment.OnShowToast) activity;
    }
    private BestBeautifulLibsPublishFragment.OnShowToast onShowToast = null;
    public void setOnShowToast(BestBeautifulLibsPublishFragment.OnShowToast onShowToast){
        this.onShowToast = onShowToast;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.best_beautiful_libs_new_or_search_content, null);
        etSearch = (EditText) v.findViewById(R.id.etSearch);
        rlWaitMore = v.findViewById(R.id.rlWaitMore);
        // With focus disabled, a tap reaches onClick and opens the search activity instead of the
        // keyboard.
        etSearch.setFocusable(false);
        etSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener(this);
        loadStateContainer = (FrameLayout) v.findViewById(R.id.loadStateContainer);
        refreshView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
        gvContent = (GridView) v.findViewById(R.id.gridview);
        gvContent.setOnItemClickListener(this);
        refreshView.setOnScrollListener(this);
        refreshView.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e("onResume");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageCache = ImageCache.getInstance();
        // The overlay is added before any load so that loadSateCallback exists when results or
        // failures arrive.
        addLoadStateFragment();
        infoList = new ArrayList<Map<String,BestLibsInfo>>();
        gvAdapter = new BestBeautifulLibsNewAdapter(getActivity(), infoList);
        gvContent.setAdapter(gvAdapter);
        if(NetUtil.checkNetwork(mActivity)){
            loadNewInfos();
        }else{
            // Posting defers loadFailed until after this callback returns, giving the load-state
            // fragment committed above time to attach.
            getView().post(new Runnable() {
                
                @Override
                public void run() {
                    loadSateCallback.loadFailed(getString(R.string.message_no_network)+"\n"+getString(R.string.retry_load), 0);
                }
            });
        }
        // Both receivers are unregistered in onDestroy.
        registerNetworkReceiver();
        registerLoadNextReceiver();
    }

    /**
     * Unlike loadNextPage, this checks neither isMore nor the network; it only skips while a load
     * is running.
     */
    private BroadcastReceiver loadNextPageReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAciton = intent.getAction();
            if (intentAciton.equals(ApplicationConfig.loadNextPageAction)) {
                if(!isLoading){
                    currentPage++;
                    loadNewInfos();
                }
            } 
        }
    };

    private void registerLoadNextReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ApplicationConfig.loadNextPageAction);
        getActivity().registerReceiver(loadNextPageReceiver, filter);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.etSearch:
            Intent intent = new Intent(mActivity, BestBeatifulLibSearchActivity.class);
            intent.putExtra("channel", 7);
            startActivity(intent);
            mActivity.overridePendingTransition(R.anim.alpha_in, R.anim.hold);
            break;
        
        }
    }

    /**
     * 消费所有输入法动作，这里不触发搜索
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE
                && actionId != EditorInfo.IME_ACTION_NEXT
                && event != null && event.getAction() == KeyEvent.ACTION_UP) {
            event.getKeyCode();
        }
        return true;
    }
    
    /**
     * 加载更多时
     */
    private void loadNextPage() {
        // A footer load needs no load running, more items reported by the last page, and a
        // network; otherwise the page number stays unchanged.
        if ( !isLoading &&  isMore) {
            if (NetUtil.checkNetwork(mActivity)) {
                currentPage++;
                loadNewInfos();
            }

        }
    }
    /**
     * Toasts go through the host activity and are silently dropped when no listener is set.
     */
    private void showToast(int strId){
        if(onShowToast != null){
            onShowToast.onshowToast(strId);
        }
    }
    private void loadNewInfos(){
        // The page and size fill the format, for example page 2 with PAGE_SIZE 15.
        String NEW_URL = String.format(WebInterfaces.BESTLIBS_NEW_URL, currentPage, PAGE_SIZE);
        L.e("最新   ", NEW_URL);
        // Cancelling and detaching the previous task keeps its late callbacks from mixing stale
        // items into tempList.
        cancelLoadTask();
        rlWaitMore.setVisibility(View.GONE);
        contentLoad = new BestLibsContentLoad();
        contentLoad.setAsyncTaskListener(BestBeautifulLibsNewFragment.this);
        contentLoad.execute(new String[] { NEW_URL });
    }
    private void addLoadStateFragment() {
        // Guarded so the overlay is only added once between successful loads.
        if (isRemoveLoadState) {
            loadStateFragment = LoadStateFragment.getInstanceAndCommit(this, getFragmentManager(),
                    R.id.loadStateContainer);
            loadSateCallback = (LoadSateCallback) loadStateFragment;
            isRemoveLoadState = false;
        }
    }
    /**
     * Starts a download for every item in infoList, not just the newest page; items with an empty
     * URL are skipped, and each finished task refreshes the whole grid.
     */
    private void downloadCover(){
        if(infoList.size() > 0){
            for(int i = 0; i < infoList.size();i++){
                    String url = infoList.get(i).get("bestLibsInfo").getImageUrl();
                    if(StringUtil.isEmpty(url)) continue;
                    url = url.replace("{type}", PRE_STRING);
                    WebImgDownlaodTask task = new WebImgDownlaodTask(mActivity);
                    task.setFromResource(true);
                    task.setAsyncTaskListener(new AsyncTaskListenerImpl() {

                        @Override
                        public void onPostExecute(Object obj) {
                            gvAdapter.notifyDataSetChanged();
                        }
                    });
                    task.execute(new String[] { url, PathUtil.getImageLocalPath(url, PRE_STRING) });
            }
        }
    
    }
    /**
     * gv点击跳转到上墙中详情中
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    
       Intent intent = new Intent(getActivity(), BestBeautifulLibImageActivity.class);
        intent.putExtra("position",position);
        intent.putExtra("from","newest");
        startActivityForResult(intent,New);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Without the "position" extra the default is the current selection, so the selection
        // stays; a praise made in the detail view only needs a redraw.
        if(data != null){
            int position = data.getIntExtra("position",gvContent.getSelectedItemPosition());
           if(position != gvContent.getSelectedItemPosition()){
               gvContent.setSelection(position);
           }
           boolean isPraise = data.getBooleanExtra("addToGood", false);   
           if(isPraise){
               gvAdapter.notifyDataSetChanged();
           }
        }
    };
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // Example: with 15 items the load fires when item 14 is last visible at rest.
            if(view.getLastVisiblePosition() == view.getCount() - 1){
                isFootr = true;
                loadNextPage();
            }
        
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterNetworkReceiver();
        getActivity().unregisterReceiver(loadNextPageReceiver);
        cancelLoadTask();
        // Clearing the static paging state and list means the next instance starts again at page
        // 1.
        currentPage = 1;totalPage = 0;
        infoList.clear();
    }
    private void cancelLoadTask(){
        if (contentLoad != null) {
            if(!contentLoad.isCancelled()){
              contentLoad.cancel(true);
              contentLoad.setAsyncTaskListener(null);
            }
            contentLoad =null;
        }
    }
    @Override
    public void onReloadClick() {
        // The overlay's retry restarts from page 1 as a normal first load, not as a pull refresh,
        // so the overlay handles the result.
        totalPage = 0;currentPage = 1;
        isFootr=false;
        isPushHeader.set(false);
        loadNewInfos();
    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        isFootr=false;
        totalPage = 0;isPushHeader.set(true);
        currentPage = 1;
        loadNewInfos();
    }
    private ArrayList<Map<String,BestLibsInfo>> tempList = null;
  @Override
    public void onPreExecute() {
      // A fresh list per load; onUpdateProgress adds only while it is non-null, and onPostExecute
      // sets it back to null.
      tempList= new ArrayList<Map<String,BestLibsInfo>>();
        isLoading = true;
      if(isFootr){
          rlWaitMore.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onPostExecute(Object obj) {
        isLoading = false;
        if(isFootr){
            rlWaitMore.setVisibility(View.GONE);
            isFootr=false;
        }
        if (obj != null) {
            PageInfo pageInfo = (PageInfo)obj;
            // The server's page number overrides the local one.
            currentPage = pageInfo.getCpage();
            totalPage = pageInfo.getTotalPage();
            int totalItem = pageInfo.getCount();
            // Example: with a count of 40, page 2 gives 40 > 30, so more exist; page 3 gives 40 >
            // 45, so there are none.
            if(totalItem > currentPage * PAGE_SIZE){
                isMore = true;
            }else{
                isMore = false;
            }
        }
        if(tempList != null && tempList.size() > 0){
           // A pull refresh replaces the shown items; other loads append.
           if(isPushHeader.get()){
                infoList.clear();
            }
            infoList.addAll(tempList);
            Intent intent = new Intent(ApplicationConfig.notifyDataAction);
            if(mActivity != null){
              mActivity. sendBroadcast(intent);
            }
            gvAdapter.notifyDataSetChanged();
        }else if(tempList != null && tempList.size() == 0 && isPushHeader.get() ){
                ToastManager.showTextToast(mActivity, getString(R.string.message_no_network));
        }
        downloadCover();
        tempList = null;
        boolean result = obj != null ? true:false;
        // Only a first-page load that is not a pull refresh reports to the load-state overlay.
        if (currentPage == 1 && !isFootr && !isPushHeader.get()) {
            addLoadStateFragment();
            int i = result ? SUCCESS : FAIL;
            refreshViewHandler.obtainMessage(i).sendToTarget();
        }
        if(isPushHeader.get()){
            refreshView.onRefreshComplete();
            isPushHeader.set(false);
        }
        // A failed footer load gives back the page that was counted before the request.
        if (!result && currentPage > 1) {
            currentPage--;
        }
    }

    @Override
    public void onUpdateProgress(Object obj) {
        // Items that are not maps, or that arrive after the load finished, are ignored.
        if(obj != null && obj instanceof Map && tempList != null){
           Map<String,BestLibsInfo> item = (Map<String,BestLibsInfo>) obj;
            tempList.add(item);
        }
    }
    private final int FAIL = 1, SUCCESS = 2;
    /**
     * Messages are handled on the thread that created the fragment. Success hands the overlay back
     * and marks it for re-adding, and failure picks a message by network state.
     */
    Handler refreshViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int action = msg.what;
            if (action == SUCCESS) {
                loadSateCallback.loadSuccess(getFragmentManager());
                isRemoveLoadState = true;
            } else if (action == FAIL) {
                if (NetUtil.checkNetwork(mActivity)) {
                    loadSateCallback.loadFailed(getString(R.string.retry_load), 0);
                } else {
                    loadSateCallback.loadFailed(getString(R.string.message_no_network) + "\n"
                            + getString(R.string.retry_load), 0);
                }
            }
        };
    };

    @Override
    public void onRefresh() {
        isFootr=false;
        totalPage = 0;isPushHeader.set(true);
        currentPage = 1;
        loadNewInfos();
    }

    
}
