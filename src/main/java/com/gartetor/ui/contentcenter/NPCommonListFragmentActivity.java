/*
 * Shows one list of channels that it fetches page by page from a request URL built from the
 * intent's arguments. It lets the user subscribe to or unsubscribe from a channel through a bound
 * service, and tapping a row opens that channel's content. The activity passes its intent's
 * "bundle" extra to the fragment as its arguments, with the title-bar flag forced on. A right
 * fling or Back returns that bundle's groupPosition as the result. The fragment appends each
 * fetched page to channelList and asks for the next page when the user scrolls to the end. The
 * loadingMore flag blocks a new request while one is pending, and after a page comes back empty.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ContentCenterChannelsImageLoadTask;
import com.gartetor.logic.NPHotRecommendAsyncTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NPCommonListFragmentActivity extends DefaultFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create the list fragment and add it as our sole content.
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only when the content container is empty, so after recreation the
        // restored fragment is reused instead of being stacked under a second copy. The intent
        // must carry the "bundle" extra, because getBundleExtra returns null when it is absent.
        if (fm.findFragmentById(android.R.id.content) == null) {
        	NPCommonListFragment list = new NPCommonListFragment();
            Bundle b = getIntent().getBundleExtra("bundle");
            // Forcing this flag to true makes the fragment's onCreateView call showTitleBar for
            // every list opened through this activity.
            b.putBoolean(titleBarkey, true);
            list.setArguments(b);
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
		setGestureDetector();
	}
	
	
	
	/**
	 * dispatchTouchEvent sends every touch to this detector first, so a right fling anywhere on
	 * the screen closes it the same way Back does.
	 */
	private void setGestureDetector(){
		gestureDetector = new GestureDetector(NPCommonListFragmentActivity.this, new MyGestureListener(NPCommonListFragmentActivity.this){

			public void onFling2RightDetected() {
				finishWithGroupPositionKey();
			}
			
		});;
	}
	
	public static final String titleBarkey = "isTitleBarShow";
	
	/**
	 * Implements the adapter's subscription callbacks, the connection to RssCloudService and
	 * scroll-driven paging. Its arguments come from the activity's bundle.
	 */
	public static class NPCommonListFragment extends ListFragment implements NPChannelAdapter.SubscriptionListener, ServiceConnection, AbsListView.OnScrollListener{
		
		/**
		 * When this argument is true, no loading footer is added, so the list shows no "more" row.
		 */
		protected static final String isFooterViewRemovedKey = "footerViewRemoved";

		// View ids the ListFragment expects for its empty view and containers
		static final int INTERNAL_EMPTY_ID = 16711681;
		/**
		 * onCreateView gives these ids to views in the custom layout, so that ListFragment's
		 * built-in lookups find the progress container, the list container and the empty view
		 * there.
		 */
		static final int INTERNAL_PROGRESS_CONTAINER_ID = 16711682;
		static final int INTERNAL_LIST_CONTAINER_ID = 16711683;

		/**
		 * This is the Adapter being used to display the list's data.
		 */
		NPChannelAdapter mAdapter;

		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;

		String mCurFilter;
		
		private RssCloudService.RssCloudBinder rssCloudBinder;
		private static final String TAG = NPCommonListFragment.class.getSimpleName();
		
		private static final int CHANNEL_REQUEST_CODE = 0 ;
		/**
		 * The one-based page inserted into the request URL. loadData raises any value below 1 to
		 * 1.
		 */
		int curPage;
		/**
		 * Used by onScroll: when the list holds exactly this many rows plus the footer, reaching
		 * the end requests the next page even if the first row is still visible.
		 */
		protected int numPerPage;
		
		ArrayList<RssChannelInfo> channelList ;
		/**
		 * Starts as true, so scrolling before the first result arrives requests nothing. It turns
		 * false only after a non-empty page arrives.
		 */
		boolean loadingMore = true;
        View loadingMoreFootView ;
        
        private static final int NP_LOADER_ID = 0;
        
        private SqliteCollectionsDao collectionsDao;
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setEmptyText(getActivity().getString(R.string.no_data));
			setHasOptionsMenu(true);
			getListView().setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
			// Create an empty adapter we will use to display the loaded data.
			
			if(channelList == null){
				channelList = new ArrayList<RssChannelInfo>();
			}else{
				// The list is cleared when the fragment is re-attached, so the first page that
				// loadData appends does not sit next to the old rows.
				channelList.clear();
			}
			// The adapter wraps channelList itself, so adding to that list and calling
			// notifyDataSetChanged is enough to show new rows.
			if(mAdapter == null){

				mAdapter = new NPChannelAdapter(getActivity(), channelList);
				collectionsDao = SqliteCollectionsDao.getInstance(getActivity().getApplicationContext());
				mAdapter.setCollectionsDao(collectionsDao);
				mAdapter.setBitmapScaled(2);
				mAdapter.setSubscriptionListener(this);
				setListAdapter(mAdapter);
			}
			// Start out with a progress indicator.
			setListShownNoAnimation(false);
			
            loadData();
			// With flags 0, binding does not start the service. Until onServiceConnected runs,
			// rssCloudBinder stays null and the subscription callbacks skip the service call.
			getActivity().bindService(new Intent(getActivity(), RssCloudService.class), this, 0);
		}
		
		protected static final int COVER_DOWNLOAD_FINISHED = 30; 
		/**
		 * The task gets this handler and signals here when a channel's cover download is done. The
		 * list is redrawn only when the message carries a channel.
		 */
		private Handler loadHandler = new  Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case COVER_DOWNLOAD_FINISHED:
						Bundle data = msg.getData();
						RssChannelInfo channelInfo = (RssChannelInfo) data.getSerializable(ChannelAdapter.CHANNEL);
						if(channelInfo != null && channelList != null){
							mAdapter.notifyDataSetChanged();
						}
						break;
					default:
						break;
				}
			};
		};
		
		
		
		/**
		 * Each call fetches the page given by curPage. onPostExecute appends the results, and
		 * onUpdateProgress starts an icon download for each channel that has a non-empty image URL
		 * and uuid. Example: a page of 10 channels sets loadingMore to false, so paging can
		 * continue. An empty page sets it to true and removes the footer, which ends paging.
		 */
		final void loadData() {
			NPHotRecommendAsyncTask hotRecommendAsyncTask = new NPHotRecommendAsyncTask(getActivity(),new AsyncTaskListenerImpl(){
				@Override
				public void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onPostExecute(Object obj) {
					super.onPostExecute(obj);
					if(obj != null){
						List<RssChannelInfo> page = (List<RssChannelInfo>) obj;
						channelList.addAll(page);
						mAdapter.notifyDataSetChanged();
						loadingMore = page.isEmpty();
					}
					// The result can arrive after the fragment's view is destroyed, so view
					// updates are skipped in that case.
					if (getView() != null) {
						if (loadingMore && loadingMoreFootView != null) {
							getListView().removeFooterView(loadingMoreFootView);
						}
						setListShownNoAnimation(true);
					}
				}

				@Override
				public void onUpdateProgress(Object obj) {
					super.onUpdateProgress(obj);
					if(obj != null){
						RssChannelInfo channelInfo = (RssChannelInfo)obj;
						if(channelInfo.getImgUrl() != null && !channelInfo.getImgUrl().equals("") && channelInfo.getUuid() != null && !channelInfo.getUuid().equals("")){
							ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(getActivity());
							task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
								@Override
								public void onPostExecute(Object obj) {
									mAdapter.notifyDataSetChanged();
								}
							});
							task.execute(channelInfo.getImgUrl(),channelInfo.getUuid(),PathUtil.getLocalIconPath(channelInfo.getImgUrl()));
						}
					}
				}
			});
			hotRecommendAsyncTask.setCollectionsDao(collectionsDao);
			hotRecommendAsyncTask.setLoadHandler(loadHandler);
			// The first call, with the default curPage of 0, requests page 1.
			curPage = curPage > 1? curPage: 1;
			Log.i(TAG, "curPage: " + curPage);
			String requestUrl = formatRequestUrl();
			hotRecommendAsyncTask.execute(requestUrl);
		}

		/**
		 * The "requestUrl" argument is a format string, and which values fill it depends on the
		 * mode. A search fills (keyWord, curPage). A missing areaId, detected through the -10
		 * default, fills (curPage) only. Otherwise it fills (areaId, curPage); for example, areaId
		 * 5 on page 2 fills the two placeholders with 5 and 2 in that order.
		 */
		private String formatRequestUrl() {
			String requestUrl = getArguments().getString("requestUrl");
			int areaId = getArguments().getInt("areaId",-10);
			boolean isSearch = getArguments().getBoolean("isSearch",false);
			if(isSearch){
				String keyWord = getArguments().getString("keyWord");
				requestUrl = String.format(requestUrl, keyWord,curPage);
			}else{
				if(areaId == -10)
					requestUrl = String.format(requestUrl, curPage);
				else
					requestUrl = String.format(requestUrl, areaId , curPage);
			}
			return requestUrl;
		}
		
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_list_np_common, null);
			
			
			
			root.findViewById(R.id.progressContainer).setId(
					NPCommonListFragmentActivity.NPCommonListFragment.INTERNAL_PROGRESS_CONTAINER_ID);
			root.findViewById(R.id.listContainer).setId(
					NPCommonListFragmentActivity.NPCommonListFragment.INTERNAL_LIST_CONTAINER_ID);

			final View emptyView = root.findViewById(R.id.empty);
			// Tapping the empty view shows the progress indicator and reloads from page 1.
			emptyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setListShownNoAnimation(false);
					loadingMore = true;
					curPage = 1;
					loadData();
				}
			});
			emptyView.setId(NPCommonListFragmentActivity.NPCommonListFragment.INTERNAL_EMPTY_ID);
			
			
		    final ListView lvContent = (ListView) root.findViewById(android.R.id.list);
		    
		    
		    // onCreateView runs before onActivityCreated sets the adapter. That order matters
		    // because on older platform versions a footer must be added before the list gets its
		    // adapter.
		    boolean footerViewRemoved = getArguments().getBoolean(isFooterViewRemovedKey);
		    if(!footerViewRemoved){
		        loadingMoreFootView = inflater.inflate(R.layout.listview_footer_more, null);
		        lvContent.addFooterView(loadingMoreFootView);
		    }
		    lvContent.setFooterDividersEnabled(true);
		    
		    lvContent.setOnScrollListener(this);
		    
		    if(getArguments().getBoolean(titleBarkey)){
		    	showTitleBar(root);
		    }
			return root;
		}

		/**
		 * The title is the area name, or a fixed search-results title when isSearch is set. The
		 * back arrow goes through the activity's onBackPressed, so it also returns groupPosition.
		 */
		private void showTitleBar(RelativeLayout root) {
			root.findViewById(R.id.titleLayout).setVisibility(View.VISIBLE);
			boolean isSearch = getArguments().getBoolean("isSearch",false);
			if(!isSearch){
				TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
				String areaName = getArguments().getString("areaName");
				tvTitle.setText(areaName);
			}else{
				TextView tvTitle = (TextView) root.findViewById(R.id.tvTitle);
				tvTitle.setText("搜索结果");
			}
			ImageView btnBack = (ImageView) root.findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
		
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			Log.i(TAG, "onDestroy");
			// Undoes the bindService call made in onActivityCreated.
			getActivity().unbindService(this);
		}



		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {

			Log.i("LoaderCustom", "Item clicked: " + id);
			// The footer row's position equals channelList.size(), so taps on it are ignored. For
			// example, with 10 channels the footer is at position 10.
			if(position < channelList.size()){
				RssChannelInfo channelInfo = channelList.get(position);
				Intent intent = new Intent(getActivity(), RssChannelContentActivity.class);
				intent.putExtra("channelInfo", channelInfo);
				intent.putExtra("from", "contentCenter");
				intent.putExtra("position", position);
				intent.putExtra("cataId", "-2");
				// The row position is sent along so that onActivityResult can find the row again.
				startActivityForResult(intent, CHANNEL_REQUEST_CODE);
				getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			}
		}
		

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
		
		/**
		 * When the content screen reports isAdded, the matching row gets addState 2, meaning
		 * added. It is found by the returned position when that is at least 0, and otherwise by
		 * uuid. setAdded(true) then makes the adapter rebuild its rows.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(requestCode == CHANNEL_REQUEST_CODE && data != null){
				
				boolean isAdded = data.getBooleanExtra("isAdded", false);
				int position = data.getIntExtra("position", -1);
				RssChannelInfo channelInfo = data.getParcelableExtra("channelInfo");
				if(isAdded){
					RssChannelInfo channelInfo2 = null;
					if(position> -1){
						channelInfo2 = channelList.get(position);
						channelInfo2.setAddState(2);
					}else if(channelInfo != null){
						String uuid = channelInfo.getUuid();
						for(int i=0;i<channelList.size() ;i++ ){
							channelInfo2 = channelList.get(i);
							if(channelInfo2.getUuid() == uuid || channelInfo2.getUuid().equals(uuid)){
								channelInfo2.setAddState(2);
								break;
							}
						}
					}
					mAdapter.setAdded(true);
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		/**
		 * Forwards the subscription to the service under category "-2", the same value passed to
		 * the content screen. The stat event is recorded even when the service is not bound.
		 */
		@Override
		public void onAddSubscription(RssChannelInfo channelInfo) {
			if(rssCloudBinder != null){
				rssCloudBinder.addSubscription( "-2", channelInfo.getUuid(), channelInfo.getChannel(),channelInfo.getResourceType());
			}
			StatWrapper.onAddSubscribe(getActivity());
		}

		
		@Override
		public void onDelSubscription(RssChannelInfo channelInfo) {
			// Removes the subscription and deletes the channel's locally cached cover file.
			if(rssCloudBinder != null && channelInfo != null){
				rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
				String coverPath = PathUtil.getLocalCoverPath(channelInfo.getUuid());
				File f = new File(coverPath);
				if(f.exists()){
					f.delete();
				}
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			rssCloudBinder = (RssCloudService.RssCloudBinder) service;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}



		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}



		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer. Example: 20 rows plus the footer make 21 items;
			// first visible 12 plus 9 visible equals 21, so a page is requested. When everything
			// fits on screen, the first visible item stays 0, so a request fires only if the rows
			// number exactly numPerPage.
			if(totalItemCount > 1 && (firstVisibleItem > 0 || (totalItemCount-1 == numPerPage)) && firstVisibleItem + visibleItemCount == totalItemCount){
				if(!loadingMore){
					if(NetUtil.checkNetwork(getActivity())){
						loadingMore = true;
						// curPage is raised before loadData so that formatRequestUrl builds the
						// next page's URL.
						curPage ++;
						loadData();
					} else {
						ToastManager.showNoNetWorkMessage(getActivity());
					}
				}
			}
			
		}
	}

	/**
	 * Returns the bundle's groupPosition with RESULT_OK and plays the reverse slide animation.
	 */
	private void finishWithGroupPositionKey() {
		Intent intent = new Intent();
		Bundle b = getIntent().getBundleExtra("bundle");
		int groupPos = b.getInt("groupPosition");
		intent.putExtra("groupPosition", groupPos);
		setResult(RESULT_OK, intent);
		finish();
		this.overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}
	
	private GestureDetector gestureDetector;
	
	@Override
	public void onBackPressed() {
		finishWithGroupPositionKey();
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports an event as handled, the views never receive it.
		return gestureDetector.onTouchEvent(ev) ? true: super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
