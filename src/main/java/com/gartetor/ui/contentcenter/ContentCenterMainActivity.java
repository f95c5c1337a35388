/*
 * Shows a list of content categories loaded in the background. Tapping a category of resource type
 * 5 slides in a second-level channel list, stacked inside a gesture-aware layout. subContents is
 * the stack of levels: index 0 is the main view, the last entry is the visible level, and
 * showSubContent animates between the last two entries. The first channel page is requested only
 * after the slide-in animation ends, and later pages load when the list is scrolled to its footer.
 * Channel rows report subscribe and unsubscribe actions back here, and these are forwarded to
 * RssCloudService through the binder obtained in onCreate.
 */
package com.gartetor.ui.contentcenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ContentCenterCatasLoadTask;
import com.gartetor.logic.ContentCenterChannelsImageLoadTask;
import com.gartetor.logic.ContentCenterChannelsLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.contentcenter.RssChannelAdapter.SubscriptionListener;
import com.gartetor.ui.rss.RssChannelContentActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.OnControlTaskListener;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentCenterMainActivity<listViewTag> extends DefaultActivity implements OnClickListener, 
	OnScrollListener, OnGestureListener, ServiceConnection, SubscriptionListener{

	/**
	 * Request code for RssChannelContentActivity; onActivityResult matches it to copy the returned
	 * subscription state into the visible channel list.
	 */
	private final int CHANNEL_REQUEST_CODE = 0;
	
	private Context context;
	//手势
    private static final int flip_min_distance = 50; 
    /**
     * Thresholds used by onFling: a fling must move more than 50 pixels to the right, and its
     * horizontal velocity magnitude must exceed 50.
     */
    private static final int flip_min_speed = 50;  
    //是否置顶
    protected boolean isOnTop;
    /**
     * Fed touch events by dispatchTouchEvent only while the main level is showing and the category
     * list is at its top.
     */
    private GestureDetector gestureDetector ;  
    
    
    /**
     * True while a slide animation runs; category taps and further showSubContent calls are
     * ignored until it clears.
     */
    protected boolean isInitContent;//某一栏目正在初始化
    protected int nowSecPage = 1;//当前二级界面页面
    /**
     * Category tapped last; its id goes into channel list URLs and subscription calls, so it must
     * be set before a channel level loads.
     */
    private RssCataInfo nowCata;
    private List<RssCataInfo> cataList;
    /**
     * Backing list of the newest channel level, replaced by each initChannelList; positions from
     * item clicks and activity results index into it.
     */
    private List<RssChannelInfo> channelList;
    private View vContent;
    private TextView tvTitle;
    private ListView lvCataContent;
    private View pbCataWait;
    private ImageView btnDone;
    /**
     * Stack of levels: the main view first, then one view per opened channel level, with the top
     * level last.
     */
    private ArrayList<View> subContents;//二级界面索引
    //动画
    private Animation animRightIn, animRightOut, animLeftIn, animLeftOut;
    //中间的可以横向移动的界面管理器
    private GestureRelativeLayout subscriptionContentConter;
    private SqliteCollectionsDao collectionsDao;
    private RssContentCenterCataAdapter adapter;
    private RssChannelAdapter channelAdapter;

    private ContentCenterCatasLoadTask task;
    
    private final String TAG = ContentCenterMainActivity.class.getSimpleName(); 
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before injectViews, because findViewById only finds views after
		// the layout is inflated.
		setContentView(R.layout.content_center_main);
		context = this;
		injectViews();
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());
		//初始化动画
		animRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
		animLeftIn = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		animLeftOut = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);
		tvTitle.setText("内容中心");
		btnDone.setOnClickListener(this);
		//初始化左右滚动的界面列表
		subContents = new ArrayList<View>();
		//初始化主界面
		subContents.add(vContent);
		//初始化栏目
		cataList = new ArrayList<RssCataInfo>();
        adapter = new RssContentCenterCataAdapter(this,cataList);
        lvCataContent.setAdapter(adapter);
        lvCataContent.setOnScrollListener(new OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// isOnTop is true only when the first category row is visible; dispatchTouchEvent
				// checks it before passing events to the gesture detector.
				if (firstVisibleItem == 0) {
	            	isOnTop = true;
	            } else {
	            	isOnTop = false;
	            }
			}
        });
        lvCataContent.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored when offline (noNetwork also shows a toast) or while a level is
				// sliding in or out.
				if (noNetwork() || isInitContent) {
					return;
				} else {
					nowCata = cataList.get(position);
					// Only resource type 5 opens a channel level; initChannelList pushes the new
					// level before loadChannelsData starts its slide-in.
					if(nowCata.getResourceType()==5){
						//加载频道信息
						loadChannelsData(initChannelList(5));
					}
					// After a push, getCurHolder returns the new level's holder, so its title
					// shows the tapped category name; the checks skip a top view without a holder.
					if (getCurHolder() != null && getCurHolder().tvSubTitle != null) {
						getCurHolder().tvSubTitle.setText(adapter.getItem(position).getCataName());
					}
				}
			}
        });

        // A right fling pops the top channel level, but only when one exists above the main view.
        gestureDetector = new GestureDetector(this, new MyGestureListener(this){

			@Override
			public void onFling2RightDetected() {
				if (subContents.size() > 1) {
					showSubContent(false);
				}
			}
        	
        });
        subscriptionContentConter.setGestureDetector(gestureDetector);
        task = new ContentCenterCatasLoadTask(this);
        // Categories stream in one at a time through onUpdateProgress and are appended with a
        // refresh for each; the spinner is hidden when the task ends.
        task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
        	public void onPreExecute() {
        		adapter.clear();
        	};
        	
        	public void onUpdateProgress(Object obj) {
				RssCataInfo cata = (RssCataInfo) obj;
				adapter.add(cata);
				adapter.notifyDataSetChanged();
        	};
        	
        	public void onPostExecute(Object obj) {
        		pbCataWait.setVisibility(View.GONE);
        	};
        });
        
        task.execute();

		Intent i = new Intent(this, RssCloudService.class);
        // With flags 0 this bind does not create the service; onServiceConnected fires only once
        // the service exists, so rssCloudBinder can stay null.
        bindService(i, this, 0);
	}

	/**
	 * Returns true when there is no network, showing the no-network toast as a side effect.
	 */
	protected boolean noNetwork() {
		boolean b = !NetUtil.checkNetwork(context);
		if (b) {
			ToastManager.showNoNetWorkMessage(context);
		}
		return b;
	}

	/**
	 * Holds the current first-page channel load, which is cancelled before being replaced by a new
	 * one.
	 */
	ContentCenterChannelsLoadTask channelsTask = null;

	private OnControlTaskListener mControlTaskListener;
	
	/**
	 * Builds the first-page task but does not start it. Execution is deferred into
	 * mControlTaskListener: the slide-in end calls onExecuteTask, and a back press calls
	 * onCancelTask.
	 */
	protected void loadChannelsData(final SubContentViewHolder holder) {
		if(channelsTask != null ){
			channelsTask.cancel(true);
		}

		channelsTask = new ContentCenterChannelsLoadTask(context);
		channelsTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {

			public void onPreExecute() {
				channelAdapter.clear();
				holder.lvContent.setFooterDividersEnabled(false);
			}
			
			@Override
			public void onUpdateProgress(Object obj) {
				rssOnUpdateProgress(obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo pageInfo = (RssPageInfo) obj;
				// If more pages remain, clearing loadingMore re-arms paging; otherwise the footer
				// is removed and loadingMore stays true. For example, totalPage 3 with nowPage 1
				// re-arms paging.
				if (pageInfo.getTotalPage() > holder.nowPage) {
					holder.loadingMore = false;
				} else {
					holder.lvContent.removeFooterView(holder.footerView);
				}
				//停止等待动画
				if(holder.pbChannelWait != null){
					holder.pbChannelWait.setVisibility(View.GONE);
				}
				// Page size kept for onScroll, which compares it with the row count minus the
				// footer to detect a single page that fits on screen.
				holder.countCurPage = pageInfo.getNumPerPage();
			}
			
		});
		//数据库操作
		channelsTask.setCollectionsDao(collectionsDao);
		mControlTaskListener = new OnControlTaskListener() {

			@Override
			public void onExecuteTask() {
				//加载频道列表
				channelsTask.execute(String.format(WebInterfaces.RSS_CHANNEL_LIST_URL, nowCata.getCataId(),holder.nowPage));
			}

			@Override
			public void onCancelTask() {
				//取消加载任务
				channelsTask.cancel(true);
			}
			
		};
		showSubContent(true);
	}
	
	/**
	 * 初始化频道列表界面
	 * @param i
	 */
	private SubContentViewHolder initChannelList(final int i) {
		channelList = new ArrayList<RssChannelInfo>();
		channelAdapter = new RssChannelAdapter(context,channelList);
		channelAdapter.setChannel(i);
		channelAdapter.setCollectionsDao(collectionsDao);
		channelAdapter.setSubscriptionListener(this);
		
		SubContentViewHolder holder = initSubContent();
		holder.lvContent.setAdapter(channelAdapter);
		
		holder.lvContent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row sits at position channelList.size(), so this check keeps footer
				// taps from indexing past the list.
				if(position < channelList.size()){
					RssChannelInfo channelInfo = channelList.get(position);
					Intent intent = new Intent(context,RssChannelContentActivity.class);
					intent.putExtra("channelInfo", channelInfo);
					// 从内容中心
					intent.putExtra("from", "contentCenter");
					// Position and category id travel with the intent, so the returned result can
					// name the row whose state changed.
					intent.putExtra("position", position);
					intent.putExtra("cataId", nowCata.getCataId());
					startActivityForResult(intent, CHANNEL_REQUEST_CODE);
					overridePendingTransition(R.anim.slide_in_right,R.anim.scale_out_left);
				}
				
			}
		});
		
		return holder;
	}
	
	/**
	 * Inflates one level and pushes it onto both the container and subContents. It tags the view
	 * and its list with the holder, so onScroll and removeSubContentView can recover it.
	 */
	private SubContentViewHolder initSubContent() {
        final SubContentViewHolder holder = new SubContentViewHolder();
        View vSubContent = LayoutInflater.from(this).inflate(R.layout.content_center_sublist, null);
        holder.tvSubTitle = (TextView) vSubContent.findViewById(R.id.tvTitle);
        holder.lvContent = (ListView) vSubContent.findViewById(R.id.lvContent);
        holder.btnAdd = (Button)vSubContent.findViewById(R.id.addLibrary);
        holder.pbChannelWait = vSubContent.findViewById(R.id.pbSubContentWait);
        holder.pbChannelWait.setVisibility(View.VISIBLE);
        holder.footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer_more, null);
        holder.rlWaitMore = (RelativeLayout) holder.footerView.findViewById(R.id.rlWaitMore);
        Button btnMore = (Button) holder.footerView.findViewById(R.id.btnMore);
        // The more button is hidden, so further pages load only through scrolling.
        btnMore.setVisibility(View.GONE);
        holder.rlWaitMore.setVisibility(View.GONE);
        // The footer is added here, before initChannelList sets the adapter, which older ListView
        // versions require.
        holder.lvContent.addFooterView(holder.footerView);
        holder.lvContent.setTag(holder);
        // 设置尾巴没有分隔线
        holder.lvContent.setFooterDividersEnabled(false);
        // The activity's own onScroll drives paging for every channel level.
        holder.lvContent.setOnScrollListener(this);
        vSubContent.setTag(holder);
        subscriptionContentConter.addView(vSubContent);
        subContents.add(vSubContent);
        return holder;
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == CHANNEL_REQUEST_CODE) {
    		if(data != null && channelList != null && channelAdapter != null){
    			// When isAdded is true, the row is marked with add state 2 by its returned
    			// position if one is present, or else by matching uuid, and the adapter is
    			// refreshed.
    			boolean isAdded = data.getBooleanExtra("isAdded", false);
    			// Defaults to -1 when no position was returned, which sends the lookup to the uuid
    			// branch.
    			int position = data.getIntExtra("position",-1);
    			RssChannelInfo channelInfo = data.getParcelableExtra("channelInfo");
    			if (isAdded){
    				if(position > -1){
    					RssChannelInfo rci = channelList.get(position);
    					rci.setAddState(2);
    				}else if(channelInfo != null){
    					String uuid = channelInfo.getUuid();
    					for (int i = 0; i < channelList.size() ; i++) {
        					RssChannelInfo rci = channelList.get(i);
        					if(rci.getUuid() == uuid || rci.getUuid().equals(uuid)){
        						rci.setAddState(2);
        						break;
        					}
    					}
    				}
    				channelAdapter.setAdded(true);
    				channelAdapter.notifyDataSetChanged();
    			}
    		}
    		
    	}
    }
	
	private void injectViews() {
		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		vContent = findViewById(R.id.llContentCenter);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvCataContent = (ListView) findViewById(R.id.lvContent);
		btnDone = (ImageView) findViewById(R.id.btnDone);
		pbCataWait = findViewById(R.id.pbContentWait);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDone:
			finish();
			overridePendingTransition(R.anim.hold,R.anim.slide_out_bottom);
			break;
		case R.id.btnMore:
			
			break;
		default:
			break;
		}
	}

	/**
	 * Per-level state. nowPage starts at 1, and loadingMore starts true so no paging happens
	 * before the first page completes. isCanceled is set when the level is popped.
	 */
	private class SubContentViewHolder{
		//标题
        TextView tvSubTitle;
        //点击加入图书馆按钮
        Button btnAdd;
        ListView lvContent;
        View footerView;
        RelativeLayout rlWaitMore;
        int countCurPage;
        //等待加载列表出现之前的加载动画
        View pbChannelWait;
        boolean isCanceled = false;
        int nowPage = 1;
        boolean loadingMore = true;
	}
	
	/**
	 * 加载更多
	 */
	private void loadMore(SubContentViewHolder holder) {
		// Only resource type 5 categories support loading more rows.
		if (nowCata != null) {
			if (nowCata.getResourceType() == 5) {
				loadMoreChannels(holder);
			}
		}
    }
	
	/**
	 * 加载更多频道
	 */
	public void loadMoreChannels(final SubContentViewHolder holder) {
		// Shows the footer spinner, then increments nowPage before building the URL, so after page
		// 1 the request asks for page 2.
		holder.rlWaitMore.setVisibility(View.VISIBLE);	
		ContentCenterChannelsLoadTask task = new ContentCenterChannelsLoadTask(context);
		task.setCollectionsDao(collectionsDao);
		task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			@Override
			public void onUpdateProgress(Object obj) {
				// Rows arriving after the level was popped are dropped, because
				// clearSubContentData sets isCanceled.
				if (!holder.isCanceled) {
					rssOnUpdateProgress(obj);
				}
			}

			@Override
			public void onPostExecute(Object obj) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo rssPageInfo = (RssPageInfo) obj;
				// Clears loadingMore only while pages remain; on the last page it stays true,
				// which stops further paging from onScroll.
				if (rssPageInfo.getTotalPage() > holder.nowPage ) {
					holder.loadingMore = false;
				}
				// rlWaitMore is null if the level was popped while the request ran.
				if (holder.rlWaitMore != null) {
					holder.rlWaitMore.setVisibility(View.GONE);
				}
				holder.countCurPage = rssPageInfo.getNumPerPage();
			}
		});
		holder.nowPage += 1;
		String channelUrl = "";
		// Resource type 9 uses a fixed URL with no page number.
		if(nowCata.getResourceType()!= 9){
			channelUrl = String.format(WebInterfaces.RSS_CHANNEL_LIST_URL, nowCata.getCataId(),holder.nowPage);
		}else{
			channelUrl = WebInterfaces.RSS_SHUCANG_URL;
		}
		task.execute(channelUrl);
		
	}
	
	private SubContentViewHolder getCurHolder() {
		// Returns the holder from the top level's tag; the cast fails if that tag is not a
		// SubContentViewHolder.
		return (SubContentViewHolder) subContents.get(subContents.size() - 1).getTag();
	}
	
	/**
	 * b true slides the top level in over the previous one; false slides it out and removes it.
	 * Both paths need at least two entries on the stack.
	 */
	private void showSubContent(boolean b) {
        if (isInitContent) {
            return;
        }
        final View vSubContent = subContents.get(subContents.size() - 1);
        final View prevContent = subContents.get(subContents.size() - 2);
        if (b) {//进入下一级
            vSubContent.setVisibility(View.VISIBLE);
            vSubContent.startAnimation(animRightIn);
            animRightIn.setAnimationListener(new AnimationListenerImpl() {
            	@Override
				public void onAnimationStart(Animation animation) {
					isInitContent = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Clears the busy flag, then starts the deferred first-page load, so the
					// request only runs once the level is fully shown.
					isInitContent = false;
					if (mControlTaskListener != null) {
						mControlTaskListener.onExecuteTask();
					}
				}
			});
            prevContent.startAnimation(animLeftOut);
        }else {
            vSubContent.clearAnimation();
            vSubContent.startAnimation(animRightOut);
            animRightOut.setAnimationListener(new AnimationListenerImpl() {
            	@Override
				public void onAnimationStart(Animation animation) {
					isInitContent = true;
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Popping ends in removeSubContentView, which also clears isInitContent.
					removeSubContentView(vSubContent);
				}
			});
            prevContent.startAnimation(animLeftIn);
        }
    }
	
	private void removeSubContentView(final View vSubContent) {
        SubContentViewHolder holder = (SubContentViewHolder) vSubContent.getTag();
        clearSubContentData(holder);
        // The view is detached on a later message, outside the animation-end callback that calls
        // this. subContents shrinks at once, so getCurHolder sees the previous level immediately.
        Handler localHandler = new Handler();
        localHandler.post(new Runnable() {
            @Override
            public void run() {
                subscriptionContentConter.removeView(vSubContent);
            }
        });
        isInitContent = false;
        subContents.remove(vSubContent);
    }
	
	/** 
     *  清理即将删除的的二级菜单层数据，即主界面layout里面每一项显示的东东
     * @param holder
     */
    protected void clearSubContentData(SubContentViewHolder holder) {
        // isCanceled makes late loadMoreChannels progress drop its rows. The nulled views let
        // callbacks that check for null skip widgets of the removed level.
        holder.loadingMore = false;
        holder.pbChannelWait = null;
        holder.rlWaitMore = null;
        holder.isCanceled = true;
    }
	
    /**
     * 更新进度
     * @param obj
     */
	private void rssOnUpdateProgress(Object obj) {
		RssChannelInfo channelInfo = (RssChannelInfo) obj;
		// Rows are added without a refresh; the list refreshes at the end of the page, or after
		// each icon download.
		channelAdapter.add(channelInfo);
		// An icon is fetched only when both the image URL and the uuid are non-empty. It is saved
		// under a local path derived from the full URL.
		if(channelInfo.getImgUrl() != null && !channelInfo.getImgUrl().equals("") && channelInfo.getUuid() != null && !channelInfo.getUuid().equals("")){
			ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(context);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				public void onPostExecute(Object obj) {
					channelAdapter.notifyDataSetChanged();
				};
			});
			String url = WebInterfaces.RSS_BASE_URL + channelInfo.getImgUrl();
			task.execute(url,channelInfo.getUuid(),PathUtil.getLocalIconPath(url));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(this);
	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		SubContentViewHolder holder = (SubContentViewHolder) view.getTag();
		// Loads more when the last row is visible, there is more than the footer, and nothing is
		// loading. It also requires either a scroll past the top, or a list exactly one page long:
		// with 10 per page, 11 items including the footer and first row 0 visible, it loads.
		if (totalItemCount > 1 
        		&& (firstVisibleItem > 0 || totalItemCount - 1 == holder.countCurPage)
		        && visibleItemCount + firstVisibleItem == totalItemCount 
		        && !holder.loadingMore) {
			// Set before loadMore, so repeated scroll callbacks cannot start a second request for
			// the same page.
			holder.loadingMore = true;
        	loadMore(holder);
        }
	}
	
	
	
	@Override
	public void onBackPressed() {
		// On a channel level, the pending or running first-page task is cancelled before the level
		// slides out. On the main level, the activity finishes with a bottom slide-out.
		if (subContents.size() > 1) {
            if (mControlTaskListener != null) {
                mControlTaskListener.onCancelTask();
            }
            showSubContent(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
        }
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (subContents.size() > 0) {
			if (e1 == null || e2 == null) {
				return false;
			}
			
			// Mainly horizontal means the rightward x distance exceeds the absolute y distance, so
			// leftward or steep flings do not count.
			boolean isMainlyHorizontal = e2.getX() - e1.getX() > Math.abs(e2.getY() - e1.getY());
			if(e2.getX() - e1.getX() > flip_min_distance && Math.abs(velocityX) > flip_min_speed && isMainlyHorizontal){
				onBackPressed();
				return true;
			} 
		}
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

	
	/**
	 * Null until onServiceConnected; both subscription callbacks check for that before using it.
	 */
	private RssCloudService.RssCloudBinder rssCloudBinder;
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	
	@Override
	public void onAddSubscription(RssChannelInfo channelInfo) {
		// Without a binder, the subscription is not forwarded, but the statistic is still
		// recorded.
		if (rssCloudBinder != null) {
			rssCloudBinder.addSubscription(nowCata.getCataId(), channelInfo.getUuid(), 
					channelInfo.getChannel(), channelInfo.getResourceType());
		}
		StatWrapper.onAddSubscribe(context);
	}

	@Override
	public void onDelSubscription(RssChannelInfo channelInfo) {
		if (rssCloudBinder != null && channelInfo != null) {
			rssCloudBinder.deleteSubscription(channelInfo.getUuid(), channelInfo.getResourceType());
			//删除相应图片
			String coverPath = PathUtil.getLocalCoverPath(channelInfo.getUuid());
			File f=new File(coverPath);
			if(f.exists()){
				f.delete();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatWrapper.onResume(context);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatWrapper.onPause(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Gestures are only examined on the main level with the list at its top; the event is
		// always passed on to super, so normal handling continues.
		if (isOnTop && subContents.size() == 1) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
