/*
 * Shows a newspaper area list inside a single fragment that fills the activity's content area. The
 * fragment fetches areas with an async task from the URL in its arguments and refills
 * areaInfosList and childChannels in place, because the adapter holds those same objects. It binds
 * to RssCloudService, and the adapter's subscription callbacks are forwarded through that binder.
 * Expanding a group opens NPCommonListFragmentActivity for that area, and the result collapses the
 * group again. Tapping a child opens RssChannelContentActivity, and its result can refresh the
 * adapter's added state.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SearchViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.NPAreaInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.NPAreaInfoListAsyncTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.StatWrapper;
import com.gartetor.widget.ExpandableListFragment;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The keys below name extras shared with the child activities; the request codes tell their
 * results apart in onActivityResult.
 */
public class NPExpandableListFragmentActivity extends FragmentActivity {
	
	public static final String requestUrlKey = "requestUrl";
	public static final String bundleKey = "bundle";
	public final static String groupPositionKey = "groupPosition";
	public final static String areaIdKey = "areaId";
	public final static String areaNameKey = "areaName";

	private final static int SUBCHILD_ACTIVITY_REQUEST_CODE = 1;
	private final static int CHANNEL_REQUEST_CODE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the earlier fragment into
		// android.R.id.content, so the fragment is added only when none is found; otherwise a
		// second list would stack on top.
		FragmentManager fm = getSupportFragmentManager();

		// Create the list fragment and add it as our sole content.
		if (fm.findFragmentById(android.R.id.content) == null) {
			NPExpandableListFragment list = new NPExpandableListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 报纸内容列表fragment
	 * 
	 */
	public static class NPExpandableListFragment extends ExpandableListFragment
			implements NPChannelAdapter.SubscriptionListener, ServiceConnection {
		
		private static final String TAG = NPExpandableListFragment.class
				.getSimpleName();
		/**
		 * Runs when NPAreaInfoListAsyncTask finishes loading the area list.
		 */
		private AsyncTaskListenerImpl npAreaInfoAsncTaskCallback = new AsyncTaskListenerImpl() {
			@SuppressWarnings("unchecked")
			@Override
			public void onPostExecute(final Object result) {
				// The result can arrive after the fragment was detached, and the UI calls below
				// need an attached activity.
				if (!NPExpandableListFragment.this.isAdded() || NPExpandableListFragment.this.getActivity() == null) {
					return;
				}
				if (result != null) {
					if (result instanceof ArrayList<?>) {
						// Cleared and refilled instead of reassigned, because the adapter was
						// built with this exact list instance.
						areaInfosList.clear(); areaInfosList.addAll((ArrayList<NPAreaInfo>) result);
						mAdapter.notifyDataSetChanged();
						// Each area id gets an empty child list; areas sharing an id share one map
						// entry.
						for (NPAreaInfo areaInfo : areaInfosList) {
							childChannels.put(areaInfo.getAreaId(), 
									new ArrayList<RssChannelInfo>());
						}
						
						// A non-null result that is not an ArrayList leaves the progress view
						// showing.
						setListShown(true);
					}
				} else {
					// A null result still reveals the list, so the empty view (tap to retry)
					// appears.
					setListShown(true);
				}
			}
		};
		
		
		/**
		 * These ids replace the layout's own ids on the progress container, list container and
		 * empty view in onCreateView.
		 */
		static final int INTERNAL_EMPTY_ID = 0x00ff0001;
		static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
		static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
		
		protected int numPerPage ;
		
		SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
		
		/*
		 * 收藏数据库访问对象
		 */
		private SqliteCollectionsDao collectionsDao;
		
		NPExpandableListAdapter mAdapter;

		ArrayList<NPAreaInfo> areaInfosList;
		/**
		 * Child channel lists keyed by area id, not by group position.
		 */
		private HashMap<Integer, List<RssChannelInfo>> childChannels;
		
		String mCurFilter;
		
		/**
		 * Stays null until the service connects; subscription calls to the service are skipped
		 * while it is null.
		 */
		private RssCloudService.RssCloudBinder rssCloudBinder;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			setEmptyText(getActivity().getString(R.string.no_data));

			// Create an empty areaInfosList for our areaInfosList adapter at this point.
			if (areaInfosList == null) {
				areaInfosList = new ArrayList<NPAreaInfo>();
				childChannels = new HashMap<Integer, List<RssChannelInfo>>();
			} else {
				areaInfosList.clear();
				childChannels.clear();
			}
			collectionsDao = SqliteCollectionsDao.getInstance(getActivity()
					.getApplicationContext());
			// The adapter is created once; later passes reuse it over the same cleared
			// collections.
			if (mAdapter == null) {
				mAdapter = new NPExpandableListAdapter(getActivity(),
						areaInfosList, childChannels);
				mAdapter.setCollectionsDao(collectionsDao);
				mAdapter.setOnAddSubscriptionListener(this);
				setListAdapter(mAdapter);
			}

			// Shows the progress view until the load callback calls setListShown(true).
			setListShownNoAnimation(false);
			loadData();
			// Flags 0 omits BIND_AUTO_CREATE, so onServiceConnected fires only once the service
			// has been created by some other start or bind.
			getActivity().bindService(new Intent(getActivity(), RssCloudService.class),
					NPExpandableListFragment.this, 0);
		}

		/**
		 * Every call starts a new task, so repeated taps on the empty view can run several loads,
		 * each replacing the list when it completes.
		 */
		final void loadData (){

			// Without arguments the URL is an empty string; with arguments but no requestUrl
			// entry, getString yields null.
			String requestUrl = (getArguments() == null) ? "" : getArguments().getString(requestUrlKey);
			
			NPAreaInfoListAsyncTask areaInfoListAsyncTask = new NPAreaInfoListAsyncTask(npAreaInfoAsncTaskCallback);
			areaInfoListAsyncTask.execute(new String[] { requestUrl });				
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			FrameLayout root = (FrameLayout)inflater.inflate(
					R.layout.fragment_list_np_expandable, null);
			// Swapping in the internal ids must happen before returning the view, since the list
			// fragment uses these ids to toggle loading and list states.
			root.findViewById(R.id.progressContainer).setId(
					INTERNAL_PROGRESS_CONTAINER_ID);
			root.findViewById(R.id.listContainer).setId(
					INTERNAL_LIST_CONTAINER_ID);

			TextView tvLoading = (TextView) root.findViewById(R.id.tvLoading);
			tvLoading.setText(R.string.loading_newspaper_please_wait);
			
			View emptyView= root.findViewById(R.id.empty);
			// Tapping the empty view retries the area load.
			emptyView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadData();
				}
			});
			
			emptyView.setId(INTERNAL_EMPTY_ID);
			return root;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pairs with the bindService call in onActivityCreated.
			getActivity().unbindService(this);
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			// The group's area id becomes the key into childChannels.
			int childGroupKey = areaInfosList.get(groupPosition).getAreaId();
			startNPCommonListFragmentActivity(groupPosition);
			// Each expansion resets this area's child list to empty; the area's contents are shown
			// in the launched activity instead.
			childChannels.put(childGroupKey, new ArrayList<RssChannelInfo>());
			if (childChannels.get(childGroupKey) == null) { // load from web
				Log.i(TAG, "load from web for child group:" + childGroupKey);
			} else {
				Log.i(TAG, "load from local for child group:" + childGroupKey);
			}
			
			super.onGroupExpand(groupPosition);

		}

		/**
		 * The bundle carries the group position (read back on return to collapse the group), the
		 * area id and name, and the newspaper location URL, all wrapped under bundleKey.
		 */
		private void startNPCommonListFragmentActivity(int groupPosition) {
			Intent intent = new Intent(getActivity(), NPCommonListFragmentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt(groupPositionKey, groupPosition);
			bundle.putInt(areaIdKey, areaInfosList.get(groupPosition).getAreaId());
			bundle.putString(areaNameKey, areaInfosList.get(groupPosition).getAreaName());
			bundle.putString(requestUrlKey, WebInterfaces.RESOURCE_NP_LOCATION);
			intent.putExtra(bundleKey, bundle);
			startActivityForResult(intent, SUBCHILD_ACTIVITY_REQUEST_CODE);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		}
		
		@Override
		public void onGroupCollapse(int groupPosition) {
			super.onGroupCollapse(groupPosition);
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// The adapter's child object is cast straight to RssChannelInfo.
			RssChannelInfo channelInfo = (RssChannelInfo) mAdapter.getChild(
					groupPosition, childPosition);

			Intent intent = new Intent(getActivity(),
					RssChannelContentActivity.class);
			intent.putExtra("channelInfo", channelInfo);
			intent.putExtra("from", "contentCenter");
			// "-2" is the same catalog id that onAddSubscription passes to the service.
			intent.putExtra("cataId", "-2");
			// CHANNEL_REQUEST_CODE is 0, which onActivityResult matches with the literal 0.
			startActivityForResult(intent, CHANNEL_REQUEST_CODE );
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
			return true;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes the bound service returns its own RssCloudBinder.
			rssCloudBinder = (RssCloudService.RssCloudBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onAddSubscription(RssChannelInfo channelInfo) {
			// Without a connection nothing is sent to the service, but the statistic below is
			// still recorded.
			if (rssCloudBinder != null) {
				rssCloudBinder.addSubscription("-2", channelInfo.getUuid(),
						channelInfo.getChannel(), channelInfo.getResourceType());
			}
			
			StatWrapper.onAddSubscribe(getActivity());
		}

		@Override
		public void onDelSubscription(RssChannelInfo channelInfo) {
			// Deleting also removes the locally cached cover for the channel's uuid; the result of
			// the delete is ignored.
			if (rssCloudBinder != null && channelInfo != null) {
				rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
				// 同步删除本地封面文件
				String coverPath = PathUtil.getLocalCoverPath(channelInfo.getUuid());
				File file = new File(coverPath);
				if (file.exists())
					file.delete();
			}
		}

		/**
		 * 处理从子Activity返回的结果
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			//从频道界面返回，更新订阅状态
			if ( requestCode == 0 && data != null){
		    	// Only a true flag refreshes the adapter; false or missing leaves it as it was.
		    	boolean isAdded = data.getBooleanExtra("isAdded", false);		    	
		    	if(isAdded){
		    		mAdapter.setAdded(isAdded);
		    		mAdapter.notifyDataSetChanged();
		    	}
			} else if(requestCode == SUBCHILD_ACTIVITY_REQUEST_CODE && data != null){
				//从NPCommonListrActivity返回
				ExpandableListView expandableListView = getListView(); //获得expandablelistview	
				// Collapsing lets the next tap expand the group again, which relaunches the area
				// screen; without the extra, group 0 is collapsed.
				expandableListView.collapseGroup(data.getIntExtra(groupPositionKey, 0));  //更新当前groupView收缩
			}
		}
		
	}
}
