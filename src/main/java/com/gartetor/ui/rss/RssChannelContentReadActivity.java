/*
 * Opens a paged reader over favorited items. onCreate reads the item id and a 1-based position
 * from the intent, binds the cloud service, builds a pager over an adapter in favorite mode, then
 * starts a load task for the page of 20 that holds that position. Each item the task publishes is
 * appended through the adapter, and when the item whose id matches the intent id arrives the pager
 * jumps to it. The adapter and this activity share one list, so adapter clears and adds change
 * what the page callbacks index into. Subscription requests from article fragments go through the
 * service binder once it is connected.
 */
package com.gartetor.ui.rss;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.dao.RssSharedData;
import com.gartetor.dao.SqliteFavoriteDao;
import com.gartetor.dao.SqliteSiteDao;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssChannelItemInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.logic.FavoriteViewPagerContentLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.logic.RssViewPagerContentLoadTask;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.util.ToastManager;
import com.superlib.R;

import java.util.ArrayList;

/**
 * 收藏内容的翻页阅读界面
 */
public class RssChannelContentReadActivity extends
		DefaultFragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener,
		NewRssArticleFragment.OnAddRssSubscriptionListener,
		ServiceConnection {

	protected String intentId;
	/**
	 * One-based page number handed to the load task.
	 */
	private int nowPage = 1;
	private RssViewPagerFragmentAdapter adapter;
	/**
	 * Starts true and turns false after the first load when more pages exist; the last-article
	 * toast only fires while it is true.
	 */
	protected boolean loadingMore = true;
	private Context context;
	private ViewPager viewPager;
	/**
	 * Zero-based start index: the default position 1 gives 0, position 21 gives 20.
	 */
	private int startPosition ;
	private View pbWait;
	private View viewPagerLayout;
	private RssViewPagerContentLoadTask moreTask;
	private ArrayList<RssChannelItemInfo> channelItemList;
	private int currentPosition;
	private SqliteSiteDao siteDao;
	private RssCloudService.RssCloudBinder rssCloudBinder;
	private String TAG = RssChannelContentReadActivity.class.getSimpleName();
	private SqliteFavoriteDao favoriteDao;
	/**
	 * True while the user drags and false once the pager settles, so edge toasts fire only for a
	 * drag that does not change page.
	 */
	private boolean isSpecial = true;
	/**
	 * Stays false until the first load finishes, which suppresses edge toasts during the initial
	 * fill.
	 */
	private boolean initload = false;
	/**
	 * Counts items delivered so far, so before its increment it equals the adapter index of the
	 * item just added.
	 */
	private int positionFromFavoriteActivity = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		intentId = getIntent().getStringExtra("id");
		startPosition = getIntent().getIntExtra("position", 1)-1;
		// Flag 0 omits BIND_AUTO_CREATE, so the binder arrives only if the service is already
		// running; until then onAddChannel skips the request.
		bindService(new Intent(this, RssCloudService.class), this, 0);
		// Order matters: setViewPager needs the inflated pager, and the load task's callbacks need
		// the adapter.
		injectViews();
		setViewPager();
		getFovriteViewPagerInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void setViewPager() {
		favoriteDao = SqliteFavoriteDao.getInstance(getApplicationContext(), SaveLoginInfo.getUsername(this));
		channelItemList = new ArrayList<RssChannelItemInfo>();
		adapter = new RssViewPagerFragmentAdapter(getSupportFragmentManager(),channelItemList,this);
		adapter.setAdapaterType(RssViewPagerFragmentAdapter.FAVORITE_TYPE);
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);
	}
	/**
	 * 根据传入的位置计算页码（每页20条）并加载收藏内容
	 */
	private void getFovriteViewPagerInfo() {
		// Example: position 21 gives (20)/20+1 = 2, position 20 gives 19/20+1 = 1, and the default
		// 0 gives -1/20 = 0 in integer division, so page 1.
		nowPage = (getIntent().getIntExtra("position", 0)-1)/20+1;
		initFavoriteLoadTask();
	}

	private void initFavoriteLoadTask() {
		FavoriteViewPagerContentLoadTask favriteLoadTask = new FavoriteViewPagerContentLoadTask(this);
		favriteLoadTask.setFavoriteDao(favoriteDao);
		favriteLoadTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			
			@Override
			public void onPreExecute() {
				pbWait.setVisibility(View.VISIBLE);
				// Empties the shared list before items stream in.
				adapter.clear();
			}

			@Override
			public void onUpdateProgress(Object obj) {
				favoriteOnUpdateProgress (obj);
			}

			@Override
			public void onPostExecute(Object obj) {
				RssPageInfo pageInfo = (RssPageInfo) obj;
				if (!initload) {
					initload = true;
				}
				new Runnable() {
					public void run() {
						SystemClock.sleep(500);
						pbWait.setVisibility(View.GONE);
					}
				}.run();
				// More pages than the one loaded means the last-article toast is no longer shown.
				if (pageInfo.getTotalPage() > nowPage) {
					loadingMore = false;
				}
			}
		});
		favriteLoadTask.setPageNo(nowPage);
		favriteLoadTask.execute(new String[] {});
	}

	/**
	 * inject view for class
	 */
	private void injectViews() {		
		viewPagerLayout = LayoutInflater.from(this).inflate(
				R.layout.rss_channel_content_viewpager, null);		
		setContentView(viewPagerLayout);
		viewPager = (ViewPager) viewPagerLayout.findViewById(R.id.vpReadContent);		
		pbWait = viewPagerLayout.findViewById(R.id.pbRssReadWait);
		
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(state == ViewPager.SCROLL_STATE_DRAGGING){//正在拖动
			isSpecial = true;
		}else if(state == ViewPager.SCROLL_STATE_SETTLING){//settling (滑动，释放)
			isSpecial = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (initload) {
			// Offset 0 on the first page during a drag means the user is pushing past the first
			// item.
			if (position == 0 && positionOffsetPixels == 0&&isSpecial)
			{
				ToastManager.showTextToast(this,
						getString(R.string.message_fisrt_article));
				return;
			}
			if (position == channelItemList.size()-1 && positionOffsetPixels == 0 && loadingMore&&isSpecial)
			{
				ToastManager.showTextToast(context,R.string.message_last_article);
				return;
			}	
		}
	}

	private void loadMoreFavoriteChannels(String url, int rssType) {
		// Page number advances before the task is built so it fetches the next page.
		nowPage++;
		FavoriteViewPagerContentLoadTask moreTask = new FavoriteViewPagerContentLoadTask(this);
		moreTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			
			@Override
			public void onUpdateProgress(Object obj) {
				favoriteOnUpdateProgress (obj);
			}
			
			@Override
			public void onPostExecute(Object obj) {
				
			}
		});
		moreTask.setFavoriteDao(favoriteDao);
		moreTask.setPageNo(nowPage);
		// The url and type are passed to the task as string parameters.
		moreTask.execute(new String[] {url,rssType+""});
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		String username = SaveLoginInfo.getUsername(context);
		String rssId = channelItemList.get(position).getId();
		// Read-user marking runs only when siteDao is set.
		if (siteDao != null) {
			String allusers = siteDao.getSiteInfo(rssId).getAlreadyReadedUsers();
			// A substring check on the stored user string decides whether this user is recorded as
			// having read the item.
			if (!allusers.contains(username)) {
				siteDao.updateReadUsers(rssId, username);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	private void favoriteOnUpdateProgress(Object obj) {
		RssChannelItemInfo channelItemInfo = (RssChannelItemInfo) obj;
		adapter.add(channelItemInfo);
		// The pager must be told after every add, since the list it counts has changed.
		adapter.notifyDataSetChanged();
		// The match uses the index before the increment below, i.e. the item's own slot.
		if (channelItemInfo.getId().equals(intentId)) {
			viewPager.setCurrentItem(positionFromFavoriteActivity);
		}
		positionFromFavoriteActivity++;
	}

	@Override
	public void onAddChannel(RssChannelInfo channelInfo,  String channelContextMenuCategoryId , int position) {
		// The current time is stored as the subscription version before the request is forwarded.
		RssSharedData.saveSubscriptionVersion(context, System.currentTimeMillis());
		if (rssCloudBinder != null) {
			rssCloudBinder.addSubscription(channelContextMenuCategoryId,
					channelInfo.getUuid(), channelInfo.getChannel(),
					channelInfo.getResourceType());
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
	public int getOnItemClickPosition() {
		return startPosition;
	}
	
	
	/**
	 * 将结果转发给当前页的图书详情页
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns the fragment already attached for the current page, so the result reaches the
		// page the user sees.
		Fragment f = (Fragment) adapter.instantiateItem(viewPager,currentPosition);
		if(f instanceof BookDetailActivity.BookDetailFragment){
			BookDetailActivity.BookDetailFragment bdf = (BookDetailActivity.BookDetailFragment)f;
			bdf.onActivityResult(requestCode, resultCode , data);
		}
	}
}
