/*
 * Shows a video (resource type 3) or audio (type 4) catalogue, chosen by the "cata" intent extra,
 * first as a list of categories and then, on a tap, as a paged channel list that slides in as a
 * new panel over the previous one. Panels are kept in subContents as a stack: the category view is
 * the base, the last entry is the visible panel, and back, the back buttons or a rightward fling
 * pop it with a reverse animation. A channel panel's first-page task is built at once but only
 * executed through mControlTaskListener when the slide-in animation ends. Scrolling to the end of
 * a channel list fetches the next page, with each panel's SubContentViewHolder tracking the page
 * number and whether a load is pending. The activity binds to RssCloudService and uses its binder
 * to add or delete channel subscriptions on adapter callbacks.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultActivity;
import com.elnoren.util.Link;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.gartetor.ApplicationConfig;
import com.gartetor.WebInterfaces;
import com.gartetor.dao.SqliteCollectionsDao;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.document.RssPageInfo;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.logic.ContentCenterAudioChannelLoadTask;
import com.gartetor.logic.ContentCenterChannelsImageLoadTask;
import com.gartetor.logic.ContentCenterOpdsSiteLoadTask;
import com.gartetor.logic.ContentCenterVideoCataLoadTask;
import com.gartetor.logic.ContentCenterVideoChannelLoadTask;
import com.gartetor.logic.RssCloudService;
import com.gartetor.opds.OpdsLibrariesAdapter;
import com.gartetor.opds.OpdsSiteAdapter;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.ui.ContentSearchActivity;
import com.gartetor.util.MyGestureListener;
import com.gartetor.util.NetUtil;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastManager;
import com.gartetor.widget.AnimationListenerImpl;
import com.gartetor.widget.GestureRelativeLayout;
import com.gartetor.widget.OnControlTaskListener;
import com.superlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 影视点播
 * 
 */
public class ContentCenterVideoActivity extends DefaultActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		GestureDetector.OnGestureListener, ServiceConnection,
		RssChannelAdapter.SubscriptionListener {

	protected int nowSecPage = 1;
	private ListView lvCataContent;
	private TextView tvTitle;
	private View vContent;
	private View pbCataWait;
	private ImageView btnBack;
	private ImageView btnSearch;
	private ImageView mIvHome;
	private GestureRelativeLayout subscriptionContentConter;
	private Animation animRightIn, animRightOut;
	private Animation animLeftIn, animLeftOut;
	private List<RssCataInfo> videoCataList;
	private List<RssChannelInfo> channelList;
	private RssChannelAdapter channelAdapter;
	private RssContentCenterCataAdapter cataAdapter;
	private Context context;
	private RssCataInfo nowCata;
	private RssCataInfo nowVideoCata;
	private GestureDetector gestureDetector; // 用于检测手势
	/**
	 * A fling counts as "back" in onFling only when the rightward travel exceeds this and the
	 * horizontal speed exceeds flip_min_speed; both are compared against raw MotionEvent pixels
	 * and GestureDetector velocities.
	 */
	private static final int flip_min_distance = 50;
	private static final int flip_min_speed = 50;

	private RssCloudService.RssCloudBinder rssCloudBinder;
	private SqliteCollectionsDao collectionsDao;

	/**
	 * Deferred start and cancel of the most recent first-page channel load; each
	 * loadXxxChannelsData call replaces it, showSubContent runs it when the slide-in ends, and
	 * onBackPressed cancels it.
	 */
	private OnControlTaskListener mControlTaskListener;

	/**
	 * 当前显示的内容列表
	 */
	private ArrayList<View> subContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_center);
		context = ContentCenterVideoActivity.this;
		injectViews();
		collectionsDao = SqliteCollectionsDao.getInstance(getApplicationContext());

		animRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		animRightOut = AnimationUtils
				.loadAnimation(this, R.anim.slide_out_right);
		animLeftIn = AnimationUtils.loadAnimation(this, R.anim.scale_in_left);
		animLeftOut = AnimationUtils.loadAnimation(this, R.anim.scale_out_left);
		btnBack.setOnClickListener(this);
		subContents = new ArrayList<View>();
		// Without the "cata" extra nothing below runs: no list is set up, gestureDetector stays
		// null and no service is bound.
		nowCata = (RssCataInfo) getIntent().getParcelableExtra("cata");
		if (nowCata != null) {
			// Types other than 3 and 4 only get a title. The holder is built without being pushed
			// on the stack; its wait view is swapped for the screen's own progress view so the
			// load callback hides the visible spinner.
			if (nowCata.getResourceType() == 3) {
				SubContentViewHolder holder = initVideoCataList();// 视频端点进来
				holder.pbChannelWait = pbCataWait;
				loadVideoChannelsCata(holder, false);
			} else if (nowCata.getResourceType() == 4) {
				SubContentViewHolder holder = initAudioCataList(); // 音频端点进来
				holder.pbChannelWait = pbCataWait;
				loadAudioChannelsCata(holder, false);
			}
			tvTitle.setText(nowCata.getCataName());
			// The base view becomes entry 0, so every pushed panel has a previous view for
			// showSubContent to animate against.
			subContents.add(vContent);
			gestureDetector = new GestureDetector(this,
					new MyGestureListener(this) {
						@Override
						public void onFling2RightDetected() {
							// Only a panel above the base can be popped; on the base view a fling
							// does nothing.
							if (subContents.size() > 1) {
								showSubContent(false);
							}
						}
					});
			subscriptionContentConter.setGestureDetector(gestureDetector);
			// Flags of 0 omit BIND_AUTO_CREATE, so the connection, and rssCloudBinder, arrive only
			// while the service is running.
			bindService(new Intent(this, RssCloudService.class), this, 0);
		}
	}

	private void injectViews() {
		mIvHome = (ImageView) findViewById(R.id.ivHome);
		mIvHome.setVisibility(View.VISIBLE);
		mIvHome.setOnClickListener(this);

		subscriptionContentConter = (GestureRelativeLayout) findViewById(R.id.subscriptionContentConter);
		vContent = findViewById(R.id.llContentCenter);
		findViewById(R.id.pbContentWait);
		tvTitle = (TextView) vContent.findViewById(R.id.tvTitle);
		lvCataContent = (ListView) vContent.findViewById(R.id.lvContent);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.VISIBLE);
		btnSearch = (ImageView) findViewById(R.id.btnSearch);
		// The search button stays hidden and unclickable unless video search is enabled in
		// ApplicationConfig.
		if (ApplicationConfig.isShowVideoSearch) {
			btnSearch.setVisibility(View.VISIBLE);
			btnSearch.setOnClickListener(this);
		}
		pbCataWait = findViewById(R.id.pbContentWait);
		TextView tvLoading = (TextView) findViewById(R.id.tvLoading);
		tvLoading.setText(R.string.loading_videos_please_wait);
	}

	/**
	 * Each RssCataInfo the task reports is appended as it arrives, and the list is refreshed once
	 * at the end; the isCanceled checks stop results for a discarded holder. From onCreate isAnim
	 * is false, so the task starts immediately without a panel animation.
	 */
	private void loadVideoChannelsCata(final SubContentViewHolder holder,
			boolean isAnim) {
		ContentCenterVideoCataLoadTask ccvclTask = new ContentCenterVideoCataLoadTask(
				context);
		ccvclTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onPreExecute() {
				cataAdapter.clear();
			}

			public void onUpdateProgress(Object result) {
				if (holder.isCanceled)
					return;
				RssCataInfo cataInfo = (RssCataInfo) result;
				cataAdapter.add(cataInfo);
			}

			public void onPostExecute(Object result) {
				if (holder.isCanceled)
					return;
				cataAdapter.notifyDataSetChanged();
				if (holder.pbChannelWait != null) {
					holder.pbChannelWait.setVisibility(View.GONE);
				}
			}
		});
		if (isAnim) {
			showSubContent(true);
		}
		ccvclTask.execute(WebInterfaces.RESOURCE_VIDEO_CATA_URL);
	}

	/**
	 * Same flow as loadVideoChannelsCata, run with the audio category address.
	 */
	private void loadAudioChannelsCata(final SubContentViewHolder holder,
			boolean isAnim) {
		ContentCenterVideoCataLoadTask ccvclTask = new ContentCenterVideoCataLoadTask(
				context);
		ccvclTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onPreExecute() {
				cataAdapter.clear();
			}

			public void onUpdateProgress(Object result) {
				if (holder.isCanceled)
					return;
				RssCataInfo cataInfo = (RssCataInfo) result;
				cataAdapter.add(cataInfo);
			}

			public void onPostExecute(Object result) {
				if (holder.isCanceled)
					return;
				cataAdapter.notifyDataSetChanged();
				if (holder.pbChannelWait != null) {
					holder.pbChannelWait.setVisibility(View.GONE);
				}
			}
		});
		if (isAnim) {
			showSubContent(true);
		}
		ccvclTask.execute(WebInterfaces.AUDIO_CATA_URL);
	}

	/**
	 * The adapter type 3 set here is what initVideoList and its click handler later read to pick
	 * the row layout and the player screen.
	 */
	private SubContentViewHolder initVideoCataList() {
		SubContentViewHolder holder = initSubContent(false);
		videoCataList = new ArrayList<RssCataInfo>();
		cataAdapter = new RssContentCenterCataAdapter(context, videoCataList,
				R.layout.video_audio_cata_list_item);
		cataAdapter.setType(3);
		lvCataContent.setAdapter(cataAdapter);
		lvCataContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped category is stored before the panel is built, because initVideoList
				// reads its name and the deferred task reads its id.
				nowVideoCata = videoCataList.get(position);
				loadVideoChannelsData(initVideoList());
			}
		});
		lvCataContent.setOnScrollListener(this);
		return holder;
	}

	/**
	 * Each opened panel gets a fresh channel list and adapter that replace the shared fields, so
	 * the load callbacks always feed the newest panel. Video categories use the large row layout,
	 * others the plain one, and the panel is pushed on the stack.
	 */
	private SubContentViewHolder initVideoList() {
		channelList = new ArrayList<RssChannelInfo>();
		if (cataAdapter.getType() == 3) {
			channelAdapter = new RssChannelAdapter(context, channelList,
					R.layout.rss_channel_big_list_item2);
		} else {
			channelAdapter = new RssChannelAdapter(context, channelList,
					R.layout.rss_channel_list_item);
		}
		channelAdapter.setChannel(cataAdapter.getType());
		channelAdapter.setCollectionsDao(collectionsDao);
		channelAdapter.setSubscriptionListener(this);

		SubContentViewHolder holder = initSubContent(true);
		holder.tvSubTitle.setText(nowVideoCata.getCataName());
		holder.lvContent.setAdapter(channelAdapter);
		holder.lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer row occupies the position after the last channel, so taps on it are
				// ignored here.
				if (position < channelList.size()) {
					RssChannelInfo channelInfo = channelList.get(position);
					if (cataAdapter.getType() == 3) {// 进入视频频道
						// A video channel's uuid and name become a VideoSeriesInfo for
						// SsvideoPlayerActivity, sent with fixed videoType, from and moduleId
						// extras.
						VideoSeriesInfo seriesInfo = new VideoSeriesInfo();
						seriesInfo.setSerid(channelInfo.getUuid());
						seriesInfo.setTitle(channelInfo.getChannel());
						Intent intent = new Intent(
								ContentCenterVideoActivity.this,
								SsvideoPlayerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("SeriesInfo", seriesInfo);
						bundle.putInt("videoType", 1);
						bundle.putInt("resourceType",
								channelInfo.getResourceType());
						bundle.putString("from", "subscription");
						bundle.putInt("moduleId", 3);
						intent.putExtras(bundle);
						startActivity(intent);
					} else if (cataAdapter.getType() == 4) {
						// An audio channel's uuid and name become an AudioChannelInfo for
						// AudioPlayerActivity3.
						AudioChannelInfo audioChannelInfo = new AudioChannelInfo();
						audioChannelInfo.setDxid(channelInfo.getUuid());
						audioChannelInfo.setName(channelInfo.getChannel());
						Intent intent = new Intent(
								ContentCenterVideoActivity.this,
								AudioPlayerActivity3.class);
						intent.putExtra("audioInfo", audioChannelInfo);
						startActivity(intent);
					}
				}
			}
		});
		return holder;
	}

	private SubContentViewHolder initAudioCataList() {
		SubContentViewHolder holder = initSubContent(false);
		videoCataList = new ArrayList<RssCataInfo>();
		cataAdapter = new RssContentCenterCataAdapter(context, videoCataList,
				R.layout.video_audio_cata_list_item);
		cataAdapter.setType(4);
		lvCataContent.setAdapter(cataAdapter);
		lvCataContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				nowVideoCata = videoCataList.get(position);
				loadAudioChannelsData(initVideoList());
			}
		});
		lvCataContent.setOnScrollListener(this);
		return holder;
	}

	/**
	 * Inflates one panel with a footer whose more button and wait row start hidden. When isAdd is
	 * true the panel is added to the container and pushed on the stack; when false only the holder
	 * is returned and its views stay detached.
	 */
	private SubContentViewHolder initSubContent(boolean isAdd) {
		SubContentViewHolder holder = new SubContentViewHolder();
		View vSubContent = LayoutInflater.from(this).inflate(
				R.layout.content_center_sublist, null);
		holder.ivBack = (ImageView) vSubContent.findViewById(R.id.btnBack);
		holder.ivBack.setVisibility(View.VISIBLE);
		holder.ivBack.setOnClickListener(this);

		holder.ivHome = (ImageView) vSubContent.findViewById(R.id.ivHome);
		holder.ivHome.setVisibility(View.VISIBLE);
		holder.ivHome.setOnClickListener(this);
		holder.tvSubTitle = (TextView) vSubContent.findViewById(R.id.tvTitle);
		holder.btnOpdsHome = (Button) vSubContent
				.findViewById(R.id.btnOpdsHome);
		holder.lvContent = (ListView) vSubContent.findViewById(R.id.lvContent);
		holder.btnSearch = (ImageView) vSubContent.findViewById(R.id.btnSearch);
		holder.btnAdd = (Button) vSubContent.findViewById(R.id.addLibrary);
		holder.pbChannelWait = vSubContent.findViewById(R.id.pbSubContentWait);
		holder.pbChannelWait.setVisibility(View.VISIBLE);

		holder.footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_footer_more, null);
		holder.rlWaitMore = (RelativeLayout) holder.footerView
				.findViewById(R.id.rlWaitMore);
		Button btnMore = (Button) holder.footerView.findViewById(R.id.btnMore);
		btnMore.setVisibility(View.GONE);
		holder.rlWaitMore.setVisibility(View.GONE);
		// The footer is attached here, before initVideoList calls setAdapter, an order older
		// ListView versions require for footers.
		holder.lvContent.addFooterView(holder.footerView);
		// onScroll reads the holder back from the list view's tag, while removeSubContentView
		// reads it from the panel's tag.
		holder.lvContent.setTag(holder);
		holder.lvContent.setFooterDividersEnabled(false);
		holder.lvContent.setOnScrollListener(this);
		vSubContent.setTag(holder);
		if (isAdd) {
			subscriptionContentConter.addView(vSubContent);
			subContents.add(vSubContent);
		}
		return holder;
	}

	/**
	 * Kept in fields so opening another channel panel cancels the previous first-page task before
	 * replacing it.
	 */
	ContentCenterAudioChannelLoadTask audioChannelTask = null;
	ContentCenterVideoChannelLoadTask videoChannelTask = null;

	/**
	 * Prepares, but does not execute, the first-page task. showSubContent(true) slides the panel
	 * in, and the task is only executed when that animation ends. When a page arrives, loadingMore
	 * reopens paging only if more pages exist; for example totalPage 3 with nowPage 1 allows a
	 * scroll to load page 2, while totalPage 1 removes the footer instead.
	 */
	private void loadVideoChannelsData(final SubContentViewHolder holder) {
		if (videoChannelTask != null) {
			videoChannelTask.cancel(true);
		}
		videoChannelTask = new ContentCenterVideoChannelLoadTask(context);
		videoChannelTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onPreExecute() {
				channelAdapter.clear();
			}

			public void onUpdateProgress(Object result) {
				videoOnUpdateProgress(result);
			}

			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo rssPageInfo = (RssPageInfo) result;
				if (rssPageInfo.getTotalPage() > holder.nowPage) {
					holder.loadingMore = false;
				} else {
					holder.lvContent.setFooterDividersEnabled(true);
					holder.lvContent.removeFooterView(holder.footerView);
				}
				if (holder.pbChannelWait != null) {
					holder.pbChannelWait.setVisibility(View.GONE);
				}
				// The page size is kept so onScroll can tell that a short list still filled a
				// whole page.
				holder.countCurPage = rssPageInfo.getNumPerPage();
			}
		});
		videoChannelTask.setCollectionsDao(collectionsDao);

		mControlTaskListener = new OnControlTaskListener() {
			@Override
			public void onExecuteTask() {
				// The category id and the holder's current page number are formatted into the
				// request address.
				videoChannelTask
						.execute(String.format(WebInterfaces.RESOURCE_VIDEO_CONTENT_URL,
								nowVideoCata.getCataId(), holder.nowPage));
			}

			@Override
			public void onCancelTask() {
				videoChannelTask.cancel(true);
			}
		};
		showSubContent(true);
	}

	/**
	 * Audio counterpart of loadVideoChannelsData, with the same deferred start and footer
	 * handling.
	 */
	private void loadAudioChannelsData(final SubContentViewHolder holder) {
		if (audioChannelTask != null) {
			audioChannelTask.cancel(true);
		}
		audioChannelTask = new ContentCenterAudioChannelLoadTask(context);
		audioChannelTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onPreExecute() {
				channelAdapter.clear();
			}

			public void onUpdateProgress(Object result) {
				audioOnUpdateProgress(result);
			}

			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo rssPageInfo = (RssPageInfo) result;
				if (rssPageInfo.getTotalPage() > holder.nowPage) {
					holder.loadingMore = false;
				} else {
					holder.lvContent.setFooterDividersEnabled(true);
					holder.lvContent.removeFooterView(holder.footerView);
				}
				if (holder.pbChannelWait != null) {
					holder.pbChannelWait.setVisibility(View.GONE);
				}
				holder.countCurPage = rssPageInfo.getNumPerPage();
			}
		});
		audioChannelTask.setCollectionsDao(collectionsDao);
		mControlTaskListener = new OnControlTaskListener() {
			@Override
			public void onExecuteTask() {
				audioChannelTask.execute(String.format(WebInterfaces.AUDIO_LIST_URL,
						nowVideoCata.getCataId(), holder.nowPage));
			}

			@Override
			public void onCancelTask() {
				audioChannelTask.cancel(true);
			}
		};
		showSubContent(true);
	}

	/**
	 * Routes a next-page request by the catalogue type and does nothing until a category has been
	 * chosen.
	 */
	private void loadMore(SubContentViewHolder holder) {
		if (nowCata != null) {
			if (nowCata.getResourceType() == 3) {
				if (nowVideoCata != null) {
					loadMoreVideoChannels(holder);
				}
			} else if (nowCata.getResourceType() == 4) {
				if (nowVideoCata != null) {
					loadMoreAudioChannels(holder);
				}
			}
		}
	}

	/**
	 * The local task shadows the field, so onCancelTask does not reach it, and having no
	 * onPreExecute clear means rows are appended. The page number is raised before the request (1
	 * becomes 2). If that was the last page, loadingMore stays true, so onScroll stops asking for
	 * more.
	 */
	private void loadMoreVideoChannels(final SubContentViewHolder holder) {
		holder.rlWaitMore.setVisibility(View.VISIBLE);
		ContentCenterVideoChannelLoadTask videoChannelTask = new ContentCenterVideoChannelLoadTask(
				context);
		videoChannelTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onUpdateProgress(Object result) {
				videoOnUpdateProgress(result);
			}

			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo rssPageInfo = (RssPageInfo) result;
				if (rssPageInfo.getTotalPage() > holder.nowPage) {
					holder.loadingMore = false;
				}
				if (holder.rlWaitMore != null) {
					holder.rlWaitMore.setVisibility(View.GONE);
				}
				holder.countCurPage = rssPageInfo.getNumPerPage();
			}
		});
		holder.nowPage = holder.nowPage + 1;
		videoChannelTask.execute(String.format(WebInterfaces.RESOURCE_VIDEO_CONTENT_URL,
				nowVideoCata.getCataId(), holder.nowPage));
	}

	/**
	 * Audio counterpart of loadMoreVideoChannels, with the same page increment and append
	 * behaviour.
	 */
	private void loadMoreAudioChannels(final SubContentViewHolder holder) {
		holder.rlWaitMore.setVisibility(View.VISIBLE);
		ContentCenterAudioChannelLoadTask audioChannelTask = new ContentCenterAudioChannelLoadTask(
				context);
		audioChannelTask.setAsyncTaskListener(new AsyncTaskListenerImpl() {
			public void onUpdateProgress(Object result) {
				audioOnUpdateProgress(result);
			}

			public void onPostExecute(Object result) {
				channelAdapter.notifyDataSetChanged();
				RssPageInfo rssPageInfo = (RssPageInfo) result;
				if (rssPageInfo.getTotalPage() > holder.nowPage) {
					holder.loadingMore = false;
				}
				if (holder.rlWaitMore != null) {
					holder.rlWaitMore.setVisibility(View.GONE);
				}
				holder.countCurPage = rssPageInfo.getNumPerPage();
			}
		});
		holder.nowPage = holder.nowPage + 1;
		audioChannelTask.execute(String.format(WebInterfaces.AUDIO_LIST_URL,
				nowVideoCata.getCataId(), holder.nowPage));
	}

	/**
	 * Appends the channel row, then, when both the image address and uuid are non-empty, downloads
	 * its icon to the local path derived from the address and refreshes the list once the file is
	 * written.
	 */
	private void audioOnUpdateProgress(Object result) {
		RssChannelInfo channelInfo = (RssChannelInfo) result;
		channelAdapter.add(channelInfo);
		if (channelInfo.getImgUrl() != null
				&& !channelInfo.getImgUrl().equals("")
				&& channelInfo.getUuid() != null
				&& !channelInfo.getUuid().equals("")) {
			ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(
					context);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					channelAdapter.notifyDataSetChanged();
				}
			});
			task.execute(channelInfo.getImgUrl(), channelInfo.getUuid(),
					PathUtil.getLocalIconPath(channelInfo.getImgUrl()));
		}
	}

	/**
	 * Same steps as audioOnUpdateProgress, used by the video loads.
	 */
	private void videoOnUpdateProgress(Object result) {
		RssChannelInfo channelInfo = (RssChannelInfo) result;
		channelAdapter.add(channelInfo);
		if (channelInfo.getImgUrl() != null
				&& !channelInfo.getImgUrl().equals("")
				&& channelInfo.getUuid() != null
				&& !channelInfo.getUuid().equals("")) {
			ContentCenterChannelsImageLoadTask task = new ContentCenterChannelsImageLoadTask(
					context);
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				@Override
				public void onPostExecute(Object obj) {
					channelAdapter.notifyDataSetChanged();
				}
			});
			task.execute(channelInfo.getImgUrl(), channelInfo.getUuid(),
					PathUtil.getLocalIconPath(channelInfo.getImgUrl()));
		}
	}

	private SubContentViewHolder getCurHolder() {
		View vSubContent = subContents.get(subContents.size() - 1);
		return (SubContentViewHolder) vSubContent.getTag();
	}

	/**
	 * Returns true, after showing the no-network message, when NetUtil reports no connection.
	 */
	protected boolean noNetwork() {
		boolean hasNet = NetUtil.checkNetwork(context);
		if (!hasNet) {
			ToastManager.showNoNetWorkMessage(context);
		}
		return !hasNet;
	}

	/** 是否正在初始化内容 */
	protected boolean isInitContent;

	/**
	 * Needs at least two stacked views, since it animates the last one against the one before it.
	 * isInitContent is raised when an animation starts, and while it is up further calls are
	 * ignored. On show, the end of the slide-in starts the deferred task; on hide, the end of the
	 * slide-out removes the panel.
	 */
	private void showSubContent(boolean isShow) {
		if (!isInitContent) {
			final View vSubContent = subContents.get(subContents.size() - 1);
			final View prevContent = subContents.get(subContents.size() - 2);
			if (isShow) {
				vSubContent.setVisibility(View.VISIBLE);
				vSubContent.startAnimation(animRightIn);
				animRightIn.setAnimationListener(new AnimationListenerImpl() {
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					public void onAnimationEnd(Animation animation) {
						isInitContent = false;
						if (mControlTaskListener != null) {
							mControlTaskListener.onExecuteTask();
						}
					}
				});
				prevContent.startAnimation(animLeftOut);
			} else {
				vSubContent.clearAnimation();// 先取消动画效果
				vSubContent.startAnimation(animRightOut);
				animRightOut.setAnimationListener(new AnimationListenerImpl() {
					public void onAnimationStart(Animation animation) {
						isInitContent = true;
					}

					public void onAnimationEnd(Animation animation) {
						removeSubContentView(vSubContent);
					}
				});
				prevContent.startAnimation(animLeftIn);
			}
		}
	}

	/**
	 * Marks the holder canceled so late task results are dropped and pops the panel from the stack
	 * at once. The actual removeView is posted to run after the current animation callback
	 * returns.
	 */
	private void removeSubContentView(final View vSubContent) {
		SubContentViewHolder holder = (SubContentViewHolder) vSubContent
				.getTag();
		clearSubContentData(holder);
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
	 * Cancels any OPDS tasks the holder owns, clears its OPDS adapter and drops its wait views.
	 * Setting isCanceled makes the cata load callbacks return early.
	 */
	protected void clearSubContentData(SubContentViewHolder holder) {
		if (holder.opdsTask != null && !holder.opdsTask.isCancelled()) {
			holder.opdsTask.cancel(true);
		}
		if (holder.opdsLoadMoreTask != null
				&& !holder.opdsLoadMoreTask.isCancelled()) {
			holder.opdsLoadMoreTask.cancel(true);
		}
		if (holder.opdsAdapter != null) {
			holder.opdsAdapter.clear();
		}
		holder.loadingMore = false;
		holder.pbChannelWait = null;
		holder.rlWaitMore = null;
		holder.isCanceled = true;
	}

	@Override
	protected void onDestroy() {
		// Unbinds the connection made in onCreate.
		unbindService(this);
		super.onDestroy();
	}

	/**
	 * Loads the next page when the list holds more than the footer and the last row is visible,
	 * and either it was scrolled past the first row or its data rows equal the page size. For
	 * example, countCurPage 20, totalItemCount 21, firstVisibleItem 12 and visibleItemCount 9 give
	 * 21 == 21, which triggers a load. The category list has no holder tag, so it never pages.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		SubContentViewHolder holder = (SubContentViewHolder) view.getTag();
		if (!(totalItemCount > 1 && holder != null && (firstVisibleItem > 0
				|| totalItemCount - 1 == holder.countCurPage)
				&& (firstVisibleItem + visibleItemCount == totalItemCount) && !holder.loadingMore)) {
			return;
		}
		// Raised before loading so the scroll callbacks that follow do not send the same request
		// again.
		holder.loadingMore = true;
		loadMore(holder);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Per-panel state: nowPage is the last requested page counting from 1. loadingMore starts true
	 * so no paging happens before the first page arrives. countCurPage is the page size last
	 * reported, and isCanceled is set when the panel is popped.
	 */
	private class SubContentViewHolder {
		ImageView btnSearch;
		Button btnAdd;
		ImageView ivBack;
		ImageView ivHome;
		TextView tvSubTitle;
		Button btnOpdsHome;
		ListView lvContent;
		View footerView;
		RelativeLayout rlWaitMore;
		Button btnMore;
		int nowPage = 1;
		boolean loadingMore = true;
		int countCurPage;
		boolean isCanceled;
		String searchUrl;
		View pbChannelWait;
		ContentCenterOpdsSiteLoadTask opdsTask;
		ContentCenterOpdsSiteLoadTask opdsLoadMoreTask;
		OpdsSiteAdapter opdsAdapter;
		OpdsLibrariesAdapter opdsLibraryAdapter;
		Link nextPage;

		public SubContentViewHolder() {
			isCanceled = false;
		}
	}

	/**
	 * Cancels the latest first-page channel task, whether still deferred or running, before
	 * sliding the top panel out; at the base view the activity closes normally.
	 */
	@Override
	public void onBackPressed() {
		if (subContents.size() > 1) {
			// 取消当前任务
			if (mControlTaskListener != null) {
				mControlTaskListener.onCancelTask();
			}
			showSubContent(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The activity's and each panel's back buttons share this id, so both pop one level.
		if (id == R.id.btnBack) {
			onBackPressed();
		} else if (id == R.id.btnMore) {
		} else if (id == R.id.btnSearch) {
			Intent intent = new Intent(ContentCenterVideoActivity.this,
					ContentSearchActivity.class);
			intent.putExtra("channel", 11);
			startActivity(intent);
			overridePendingTransition(R.anim.alpha_in, R.anim.hold);
		} else if (id == R.id.ivHome) {
			// The home action and the home broadcast are checked separately, so either, both or
			// neither may fire.
			if (!StringUtil.isEmpty(ProductConfig.homeAction)) {
				Intent intent = new Intent(ProductConfig.homeAction);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
				Intent intent = new Intent(ProductConfig.homeBroadcastAction);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit transition is set after super.finish() so it applies to this close.
		overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Treats a mostly horizontal rightward swipe as back. For example, a start at x=100 and end at
	 * x=180 with 20 px of vertical travel gives 80 > 20 and 80 > 50, so with a speed above 50
	 * onBackPressed runs.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean result = false;
		if (subContents.size() <= 0 || e1 == null || e2 == null) {
			return result;
		}
		boolean canFling = (((e2.getX() - e1.getX()) > Math.abs(e2.getY()
				- e1.getY())) ? true : false);
		if ((e2.getX() - e1.getX()) > flip_min_distance
				&& Math.abs(velocityX) > flip_min_speed && canFling) {
			onBackPressed();
			result = true;
		}
		return result;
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

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Stored for the subscription callbacks, which skip the service call while it is still
		// null.
		rssCloudBinder = (RssCloudService.RssCloudBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

	@Override
	public void onAddSubscription(RssChannelInfo channelInfo) {
		// The subscription is filed under the catalogue passed in the intent; the statistics event
		// is recorded even when no binder is available.
		if (rssCloudBinder != null) {
			rssCloudBinder.addSubscription(nowCata.getCataId(),
					channelInfo.getUuid(), channelInfo.getChannel(),
					channelInfo.getResourceType());
		}
		StatWrapper.onAddSubscribe(context);
	}

	@Override
	public void onDelSubscription(RssChannelInfo channelInfo) {
		// After the service deletes the subscription, the channel's locally cached cover file is
		// removed too.
		if (rssCloudBinder != null && channelInfo != null) {
			rssCloudBinder.deleteSubscription(channelInfo.getUuid(),
					channelInfo.getResourceType());
			// 删除本地缓存的封面图片
			String logo = PathUtil.getLocalCoverPath(channelInfo.getUuid());
			File file = new File(logo);
			if (file.exists()) {
				file.delete();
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
		boolean result = true;
		// The detector sees every touch first; an event it consumes, such as a rightward fling, is
		// not passed on to the views. Before gestureDetector is set, touches go straight to the
		// default dispatch.
		if (gestureDetector != null && gestureDetector.onTouchEvent(ev)) {
			result = true;
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
}
