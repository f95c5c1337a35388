/*
 * Shows a content-center browser that drills into nested catalogs of subscribable resources,
 * stacking one list page per level inside a gesture-aware container. The root catalog URL is built
 * from the product, area and school ids and loaded as soon as the activity is created. Tapping a
 * catalog inflates a new page and pushes it onto subContents, then slides it in. Only when that
 * slide-in animation ends does the load task run, which loadResourceData staged in
 * mControlTaskListener. Each page's SubContentViewHolder carries its URL, adapter, paging counters
 * and tasks, and scrolling to the footer fetches the next page, while back presses and right
 * flings pop the top page.
 */
package com.gartetor.ui.contentcenter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.IResourceInfo;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.document.WebAppInfo;
import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.WebInterfacesZS;
import com.gartetor.gdzhongshan.ui.AddRssActivity;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ContentCenterChannelsImageLoadTask;
import com.gartetor.logic.ContentCenterResourceLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.OnControlTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentCenterResourceFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, GestureDetector.OnGestureListener,
		ServiceConnection, ContentCenterResourceAdapter.SubscriptionListener {
	
	/**
	 * Request code for the channel-content activity; onActivityResult reacts only to results
	 * carrying this code and a non-null Intent.
	 */
	private final int CHANNEL_REQUEST_CODE = 0;
	
	private Activity mActivity;
	private ListView lvCataContent;
	/**
	 * Backing list, adapter and progress view of the root list; onActivityCreated later copies the
	 * adapter and progress view into mParentHolder so load callbacks reach them.
	 */
	private List<IResourceInfo> cataList;
	private ContentCenterResourceAdapterZS adapter;
	private View pbCataWait;
	
	/**
	 * One DAO shared by the sub-page adapters and by every load task.
	 */
	private SqliteCollectionsDao collectionsDao;
	/**
	 * Holds the start and cancel actions for the most recently staged load, and each
	 * loadResourceData call replaces it. The end of a slide-in calls onExecuteTask, so a page
	 * pushed from onItemClick starts loading only after its animation completes.
	 */
	private OnControlTaskListener mControlTaskListener;
	
	/**
	 * True while a page transition runs; showSubContent does nothing while it is set, so a second
	 * push or pop cannot begin mid-animation.
	 */
	protected boolean isInitContent;
	protected boolean isOnTop;
	protected int nowSecPage = 1;
	
	/**
	 * Stores the tag "subscription" in the arguments bundle, which getShownTag reads back;
	 * getShownTag relies on the fragment having been given arguments.
	 */
	public static ContentCenterResourceFragment newInstance() {
		ContentCenterResourceFragment f = new ContentCenterResourceFragment();
		Bundle args = new Bundle();
		args.putString("tag", "subscription");
		f.setArguments(args);
		return f;
	}
	
	public String getShownTag(){
		return getArguments().getString("tag");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container the fragment is not being placed in a layout, so no view is
		// inflated.
		if (container == null) {
			return null;
		}
		mContainer = inflater.inflate(R.layout.content_center_main, container, false);
		return mContainer;
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The activity and views must be set first, and collectionsDao must exist before
		// initSubContent, which hands the DAO to each new adapter.
		mActivity = getActivity();
		injectViews();
		collectionsDao = SqliteCollectionsDao.getInstance(mActivity.getApplicationContext());
		
		// Each animation is loaded once and reused for every push and pop; showSubContent replaces
		// its listener on each use.
		animRightIn = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.slide_in_right);
		animRightOut = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.slide_out_right);
		animLeftIn = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.scale_in_left);
		animLeftOut = AnimationUtils.loadAnimation(mActivity, com.gartetor.core.R.anim.scale_out_left);
		
		mBtnBack.setOnClickListener(this);
		tvTitle.setText(com.gartetor.R.string.content_center);
		mIvHome1.setOnClickListener(this);
		btnDone.setOnClickListener(this);
		
		// subContents is the page stack. Index 0 is the root content view, which backPressed never
		// removes, so size() > 1 means a sub-page is on top.
		subContents = new ArrayList<View>();
		subContents.add(vContent);
		
		cataList = new ArrayList<IResourceInfo>();
		adapter = new ContentCenterResourceAdapterZS(mActivity, cataList);
		lvCataContent.setAdapter(adapter);
		lvCataContent.setOnItemClickListener(this);
		
		// A right fling anywhere in the container pops the top page, the same way the back key
		// does.
		gestureDetector = new GestureDetector(mActivity,
				new MyGestureListener(mActivity) {
					@Override
					public void onFling2RightDetected() {
						ContentCenterResourceFragment.this.backPressed();
					}
		});
		subscriptionContentConter.setGestureDetector(gestureDetector);
		
		// Builds a holder for the root, then swaps in the root layout's own list, progress view
		// and adapter so root load callbacks update the visible list. The tag on vContent lets
		// getCurHolder find this holder while only the root is stacked.
		mParentHolder = initSubContent(false);
		vContent.setTag(mParentHolder);
		
		mParentHolder.lvContent = lvCataContent;
		mParentHolder.pbChannelWait = pbCataWait;
		mParentHolder.adapter = adapter;
		
		int schoolId = SaveLoginInfo.getSchoolId(mActivity);
		int areaId = SaveLoginInfo.getAreaId(mActivity);
		// Fills the product, area and school ids into the catalog URL; resType -1 is passed to the
		// task as its second argument.
		mParentHolder.url = String.format(WebInterfacesZS.RESOURCE_CATALOG_APP_RSS, ProductConfig.productId, areaId, schoolId);
		mParentHolder.resType = -1;
		
		// loadResourceData must run first because it creates holder.task. The root executes that
		// task directly for page 1, since no animation precedes it.
		loadResourceData(mParentHolder);
		mParentHolder.task.execute(new String[]{wrapUrl(mParentHolder.url, 1), "" + mParentHolder.resType});
		
		// With flag 0 the bind does not create the service. rssCloudBinder stays null until
		// onServiceConnected, and the subscription callbacks skip the service while it is null.
		mActivity.bindService(new Intent(mActivity, RssCloudService.class),
				this, 0);
	}
	
	/**
	 * String.replace swaps every occurrence of the token p_a_g_e for the page number; for example
	 * "...page=p_a_g_e" with curpage 3 becomes "...page=3".
	 */
	private String wrapUrl(String url, int curpage){
		return url.replace("p_a_g_e", "" + curpage);
	}
	
	/**
	 * Returns true when there is no connection, after showing the no-network toast.
	 */
	protected boolean noNetwork() {
		boolean hasNetwork = NetUtil.checkNetwork(mActivity);
		if (!hasNetwork) {
			ToastManager.showNoNetWorkMessage(mActivity);
		}
		return !hasNetwork;
	}
	
	/**
	 * Builds one drill-down page with its own list, and an adapter wired to the DAO and to this
	 * fragment as subscription listener. The list's tag holds the holder, so onScroll can reach
	 * paging state from the view it receives. With isAdd false the page is built but neither
	 * attached nor stacked.
	 */
	private SubContentViewHolder initSubContent(boolean isAdd){
		List<IResourceInfo> resources = new ArrayList<IResourceInfo>();
		ContentCenterResourceAdapterZS adapter = new ContentCenterResourceAdapterZS(mActivity, resources);
		adapter.setCollectionsDao(collectionsDao);
		adapter.setSubscriptionListener(this);
		
		SubContentViewHolder holder = new SubContentViewHolder();
		View vSubContent = LayoutInflater.from(mActivity).inflate(R.layout.content_center_sublist, null);
		holder.ivBack = (ImageView) vSubContent.findViewById(com.gartetor.core.R.id.btnBack);
		if (holder.ivBack != null) {
			holder.ivBack.setVisibility(View.VISIBLE);
			holder.ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.onBackPressed();
				}
			});
		}
		
		holder.ivHome2 = (ImageView) vSubContent.findViewById(com.gartetor.R.id.ivHome);
		holder.ivHome2.setVisibility(View.VISIBLE);
		holder.ivHome2.setOnClickListener(this);
		holder.tvSubTitle = (TextView) vSubContent.findViewById(com.gartetor.core.R.id.tvTitle);
		holder.lvContent = (ListView)vSubContent.findViewById(com.gartetor.R.id.lvContent);
		holder.pbChannelWait = vSubContent.findViewById(R.id.pbSubContentWait);
		holder.pbChannelWait.setVisibility(View.VISIBLE);
		
		// The footer carries only the "loading more" spinner; the more button is hidden, so paging
		// is driven by scrolling alone.
		holder.footerView = LayoutInflater.from(mActivity).inflate(com.gartetor.R.layout.listview_footer_more, holder.lvContent, false);
		holder.rlWaitMore = (RelativeLayout) holder.footerView.findViewById(com.gartetor.R.id.rlWaitMore);
		Button btnMore = (Button)holder.footerView.findViewById(com.gartetor.R.id.btnMore);
		btnMore.setVisibility(View.GONE);
		holder.rlWaitMore.setVisibility(View.GONE);
		holder.lvContent.addFooterView(holder.footerView);
		holder.lvContent.setTag(holder);
		holder.lvContent.setFooterDividersEnabled(true);
		holder.lvContent.setOnScrollListener(this);
		holder.lvContent.setAdapter(adapter);
		holder.lvContent.setOnItemClickListener(this);
		
		holder.adapter = adapter;
		// getCurHolder and removeSubContentView read this tag back from the page view.
		vSubContent.setTag(holder);
		
		if (isAdd) {
			subscriptionContentConter.addView(vSubContent);
			subContents.add(vSubContent);
		}
		
		return holder;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the started activity finishes without setting a result.
		if (requestCode == CHANNEL_REQUEST_CODE &&
				data != null) {
			boolean isAdded = data.getBooleanExtra("isAdded", false);
			int position = data.getIntExtra("position", -1);
			RssChannelInfo channelInfo = (RssChannelInfo) data.getParcelableExtra("channelInfo");
			
			if (isAdded) {
				SubContentViewHolder holder = getCurHolder();
				List<IResourceInfo> resources = holder.adapter.getResourcesList();
				// A position of -1 or more indexes the top page, which is the page that was on top
				// when gotoChannelContentActivity sent it. Otherwise the returned channel is
				// matched by uuid, and the loop stops at the first match. The matched channel's
				// add state is set to 2.
				if (position > -1) {
					RssChannelInfo channel = (RssChannelInfo) resources.get(position);
					channel.setAddState(2);
				} else if (channelInfo != null) {
					String uuid = channelInfo.getUuid();
					for (IResourceInfo resource : resources) {
						if (resource instanceof RssChannelInfo) {
							RssChannelInfo channel = (RssChannelInfo) resource;
							if (channel.getUuid().equals(uuid)) {
								channel.setAddState(2);
								break;
							}
						}
					}
				}
				getCurHolder().adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Per-page state. loadingMore starts true so onScroll cannot request more before the first
	 * onPostExecute reports further pages. nowPage counts pages requested, and countCurPage is the
	 * page size from the last response, used by onScroll.
	 */
	private class SubContentViewHolder{
		ImageView ivBack;
		ImageView ivHome2;
		TextView tvSubTitle;
		ListView lvContent;
		ContentCenterResourceAdapterZS adapter;
		View pbChannelWait;
		RelativeLayout rlWaitMore;
		View footerView;
		boolean isCanceled = false;
		int nowPage = 1;
		int countCurPage;
		
		ContentCenterResourceLoadTask task;
		ContentCenterResourceLoadTask moreTask;
		String url;
		int resType;
		boolean loadingMore = true;
		String cataId;
	}

	private View mContainer;
	private GestureRelativeLayout subscriptionContentConter;
	private View vContent;
	private TextView tvTitle;
	private Button mBtnBack;
	private ImageView mIvHome1;
	private ArrayList<View> subContents;
	private GestureDetector gestureDetector;
	private Animation animRightIn;
	private Animation animRightOut;
	private Animation animLeftIn;
	private Animation animLeftOut;
	private ImageView btnDone;
	private SubContentViewHolder mParentHolder;

	/**
	 * Shown when a root load ends with an empty list; tapping it reloads page 1.
	 */
	private View mRefreshView;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.gartetor.core.R.id.btnDone) {
			mActivity.overridePendingTransition(com.gartetor.core.R.anim.hold, com.gartetor.core.R.anim.slide_out_bottom);
		} else if(id == com.gartetor.R.id.btnMore) {
		
		} else if (id == R.id.btnBack1) {
			getActivity().onBackPressed();
		} else if (id == R.id.ivHome1) {
			if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
				Intent intent = new Intent(ProductConfig.homeBroadcastAction);
				getActivity().sendBroadcast(intent);
			}
		} else if (id == com.gartetor.R.id.ivHome) {
			backPressed();
			if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
				Intent intent = new Intent(ProductConfig.homeBroadcastAction);
				getActivity().sendBroadcast(intent);
			}
		}
	}

	/**
	 * Returns the holder of the top page; with only the root stacked this is mParentHolder.
	 */
	private SubContentViewHolder getCurHolder() {
		return (SubContentViewHolder) subContents.get(subContents.size() - 1).getTag();
	}
	
	/**
	 * Returns true when the back press was consumed by popping a sub-page, and false at the root
	 * so the caller can handle it.
	 */
	public boolean backPressed() {
		if (subContents.size() > 1) {
			showSubContent(false);
			return true;
		}
		return false;
	}
	
	/**
	 * Animates the last two stack entries. For a push the new page must already be added, so the
	 * stack needs at least two entries.
	 */
	private void showSubContent(boolean show){
		if (!isInitContent) { 
			final View vSubContent = subContents.get(subContents.size() - 1);
			final View prevContent = subContents.get(subContents.size() - 2);
			if (show) {
				vSubContent.setVisibility(View.VISIBLE);
				vSubContent.startAnimation(animRightIn);
				animRightIn.setAnimationListener(new AnimationListenerImpl(){
					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isInitContent = false;
						// The staged first-page load runs only now, once the new page has fully
						// slid in.
						if (mControlTaskListener != null) {
							mControlTaskListener.onExecuteTask();
						}
					}
				});
				prevContent.startAnimation(animLeftOut);
			} else {
				// Clears any animation still attached to the page before sliding it out.
				vSubContent.clearAnimation();
				vSubContent.startAnimation(animRightOut);
				animRightOut.setAnimationListener(new AnimationListenerImpl(){
					@Override
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The page is dropped only after the slide-out finishes, which also clears
						// isInitContent.
						removeSubContentView(vSubContent);
					}
				});
				prevContent.startAnimation(animLeftIn);
			}
		}
	}

	/**
	 * Marks the holder dead, posts the view removal to the main-thread handler so it runs after
	 * the animation callback returns, then pops the stack.
	 */
	private void removeSubContentView(final View vSubContent) {
		SubContentViewHolder holder = (SubContentViewHolder) vSubContent.getTag();
		clearSubContentData(holder);
		Handler localHandler = new Handler();
		localHandler.post(new Runnable(){
			@Override
			public void run() {
				subscriptionContentConter.removeView(vSubContent);
			}
		});
		isInitContent = false;
		subContents.remove(vSubContent);
	}

	/**
	 * Late load callbacks check these views for null, so nulling them keeps finished tasks from
	 * touching a removed page.
	 */
	protected void clearSubContentData(SubContentViewHolder holder) {
		holder.loadingMore = false;
		holder.pbChannelWait = null;
		holder.rlWaitMore = null;
		holder.isCanceled = true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onActivityCreated.
		mActivity.unbindService(this);
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount includes the footer. For example, with countCurPage 10, the adapter holds
		// 10 items and there are 11 rows. If all are visible from row 0, then 11 - 1 == 10 and 0 +
		// 11 == 11, so more is loaded even without scrolling.
		SubContentViewHolder holder = (SubContentViewHolder) view.getTag();
		if (totalItemCount > 1 
				&& (firstVisibleItem > 0 || (totalItemCount - 1 == holder.countCurPage)) 
				&& visibleItemCount + firstVisibleItem == totalItemCount) {// 滚动到底部
			// The flag stops repeated scroll events at the bottom from starting duplicate
			// requests.
			if (!holder.loadingMore) {
				holder.loadingMore = true;
				loadMoreResource(holder);
			}
		}
	}
	
	/**
	 * These gesture callbacks consume nothing; fling handling comes from the MyGestureListener
	 * built in onActivityCreated.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	private void injectViews() {
		mRefreshView = mContainer.findViewById(R.id.rlRefresh);
		mRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh only reloads when the root is on top, reusing mParentHolder with a fresh
				// task.
				if (subContents.size() <= 1) {
					mRefreshView.setVisibility(View.GONE);
					mParentHolder.pbChannelWait.setVisibility(View.VISIBLE);
					loadResourceData(mParentHolder);
					mParentHolder.task.execute(new String[]{wrapUrl(mParentHolder.url, 1), "" + mParentHolder.resType});
				}
			}
		});
		// The layout's own title bar is hidden.
		mContainer.findViewById(com.gartetor.R.id.titleBar).setVisibility(View.GONE);
		subscriptionContentConter = (GestureRelativeLayout) mContainer.findViewById(R.id.subscriptionContentConter);
		vContent = mContainer.findViewById(R.id.llContentCenter);
		mBtnBack = (Button) mContainer.findViewById(R.id.btnBack1);
		tvTitle = (TextView) mContainer.findViewById(com.gartetor.core.R.id.tvTitle);
		mIvHome1 = (ImageView) mContainer.findViewById(R.id.ivHome1);
		lvCataContent = (ListView) mContainer.findViewById(com.gartetor.R.id.lvContent);
		btnDone = (ImageView) mContainer.findViewById(com.gartetor.core.R.id.btnDone);
		pbCataWait = mContainer.findViewById(R.id.pbContentWait);
		btnDone.setVisibility(View.GONE);
	}
	
	private RssCloudService.RssCloudBinder rssCloudBinder;
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	@Override
	public void onAddSubscription(String cataId, IResourceInfo resource){
		// RSS channels send their uuid, channel name and resource type. Web apps send their id and
		// name, with type 10 when isWebApp is true and 0 otherwise. The statistic is recorded even
		// when the binder is not yet connected.
		if(resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			if (rssCloudBinder != null) {
				rssCloudBinder.addSubscription(cataId, channelInfo.getUuid(), channelInfo.getChannel(), 
						channelInfo.getResourceType());
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			if (rssCloudBinder != null) {
				rssCloudBinder.addSubscription(cataId, appInfo.getId(), appInfo.getName(), 
						appInfo.isWebApp() ? 10 : 0);
			}
		}
		StatWrapper.onAddSubscribe(mActivity);
	}
	
	@Override
	public void onDelSubscription(String cataId, IResourceInfo resource) {
		// After the subscription is removed, the cached cover file for the same id is deleted.
		// When the binder is null, no path is set and nothing is deleted.
		String coverPath = null;
		if(resource instanceof RssChannelInfo) {
			RssChannelInfo channelInfo = (RssChannelInfo) resource;
			if (rssCloudBinder != null && channelInfo != null) {
				rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
				coverPath = PathUtil.getLocalCoverPath(channelInfo.getUuid());
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			if (rssCloudBinder != null && appInfo != null) {
				rssCloudBinder.deleteSubscription(appInfo.getId(), 
						appInfo.isWebApp() ? 10 : 0);
				coverPath = PathUtil.getLocalCoverPath(appInfo.getId());
			}
		}
		if (coverPath != null) {
			File f = new File(coverPath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored, with a toast, while offline.
		if (noNetwork()) {
			return;
		}
		SubContentViewHolder holder = getCurHolder();
		IResourceInfo resource = (IResourceInfo) holder.adapter.getItem(position);
		if (resource instanceof RssCataInfo) {
			RssCataInfo cataInfo = (RssCataInfo) resource;
			// Catalogs of resource type 17 open AddRssActivity with their catalog id instead of
			// pushing a page.
			if (cataInfo.getResourceType() == 17) {
				mActivity.startActivity(new Intent(mActivity, AddRssActivity.class).putExtra("cataId", cataInfo.getCataId()));
				mActivity.overridePendingTransition(com.gartetor.core.R.anim.slide_in_right, com.gartetor.core.R.anim.hold);
				return;
			}
			// The page is added and stacked, its load is staged, and its title is set.
			// showSubContent(true) then slides it in, and the animation's end starts the load.
			SubContentViewHolder subHolder = initSubContent(true);
			subHolder.cataId = cataInfo.getCataId();
			subHolder.adapter.setCataId(cataInfo.getCataId());
			subHolder.url = cataInfo.getChildUrl();
			subHolder.resType = cataInfo.getResourceType();
			
			loadResourceData(subHolder);
			
			subHolder.tvSubTitle.setText(cataInfo.getCataName());
			showSubContent(true);
		} else if (resource instanceof RssChannelInfo) {
			gotoChannelContentActivity(holder, position, resource);
		} else if (resource instanceof WebAppInfo) {
		}
	}

	/**
	 * Creates and wires a first-page task without executing it, storing the start action in
	 * mControlTaskListener for the caller or the slide-in to trigger. onPreExecute clears the
	 * adapter so a reload starts empty.
	 */
	private void loadResourceData(SubContentViewHolder holder) {
		ContentCenterResourceLoadTask task = new ContentCenterResourceLoadTask(mActivity);
		holder.task = task;
		task.setCollectionsDao(collectionsDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
			@Override
			public void onPreExecute() {
				holder.adapter.clear();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				resourceOnUpdateProgress(holder, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				notifyDataChanged(holder);
				RssPageInfo pageInfo = (RssPageInfo) obj;
				// More pages remain, so scrolling may load again; for example totalPage 3 with
				// nowPage 1 unlocks loading. Otherwise the footer is removed and no further loads
				// are possible.
				if (pageInfo.getTotalPage() > holder.nowPage) {// 还有下一页
					holder.loadingMore = false;
				} else {
					holder.lvContent.setFooterDividersEnabled(true);
					holder.lvContent.removeFooterView(holder.footerView);
				}
				if (holder.pbChannelWait != null) {
					holder.pbChannelWait.setVisibility(View.GONE);
				}
				holder.countCurPage = pageInfo.getNumPerPage();
				// The refresh view appears only when the root list ended empty.
				if (holder.adapter != null && holder.adapter.getCount() == 0 
						&& subContents.size() <= 1) {
					mRefreshView.setVisibility(View.VISIBLE);
				} else {
					mRefreshView.setVisibility(View.GONE);
				}
			}
		});
		mControlTaskListener = new OnControlTaskListener() {
			@Override
			public void onExecuteTask() {
				holder.task.execute(new String[]{wrapUrl(holder.url, 1), "" + holder.resType});
			}

			@Override
			public void onCancelTask() {
				holder.task.cancel(true);
			}
		};
	}
	
	/**
	 * nowPage is incremented before the URL is built, so a holder at page 1 requests page 2.
	 * Without onPreExecute, nothing clears the list, and results are appended.
	 */
	private void loadMoreResource(final SubContentViewHolder holder) {
		holder.rlWaitMore.setVisibility(View.VISIBLE);
		ContentCenterResourceLoadTask moreTask = new ContentCenterResourceLoadTask(mActivity);
		holder.moreTask = moreTask;
		moreTask.setCollectionsDao(collectionsDao);
		moreTask.setAsyncTaskListener(new AsyncTaskListenerImpl(){
			@Override
			public void onUpdateProgress(Object obj) {
				resourceOnUpdateProgress(holder, obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				notifyDataChanged(holder);
				RssPageInfo rssPageInfo = (RssPageInfo) obj;
				// When no pages remain, loadingMore stays true, so onScroll never requests again.
				if (rssPageInfo.getTotalPage() > holder.nowPage) {// 还有下一页
					holder.loadingMore = false;
				}
				if (holder.rlWaitMore != null) {
					holder.rlWaitMore.setVisibility(View.GONE);
				}
				holder.countCurPage = rssPageInfo.getNumPerPage();
			}
		});
		holder.nowPage++;
		moreTask.execute(new String[]{wrapUrl(holder.url, holder.nowPage), "" + holder.resType});
	}
	
	/**
	 * Adds each streamed item to the page. Channels with a non-empty image URL and uuid fetch
	 * their icon from RSS_BASE_URL plus the image path, but types 16 and 17 use the image URL as
	 * is. Web apps always fetch their phone icon. Icons are saved under a local path built from
	 * the id, and the list redraws when each one finishes.
	 */
	private void resourceOnUpdateProgress(final SubContentViewHolder holder,
			Object obj) {
		IResourceInfo resource = (IResourceInfo) obj;
		holder.adapter.add(resource);
		if(resource instanceof RssChannelInfo) {
			final RssChannelInfo channelInfo = (RssChannelInfo) resource;
			if (channelInfo.getImgUrl() != null 
					&& !channelInfo.getImgUrl().equals("") 
					&& channelInfo.getUuid() != null 
					&& !channelInfo.getUuid().equals("")) {
				ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(mActivity);
				task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
					@Override
					public void onPostExecute(Object obj) {
						notifyDataChanged(holder);
					}
				});
				String url = WebInterfacesZS.RSS_BASE_URL + channelInfo.getImgUrl();
				if (channelInfo.getResourceType() == 16 
						|| channelInfo.getResourceType() == 17) {
					url = channelInfo.getImgUrl();
				}
				task.execute(new String[]{url, channelInfo.getUuid(), PathUtil.getLocalIconPathById(channelInfo.getUuid())});
			}
		} else if (resource instanceof WebAppInfo) {
			WebAppInfo appInfo = (WebAppInfo) resource;
			ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(mActivity);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl(){
				@Override
				public void onPostExecute(Object obj) {
					notifyDataChanged(holder);
				}
			});
			String url = appInfo.getPhoneIcon();
			task.execute(new String[]{url, appInfo.getId(), PathUtil.getLocalIconPathById(appInfo.getId())});
		}
	}

	/**
	 * Posting through runOnUiThread lets load callbacks refresh the adapter from any thread.
	 */
	private void notifyDataChanged(final SubContentViewHolder holder) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				holder.adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Passes the list position and catalog id, and uses the fragment's startActivityForResult so
	 * the result returns to this fragment's onActivityResult under CHANNEL_REQUEST_CODE.
	 */
	private void gotoChannelContentActivity(SubContentViewHolder holder, int position, IResourceInfo resource){
		RssChannelInfo channelInfo = (RssChannelInfo) resource;
		Intent intent = new Intent(mActivity, RssChannelContentActivity.class);
		intent.putExtra("channelInfo", channelInfo);
		intent.putExtra("from", "contentCenter");
		intent.putExtra("position", position);
		intent.putExtra("cataId", holder.cataId);
		startActivityForResult(intent, CHANNEL_REQUEST_CODE);
		mActivity.overridePendingTransition(com.gartetor.core.R.anim.slide_in_right, com.gartetor.core.R.anim.scale_out_left);
	}
}
