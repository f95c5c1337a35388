/*
 * Plays videos in a full-screen activity and drives an asynchronous player through a main-thread
 * Handler. The protected entry points playLocalVideo and playExternalVideo build a one-item list.
 * For online series, onPlayListOk posts the series info and the playlist to VideoHandler, which
 * fills videoList and calls playOnlineVideo to pick the episode. Playback starts only when a
 * READY_TO_PLAY message finds both surfaceReady and videoReady set, so surface creation and list
 * loading may finish in either order. Player callbacks update the seek bar and wait indicator and
 * save progress through the SQLite DAOs. A slide-in side menu offers summary, catalog and
 * batch-download panels, and the download panel uses a bound download service.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.util.DisplayUtil;
import com.gartetor.util.StringUtil;
import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoLocalVideoBean;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteDownloadDataDao;
import com.elnoren.video.database.SqliteLocalVideoDao;
import com.elnoren.video.database.SqlitePlayListDao;
import com.elnoren.video.database.SqliteVideoRecordDao;
import com.elnoren.video.database.SqliteVideoSeriesDao;
import com.elnoren.video.document.AudioActionModule;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.download.FileDownloadService;
import com.elnoren.video.download.FileDownloadView;
import com.elnoren.video.download.FileService;
import com.gartetor.util.L;
import com.elnoren.video.util.VideoModuleConfig;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放窗口
 */
public class AbstractSsvideoPlayActivity extends Activity implements MyAsyncMediaPlayer.PlayerListener, SurfaceHolder.Callback,
		PlayListLoader.LoadPlayListListener {
	/** 视频控制条的显示与隐藏 */
	private static final int TIME_TO_HIDE = 5000;
	/** 数据库更新速度 (记录播放进度) */
	private static final int TIME_TO_UPDATE_DB = 10000;
	/** 播放过程中主动中断进入等待模式 */
	private static final int TIME_TO_CHANGE_PBWAIT_STATE = 1000;
	/** 视频内容在线链接 */
	public static String RESOURCE_VIDEO_PLAY_URL = "http://video.example/api/ird/showVideo.jspx?videoDxid=%s&type=android";
	/** 本地类型 */
	public static final int TYPE_LOCAL = 0;
	/** 在线类型 */
	public static final int TYPE_ONLINE = 1;
	/** 外部播放类型 */
	public static final int TYPE_EXTERNAL = 2;

	private final String TAG = SsvideoPlayerActivity.class.getSimpleName();

	/**
	 * Set only by stopPlayer. When true, onError does nothing, and setPlayCompeted may advance to
	 * the next episode.
	 */
	private boolean stoped;// 播放器已停止标示
	private Context context;
	/**
	 * Built in onCreate with the no-argument Handler constructor, so it runs messages on the main
	 * thread's looper. Every list change and playback start goes through it.
	 */
	VideoHandler videoHandler;
	/** 播放器 */
	protected MyAsyncMediaPlayer videoPlayer;
	/**
	 * True while the user drags either seek bar. During that time onPlayProgress neither moves the
	 * play bar nor writes progress to the database.
	 */
	private boolean changeing = false; // 防Seekbar停止滑动引起进度错误
	/**
	 * Both flags must be true before READY_TO_PLAY starts playback. The surface callbacks set the
	 * first flag, and the play methods set the second.
	 */
	private boolean surfaceReady = false;
	private boolean videoReady = false;
	/**
	 * One-based episode number. The matching index into videoList is always curEpisode - 1.
	 */
	private int curEpisode; // 当前集数
	/**
	 * Highest one-based episode reached. When canTraceAfter is false, catalog clicks beyond it are
	 * refused.
	 */
	private int lastEpisode; // 最后播放的所有集数
	/**
	 * Resume position in milliseconds, applied by seekTo in onPrepared. resetViews sets it back to
	 * 0, so an episode switch starts from the beginning.
	 */
	private int curVideoProcess = 0; // 当前播放进度
	/**
	 * Progress at the last time playback was seen advancing. onPrepared sets it to -1000 so that
	 * the first tick with progress above 0 counts as advancing.
	 */
	private int lastSavedProgress4PbWait;// 更新handler 记录当前进度(待机状态)
	/** 更新播放进度 最大值 */
	public int lastSavedProgressMax;
	/**
	 * Taken from SystemClock.currentThreadTimeMillis, which counts the calling thread's running
	 * time rather than wall-clock time.
	 */
	private long lastSavedTime;
	/**
	 * Progress at the last database save. onPrepared sets it to -10000 so that the first tick
	 * above 0 triggers a save.
	 */
	private int lastSavedProgress4DbUpdate;
	private AudioManager mAudioManager;
	/**
	 * Measured in STREAM_MUSIC volume steps, read from AudioManager.
	 */
	private int maxVolume, curVolume;
	private boolean volumeOn = true;
	private String videoTotalTime;
	/**
	 * Volume bar position as a percent from 0 to 100. It is turned into stream steps as maxVolume
	 * * percent / 100, for example 15 * 50 / 100 = 7.
	 */
	private int curVolumeProcess = 50;
	public String productName;// 所属产品
	private SSVideoPlayListBean mCurPlayBean = null;
	private List<SSVideoPlayListBean> videoList;
	private GridView gvConten;
	private VideoPlayerAdapter listAdapter;
	private int windowWidth;
	private int windowHeight;
	/**
	 * Read from the "canTraceAfter" intent extra, which defaults to true. When false, it limits
	 * forward seeking and catalog jumps.
	 */
	private boolean canTraceAfter = true;// 是否可以向后拖动进度条
	/**
	 * Keeps onBufferingUpdate from resuming a video the user paused, or one paused because its
	 * surface was destroyed.
	 */
	private boolean manualPaused = false;// 手动暂停视频需要设置为true，否则影响下次自动开始播放
	/**
	 * Set by onPrepared and not cleared here. setPlayCompeted uses it to tell a finished video
	 * from one that never prepared. The flag below is cleared on every playVideo call.
	 */
	private boolean isPrepared = false;
	private boolean preparedSinceStart = false;// the video now playing was prepared since it was last started
	/**
	 * Set only by playExternalVideo when the file exists. A failed local or external play then
	 * shows the "unplayable" toast instead of the "missing" one.
	 */
	private boolean isExists = false;
	private SurfaceHolder mHolder;

	/** 暂停时的屏幕播放布局 */
	private RelativeLayout screenPause;
	/**
	 * Only TYPE_ONLINE allows automatic advance to the next episode and a retry from the remote
	 * URL.
	 */
	protected int videoType;
	/**
	 * Set through the CHANGE_SERIES_INFO message. The history lookup, progress saving and catalog
	 * clicks all read it.
	 */
	protected VideoSeriesInfo seriesInfo = null;
	protected Intent mIntent = null;
	protected Bundle mBundle = null;
	private RelativeLayout listInforView;
	/** 模块ID(从哪个模块进入) */
	protected int moduleId = 0;

	private ImageButton ibtnList;
	/**
	 * The six control-bar animations are loaded on the first showCtrlView call and reused
	 * afterwards.
	 */
	private Animation animationInTop = null;
	private Animation animationInBottom = null;
	private Animation animationOutTop = null;
	private Animation animationOutButtom = null;
	private Animation animationInRight = null;
	private Animation animationOutRight = null;

	/**
	 * Singleton DAOs fetched in onCreate. They hold playlist history, downloaded videos, play
	 * records, download data and series.
	 */
	private SqlitePlayListDao playListDao;
	private SqliteLocalVideoDao localVideoDao;
	private SqliteVideoRecordDao videoRecordDao;
	private SqliteDownloadDataDao downloadDataDao;
	private SqliteVideoSeriesDao videoSeriesDao;

	private ImageView ivWait;
	/**
	 * Wait indicator. It is shown while buffering or stalled, and onPlayProgress and
	 * onBufferingUpdate hide it again.
	 */
	private View pbWait;
	/**
	 * 控制条
	 */
	protected TextView tvVideoName;
	private TextView tvTotalTime, tvCurrentTime;
	protected Button btnDownload;
	private Button btnDetailInfo;
	private ImageButton ibtnVolumeSwitch, ibtnPlayPause;
	private ImageButton ibtnScreenPlay;
	private SeekBar sbVolumeProcess;
	private SeekBar sbPlayProcess;

	private String videoCurTime;
	private SurfaceView svVideoWindow;
	private RelativeLayout relativeLayoutToolBar;
	private View vPlayCtrlBar;

	/**
	 * 右边菜单相关
	 */
	protected View vMenuHandle, vMenuContent, vMenuSummary, vMenuCatalog, vMenuDownload;
	private Button btnDownloadVideos, btnBack;
	private GridView gvDownloadContent;
	protected TextView tvSummary;
	private VideoPlayerDownloadAdapter downloadAdapter;
	protected ImageButton ibtnMenuSummary, ibtnMenuCatalog, ibtnMenuDownload;
	private DownloadServiceConnection downloadServiceConnection;
	/**
	 * Stays null until the download service connects. Until then, clicks on the download grid are
	 * ignored.
	 */
	private FileDownloadService.FileDownloadBinder mBinder;
	/** 是否在执行菜单划入划出动画 */
	private boolean isAnimationing;
	/**
	 * Tracks whether the side menu is open. The menu tab clicks and onTouchEvent toggle it, and
	 * showMenuContent animates each change.
	 */
	private boolean isMenuContentShowing;
	/**
	 * Unless true, the download tab only shows a "not available" toast.
	 */
	protected boolean canDownload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views are looked up and listeners set before the player is created, because
		// setVideoHolder needs the SurfaceView. The player then gets its listener, wake lock and
		// surface holder.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ssvideo_player);
		context = this;
		videoHandler = new VideoHandler();
		mIntent = getIntent();
		canTraceAfter = mIntent.getBooleanExtra("canTraceAfter", true);
		moduleId = mIntent.getIntExtra("moduleId", 0);
		injectViews();
		setListeners();

		// 初始化播放器
		videoPlayer = new MyAsyncMediaPlayer(context);
		videoPlayer.setPlayerListener(this);
		videoPlayer.setUsesWakeLock(context);
		// Registers this activity as the surface callback, so surfaceCreated later posts
		// READY_TO_PLAY.
		setVideoHolder();

		ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
		resetViews();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Shows the current stream volume as a percent on the bar. For example, volume 7 of 15
		// gives 7 * 100 / 15 = 46.
		sbVolumeProcess.setProgress(curVolume * 100 / maxVolume);

		playListDao = SqlitePlayListDao.getInstance(context);
		localVideoDao = SqliteLocalVideoDao.getInstance(context);
		videoRecordDao = SqliteVideoRecordDao.getInstance(context);
		downloadDataDao = SqliteDownloadDataDao.getInstance(context);
		videoSeriesDao = SqliteVideoSeriesDao.getInstance(context);

		// The catalog adapter and the download adapter receive this same list instance, so an
		// episode appended here appears in both after they are notified.
		videoList = new ArrayList<SSVideoPlayListBean>();

		listAdapter = new VideoPlayerAdapter(context, videoList);
		listAdapter.setType(2);
		listAdapter.setBtnClickListener(btnClickListener);
		gvConten.setAdapter(listAdapter);

		downloadAdapter = new VideoPlayerDownloadAdapter(context, videoList);
		downloadAdapter.setLocalVideoDao(localVideoDao);
		downloadAdapter.setDownloadDataDao(downloadDataDao);
		gvDownloadContent.setAdapter(downloadAdapter);
		gvDownloadContent.setOnItemClickListener(new OnDownloadItemClickListener());

		// Created here and bound in onStart, unbound in onStop.
		downloadServiceConnection = new DownloadServiceConnection();
	}

	@Override
	public void onPlayListOk(List<SSVideoPlayListBean> playList, VideoSeriesInfo seriesInfo, int totalPages, int nowPage) {
		// Series info is posted before the list. The same handler runs messages in order, so
		// seriesInfo is set before playOnlineVideo looks up history by series id.
		if (seriesInfo != null) {
			videoHandler.obtainMessage(VideoHandler.CHANGE_SERIES_INFO, seriesInfo).sendToTarget();
		}
		
		// A null or empty list posts nothing, so online playback never starts.
		if (playList != null && playList.size() > 0) {
			videoHandler.obtainMessage(VideoHandler.PLAY_LIST_OK, playList).sendToTarget();
		}
	}

	protected void sendBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	/**
	 * Broadcasts the episode id and name and the module id under the given action. Series name and
	 * id are added only when seriesInfo is known.
	 */
	private void sendBrodcast(int module, VideoSeriesInfo seriesinfo, SSVideoPlayListBean videoInfo, String action) {
		Intent intent = new Intent(action);
		intent.putExtra("videoId", videoInfo.getStrVideoId());
		intent.putExtra("videoName", videoInfo.getStrVideoFileName());
		if (seriesinfo != null) {
			intent.putExtra("seriesName", seriesinfo.getTitle());
			intent.putExtra("seriesId", seriesinfo.getSerid());
		}
		intent.putExtra("module", module);
		sendBroadcast(intent);
	}

	private void setListeners() {
		// One click listener serves every button and dispatches on view id. Each seek bar gets its
		// own SeekBarChangeEvent, which also checks the id.
		ImageButtonOnClickListener ibtnListener = new ImageButtonOnClickListener();
		btnDetailInfo.setOnClickListener(ibtnListener);
		btnDownload.setOnClickListener(ibtnListener);
		ibtnPlayPause.setOnClickListener(ibtnListener);
		ibtnVolumeSwitch.setOnClickListener(ibtnListener);
		sbPlayProcess.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		sbVolumeProcess.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		ibtnList.setOnClickListener(ibtnListener);
		ibtnScreenPlay.setOnClickListener(ibtnListener);
		relativeLayoutToolBar.setOnClickListener(ibtnListener);

		ibtnMenuSummary.setOnClickListener(ibtnListener);
		ibtnMenuCatalog.setOnClickListener(ibtnListener);
		ibtnMenuDownload.setOnClickListener(ibtnListener);
		btnDownloadVideos.setOnClickListener(ibtnListener);
		btnBack.setOnClickListener(ibtnListener);
	}

	private void injectViews() {
		tvVideoName = (TextView) findViewById(R.id.video_tv_video_name);
		btnDownload = (Button) findViewById(R.id.video_ib_download);
		btnDetailInfo = (Button) findViewById(R.id.video_ib_video_detail_info);
		ibtnPlayPause = (ImageButton) findViewById(R.id.video_ib_play_pause);
		ibtnVolumeSwitch = (ImageButton) findViewById(R.id.video_ib_volume_switch);
		svVideoWindow = (SurfaceView) findViewById(R.id.video_sv_show_video);
		pbWait = findViewById(R.id.video_pb_wait);
		tvTotalTime = (TextView) findViewById(R.id.video_tv_total_time);
		tvCurrentTime = (TextView) findViewById(R.id.video_tv_current_time);
		sbPlayProcess = (SeekBar) findViewById(R.id.video_sb_process_play);
		sbVolumeProcess = (SeekBar) findViewById(R.id.video_sb_volume);
		ivWait = (ImageView) findViewById(R.id.video_iv_wait);
		relativeLayoutToolBar = (RelativeLayout) findViewById(R.id.video_relativeLayout_toolbar);
		vPlayCtrlBar = findViewById(R.id.view_video_ctrl);
		ibtnList = (ImageButton) findViewById(R.id.video_list_btn);
		// The playlist button stays disabled until PLAY_LIST_OK enables it.
		ibtnList.setEnabled(false);
		screenPause = (RelativeLayout) findViewById(R.id.video_screen_paly);
		ibtnScreenPlay = (ImageButton) findViewById(R.id.iv_screen_paly);
		listInforView = (RelativeLayout) findViewById(R.id.video_list_view);
		gvConten = (GridView) findViewById(R.id.gvConten);

		vMenuHandle = findViewById(R.id.llHandle);
		vMenuContent = findViewById(R.id.flMenuContent);
		ibtnMenuSummary = (ImageButton) findViewById(R.id.ibtnMenuSummary);
		ibtnMenuCatalog = (ImageButton) findViewById(R.id.ibtnMenuCatalog);
		ibtnMenuDownload = (ImageButton) findViewById(R.id.ibtnMenuDownload);
		vMenuSummary = findViewById(R.id.llSummary);
		vMenuCatalog = findViewById(R.id.llCatalog);
		vMenuDownload = findViewById(R.id.llDownload);
		tvSummary = (TextView) findViewById(R.id.tvSummary);
		gvDownloadContent = (GridView) findViewById(R.id.gvDownloadContent);
		btnDownloadVideos = (Button) findViewById(R.id.btnDownloadVideos);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	private void setVideoHolder() {
		// Also called from surfaceCreated, to hand the player the holder again after
		// surfaceDestroyed set it to null.
		mHolder = svVideoWindow.getHolder();
		mHolder.addCallback(this);
		videoPlayer.setSurfaceHolder(mHolder);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each volume key reads the current stream volume, moves it one step, writes it back and
		// mirrors it on the bar as a percent. For example, step 8 of 15 shows 53. The mute icon
		// appears when the result is 0.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 声音减小
			if (mAudioManager != null) {
				maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				curVolume--;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
				sbVolumeProcess.setProgress(((curVolume * 100) / maxVolume));
				if (curVolume == 0) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 声音增高
			if (mAudioManager != null) {
				maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				curVolume++;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, 0);
				sbVolumeProcess.setProgress(((curVolume * 100) / maxVolume));
				if (curVolume == 0) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
				}
			}

		}
		// The key is still passed to the superclass, so other keys behave as usual.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 菜单展开时点击屏幕收起菜单，否则切换控制条的显示
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the menu is open, a touch only closes it and returns false, without toggling the
		// control bars.
		boolean result = false;
		if (isMenuContentShowing) {
			isMenuContentShowing = false;
			showMenuContent(isMenuContentShowing);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Releasing a touch schedules the bars to hide after TIME_TO_HIDE, but only for
				// media type 2 while playing.
				if (videoPlayer.getMediaType() == 2 && videoPlayer.isPlaying()) {
					videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
				}
				break;

			case MotionEvent.ACTION_DOWN:
				// A press cancels any pending hide and then toggles all bars, using the top
				// toolbar's visibility as the current state.
				if (videoPlayer.getMediaType() == 2) {// 取消隐藏消息队列
					videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
				}
				if (relativeLayoutToolBar.getVisibility() == View.GONE) {// 显示
					showCtrlView(View.VISIBLE);
				} else {// 隐藏
					showCtrlView(View.GONE);
				}
				break;

			default:
				break;
			}
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * 控制条显示与隐藏
	 * 
	 * @param visibility
	 *            显示/隐藏
	 */
	private void showCtrlView(int visibility) {
		// Moves the bottom control bar, the top toolbar and the right menu handle together. When
		// showing, each view is made visible before its in-animation starts. When hiding, the
		// out-animation starts before the view is set GONE.
		if (animationInTop == null) {
			animationInTop = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_in_top);
		}
		if (animationInBottom == null) {
			animationInBottom = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_in_bottom);
		}
		if (animationOutTop == null) {
			animationOutTop = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_out_top);
		}
		if (animationOutButtom == null) {
			animationOutButtom = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_out_bottom);
		}
		if (animationInRight == null) {
			animationInRight = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_in_right);
		}
		if (animationOutRight == null) {
			animationOutRight = AnimationUtils.loadAnimation(context, R.anim.slide_alpha_out_right);
		}
		if (visibility == View.VISIBLE) {
			vPlayCtrlBar.setVisibility(visibility);
			relativeLayoutToolBar.setVisibility(visibility);
			vMenuHandle.setVisibility(visibility);
			vPlayCtrlBar.startAnimation(animationInBottom);
			relativeLayoutToolBar.startAnimation(animationInTop);
			vMenuHandle.startAnimation(animationInRight);
		} else {
			relativeLayoutToolBar.startAnimation(animationOutTop);
			vPlayCtrlBar.startAnimation(animationOutButtom);
			vMenuHandle.startAnimation(animationOutRight);
			vPlayCtrlBar.setVisibility(visibility);
			relativeLayoutToolBar.setVisibility(visibility);
			vMenuHandle.setVisibility(visibility);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientations resize the video window from the new display metrics. This only runs
		// when the activity handles the configuration change itself.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setPlayWindow();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setPlayWindow();
		}
	}

	/**
	 * 获取当前视频播放地址，在线类型返回网络地址，否则返回本地路径
	 * 
	 * @param videoBean
	 *            视频信息
	 */
	private String getVideoPath(SSVideoPlayListBean videoBean) {
		// Reads mCurPlayBean rather than the argument, so callers set mCurPlayBean first. Online
		// beans give their remote URL, and other types give their local path.
		return mCurPlayBean.getnVideoType().intValue() == TYPE_ONLINE ? mCurPlayBean.getStrVideoRemoteUrl() : mCurPlayBean
				.getStrVideoLocalPath();
	}

	protected void playExternalVideo() {
		// Builds a single-item list from the intent's data URI. The id is the path's hash code as
		// a string, and the name is the file name without its last extension, so "clip.mp4"
		// becomes "clip".
		mCurPlayBean = new SSVideoPlayListBean();
		mCurPlayBean.setnVideoType(TYPE_EXTERNAL);
		String videoPath = mIntent.getData().getPath().replaceAll("file://", "");
		mCurPlayBean.setStrVideoId(videoPath.hashCode() + "");
		mCurPlayBean.setStrVideoLocalPath(videoPath);
		videoList.add(mCurPlayBean);
		File videoF = new File(videoPath);
		if (videoF.exists()) {
			isExists = true;
			String videoName = videoF.getName();
			int dotIndex = videoName.lastIndexOf('.');
			if (dotIndex != -1) {
				videoName = videoName.substring(0, dotIndex);
			}
			mCurPlayBean.setStrVideoFileName(videoName);
		} else {
			Log.d("testVideo", "playExternalVideo-Path:" + videoPath);
		}
		// Marks the video ready. Playback still waits for the surface before READY_TO_PLAY starts
		// it.
		videoReady = true;
		videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
	}

	/**
	 * 播放本地视频
	 */
	protected void playLocalVideo() {
		// Requires mBundle to hold a serializable "playListBean". The bean is forced to the local
		// type and tagged with this module.
		mCurPlayBean = (SSVideoPlayListBean) mBundle.getSerializable("playListBean");
		mCurPlayBean.setnVideoType(TYPE_LOCAL);
		mCurPlayBean.setModuleId(moduleId);
		videoList.add(mCurPlayBean);
		videoReady = true;
		videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
	}

	/**
	 * 播放网络视频
	 */
	private void playOnlineVideo() {
		// Picks the starting episode. A "position" extra is a zero-based catalog index, so
		// position 2 gives episode 3. Otherwise the stored history for the series gives the
		// current episode, raised to at least 1, along with lastEpisode. With no history, the
		// first list item is inserted as a new record and episode 1 plays.
		curEpisode = 1;
		if (getIntent().getIntExtra("position", -1) > -1) { // Catalog
			curEpisode = getIntent().getIntExtra("position", -1) + 1;
		} else { // Last Play
			SSVideoPlayListBean currentBean = getLastPlayedVideo();
			if (currentBean != null) {
				curEpisode = currentBean.getnCurrentPlay();
				if (curEpisode < 1)
					curEpisode = 1;
				lastEpisode = currentBean.getLastPlay();
			} else {
				if (!videoList.isEmpty()) {
					videoList.get(0).setModuleId(moduleId);
					playListDao.insert(videoList.get(0));
				}
			}

		}
		// Keeps lastEpisode at or above the episode about to play.
		if (curEpisode > lastEpisode) {
			lastEpisode = curEpisode;
		}
		// An episode beyond the list length cannot be played. The activity then shows a toast,
		// finishes and broadcasts PLAY_ACTION.
		if (videoList.size() < curEpisode) {
			Toast.makeText(this, "当前资源不可用", Toast.LENGTH_SHORT).show();
			finish();
			sendBroadcast(AudioActionModule.PLAY_ACTION);
		} else {
			listAdapter.setCurrentPlay(curEpisode - 1);
			listAdapter.notifyDataSetChanged();
			mCurPlayBean = videoList.get(curEpisode - 1);
			videoReady = true;
			// Returns the saved position for this series, or 0 after inserting a new record.
			// onPrepared then seeks to it.
			curVideoProcess = insert2PlayListDao();
			videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
		}
	}

	/**
	 * 从数据库中获取之前播放的记录
	 * 
	 * @return 视频信息
	 */
	private SSVideoPlayListBean getLastPlayedVideo() {
		// Looks up history by seriesInfo's id, so seriesInfo must be set. A SQLException is logged
		// and gives null, which is treated as no history.
		SSVideoPlayListBean playListBean = null;
		if (playListDao != null)
			try {
				playListBean = playListDao.fetchBySeriesId(seriesInfo.getSerid());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		return playListBean;
	}

	/**
	 * 补充分集信息及封面文件名，并加入播放列表
	 * 
	 * @param playListBean
	 */
	private void getEpisodesInfo(SSVideoPlayListBean playListBean) {
		// Copies series summary, score and category onto the episode. It also names the cover
		// after the video plus the cover URL's extension, so video "Lesson1" with a cover ending
		// "a.jpg" gives "Lesson1.jpg". The episode is then appended, so the list follows call
		// order.
		if (seriesInfo != null) {
			playListBean.setStrAbstract(seriesInfo.getAbstracts());
			playListBean.setStrScore(seriesInfo.getScore());
			playListBean.setStrScoreCount(seriesInfo.getScoreCount());
			playListBean.setStrCateName(seriesInfo.getSubject());
		}
		String coverUrl = playListBean.getStrRemoteCoverUrl();
		if (coverUrl != null) {
			int index = coverUrl.lastIndexOf('.');
			if (index != -1) {
				playListBean.setStrCoverName(playListBean.getStrVideoFileName() + coverUrl.substring(index));
			}
		}
		videoList.add(playListBean);
	}

	private void resetViews() {
		// Returns the controls to the loading state. The seek bar and play button stay disabled
		// until onPrepared re-enables them, and the resume position goes back to 0.
		curVideoProcess = 0;
		videoTotalTime = "00:00";
		tvCurrentTime.setText("00:00");
		tvTotalTime.setText("00:00");
		sbPlayProcess.setProgress(0);
		sbPlayProcess.setEnabled(false);
		ibtnPlayPause.setBackgroundResource(R.drawable.video_view_play);
		ibtnPlayPause.setEnabled(false);
		showWaitViews(true);
	}

	/**
	 * 开始播放视频
	 * 
	 * @param videoPath
	 */
	private void playVideo(String videoPath) {
		Log.i(TAG, "videoPath = " + videoPath);
		if (videoPath != null) {
			tvVideoName.setText(mCurPlayBean.getStrVideoFileName());
			// Cleared so that onError can tell a failure before preparing from one during
			// playback. A null path goes straight to setPlayCompeted, which advances or reports
			// the failure.
			preparedSinceStart = false;
			videoPlayer.start(context, videoPath, true, AudioManager.STREAM_MUSIC);
			sendBrodcast(moduleId, seriesInfo, mCurPlayBean, VideoModuleConfig.ACTION_PLAY_VIDEO);
		} else {
			setPlayCompeted();
		}
	}

	/**
	 * 保存当前播放视频信息到数据库
	 */
	private int insert2PlayListDao() {
		// Looks up history by the current bean's series id. If a record exists, its saved play
		// time is returned. Otherwise, or when the lookup throws, the bean is inserted and 0 is
		// returned.
		int result = 0;
		if (mCurPlayBean != null && playListDao != null) {
			SSVideoPlayListBean playListBean = null;
			try {
				playListBean = playListDao.fetchBySeriesId(mCurPlayBean.getStrSeriesId());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (playListBean != null) {
				result = playListBean.getnCurrentPlayTime();
			} else {
				playListDao.insert(mCurPlayBean);
			}

		}
		return result;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Once a surface exists again, a paused player resumes directly and its manual-pause mark
		// is cleared. Otherwise READY_TO_PLAY is posted, which starts only if the video is ready
		// too.
		L.i("surfaceCreated");
		surfaceReady = true;
		setVideoHolder();
		if (videoPlayer != null && videoPlayer.isPaused()) {
			videoPlayer.play();
			manualPaused = false;
		} else {
			videoHandler.sendEmptyMessage(VideoHandler.READY_TO_PLAY);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		L.i("surfaceDestroyed <<<<<<<<<<");
		// The holder is detached because the surface is gone. A playing video is paused and marked
		// as manually paused, so buffering updates do not resume it until surfaceCreated does.
		surfaceReady = false;
		videoPlayer.setSurfaceHolder(null);
		if (videoPlayer.isPlaying()) {
			ibtnPlayPause.setBackgroundResource(R.drawable.video_view_play);
			videoPlayer.pause();
			videoPlayer.setSurfaceHolder(null);
			manualPaused = true;
			L.i("surfaceDestroyed >>>>>>>>>>>");
		}
	}

	protected void stopPlayer() {
		// Stops playback and drops the listener so no more player callbacks arrive. It also
		// unregisters the surface callback, sets stoped and broadcasts PLAY_ACTION. onBackPressed
		// calls it before finishing.
		videoPlayer.stop();
		if (videoPlayer != null) {
			videoPlayer.setPlayerListener(null);
		}
		if (mHolder != null) {
			mHolder.removeCallback(this);
		}
		stoped = true;
		sendBroadcast(AudioActionModule.PLAY_ACTION);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Progress is saved every time the activity leaves the foreground.
		savePlayProgress2DB();
	}

	/**
	 * 保存当前播放进度到数据库
	 */
	public void savePlayProgress2DB() {
		// Needs seriesInfo. The total count stored is the larger of the list size and the stored
		// total, so 12 episodes against a stored 10 saves 12.
		if (playListDao != null && seriesInfo != null) {
			int totalCount = 0;
			try {
				SSVideoPlayListBean playListBean = playListDao.fetchBySeriesId(seriesInfo.getSerid());
				if (playListBean != null) {
					totalCount = playListBean.getTotalCount();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// Nothing is written until the play bar has moved past 0. The current episode and
			// position are written first, then the last reached episode, then the play record.
			if (sbPlayProcess.getProgress() > 0) {
				int i = videoList.size() > totalCount ? videoList.size() : totalCount;
				if (mCurPlayBean != null) {
					playListDao.updataCurrentPlay(seriesInfo.getSerid(), curEpisode, sbPlayProcess.getProgress(), lastSavedProgress4PbWait, i, moduleId,
							mCurPlayBean.getStrVideoFileName());
					playListDao.updataLastPlay(seriesInfo.getSerid(), lastEpisode, moduleId);
					// 写入播放记录
					savePlayRecordInfo();
				}
			}
			L.i(TAG, "curVideoProcess >>>>>>> " + curVideoProcess);
		}
	}

	/**
	 * 保存播放记录
	 */
	private void savePlayRecordInfo() {
		// Stores the episode as a zero-based index together with the video length and the bar
		// position, both in milliseconds.
		if (seriesInfo != null) {
			VideoPlayRecordInfo playRecordInfo = new VideoPlayRecordInfo();
			playRecordInfo.setSeriesId(seriesInfo.getSerid());
			playRecordInfo.setVideoEpisode(curEpisode - 1);
			playRecordInfo.setTotlaLength(videoPlayer.getVideoLength());
			playRecordInfo.setPlayLength(sbPlayProcess.getProgress());
			boolean insertSuccess = videoRecordDao.insertOrupdateRecordInfo(playRecordInfo);
			L.i(TAG, "savePlayProgress " + insertSuccess);
		}
	}

	private String int2TimeStr(int intLen) {
		String temp = null;
		// Turns milliseconds into mm:ss without capping minutes at 60. For example, 3725000 ms
		// gives 3725 s, which is 62 minutes and 5 seconds, shown as "62:05".
		int minutes = intLen / 1000 / 60;
		int seconds = intLen / 1000 % 60;
		temp = String.format("%02d:%02d", minutes, seconds);
		return temp;
	}

	/**
	 * Fits the video to the screen width, then caps the height at the screen height. A 640x480
	 * video on a 1920x1080 screen first gets height 1920/640*480 = 1440. That exceeds 1080, so the
	 * height becomes 1080 and the width 1080/480*640 = 1440. It needs non-zero video dimensions
	 * and LinearLayout parameters on the SurfaceView.
	 */
	private void setPlayWindow() {
		new DisplayMetrics();
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) svVideoWindow.getLayoutParams();
		linearParams.width = windowWidth;
		int mVideoWidth = videoPlayer.getVideoWidth();
		linearParams.height = (int) (windowWidth / (double) mVideoWidth * videoPlayer.getVideoHeight());
		if (linearParams.height > windowHeight) {
			linearParams.height = windowHeight;
			linearParams.width = (int) (windowHeight / (double) videoPlayer.getVideoHeight() * mVideoWidth);
		}
		svVideoWindow.setLayoutParams(linearParams);
		// Sets the surface buffer to the same size as the view.
		mHolder.setFixedSize(linearParams.width, linearParams.height);
	}

	/**
	 * 视频播放完毕处理
	 */
	private void setPlayCompeted() {
		// Handles both a natural end and a failure before start. After any successful prepare, or
		// after stopPlayer, an online series plays the next episode. On the last episode, for
		// example curEpisode 5 of 5, the controls simply stay reset.
		videoPlayer.stop();
		resetViews();
		if (isPrepared || stoped) {
			if (curEpisode + 1 <= videoList.size() && videoType == TYPE_ONLINE) {
				curEpisode++;
				if (curEpisode > lastEpisode) {
					lastEpisode = curEpisode;
				}
				listAdapter.setCurrentPlay(curEpisode - 1);
				listAdapter.notifyDataSetChanged();
				mCurPlayBean = videoList.get(curEpisode - 1);
				String videoPath = getVideoPath(mCurPlayBean);
				playVideo(videoPath);
			}
		} else {
			if (videoType == TYPE_ONLINE) {
				String videoPath = mCurPlayBean.getStrVideoRemoteUrl();
				if (StringUtil.isEmpty(videoPath)) {
					Toast.makeText(context, "该视频无法播放", Toast.LENGTH_SHORT).show();
				} else {
					playVideo(videoPath);
				}
			} else {
				if (!isExists) {
					Toast.makeText(context, "该视频不存在", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(context, "该视频无法播放", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void showWaitViews(boolean show) {
		// Showing puts up a black cover with the loading image, which isVisibleAudioBg chooses.
		// Hiding also removes the pause overlay and clears the image.
		if (show) {
			if (!VideoModuleConfig.isVisibleAudioBg) {
				ivWait.setImageResource(R.drawable.video_view_loading);
			} else {
				ivWait.setImageResource(R.drawable.audio_view_loading);
				pbWait.setVisibility(View.VISIBLE);
			}
			ivWait.setBackgroundColor(Color.BLACK);
			ivWait.setVisibility(View.VISIBLE);
		} else {
			if (screenPause.getVisibility() == View.VISIBLE) {
				screenPause.setVisibility(View.GONE);
			}
			ivWait.setImageDrawable(null);
			ivWait.setVisibility(View.GONE);
			pbWait.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 选中摘要菜单
	 */
	private void menuSummarySelected() {
		// Each menu tab selects only its own button and shows only its own panel. The summary text
		// is rebuilt every time its tab is chosen.
		ibtnMenuSummary.setSelected(true);
		ibtnMenuDownload.setSelected(false);
		ibtnMenuCatalog.setSelected(false);
		vMenuSummary.setVisibility(View.VISIBLE);
		vMenuCatalog.setVisibility(View.GONE);
		vMenuDownload.setVisibility(View.GONE);
		tvSummary.setText(getSummaryContent());
	}

	/**
	 * 选中目录菜单
	 */
	private void menuCatalogSelected() {
		ibtnMenuSummary.setSelected(false);
		ibtnMenuDownload.setSelected(false);
		ibtnMenuCatalog.setSelected(true);
		vMenuSummary.setVisibility(View.GONE);
		vMenuCatalog.setVisibility(View.VISIBLE);
		vMenuDownload.setVisibility(View.GONE);
	}

	/**
	 * 选中下载菜单
	 */
	private void menuDownloadSelected() {
		ibtnMenuSummary.setSelected(false);
		ibtnMenuDownload.setSelected(true);
		ibtnMenuCatalog.setSelected(false);
		vMenuSummary.setVisibility(View.GONE);
		vMenuCatalog.setVisibility(View.GONE);
		vMenuDownload.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消所有选中菜单
	 */
	private void menuDisselectAll() {
		// Called after the menu handle slides back, so no tab stays highlighted while the menu is
		// closed.
		ibtnMenuSummary.setSelected(false);
		ibtnMenuDownload.setSelected(false);
		ibtnMenuCatalog.setSelected(false);
	}

	VideoPlayerAdapter.BtnClickListener btnClickListener = new VideoPlayerAdapter.BtnClickListener() {

		@Override
		public boolean btnClick(int position) {
			// The position is zero-based. Clicking the episode already playing returns false and
			// changes nothing.
			if (position + 1 == curEpisode) {// 点击的是当前播放的音频,不予响应
				return false;
			}
			// When forward jumps are barred, an episode past lastEpisode is refused. With
			// lastEpisode 3, position 3 means episode 4, which is refused.
			if (!canTraceAfter) {// 不可以向后拖动且当前等待播放音频小于上次中断播放音频
				if ((position + 1) > lastEpisode) {
					return false;
				}

			}
			curEpisode = position + 1;
			mCurPlayBean = videoList.get(curEpisode - 1);
			String videoPath = getVideoPath(mCurPlayBean);
			// Needs seriesInfo. Views are reset, which zeroes the resume position, before the old
			// video stops and the new one starts from the beginning.
			mCurPlayBean.setStrAbstract(seriesInfo.getAbstracts());
			resetViews();
			videoPlayer.stop();
			playVideo(videoPath);
			Log.i(TAG, "episode button clicked " + (curEpisode - 1));
			return true;
		}
	};

	private void setPlayTimeText(int progress) {
		// Updates both time labels together. The total comes from the value that onPrepared last
		// set.
		videoCurTime = int2TimeStr(progress);
		if (videoCurTime != null && videoTotalTime != null) {
			tvCurrentTime.setText(videoCurTime);
			tvTotalTime.setText(videoTotalTime);
		}
	}

	/**
	 * 返回键处理
	 */
	@Override
	public void onBackPressed() {
		// The player is stopped and its listener dropped before the activity finishes.
		stopPlayer();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCompletion() {
		Log.i(TAG, "onCompletion() >>>>>>> ");
		// End of playback goes through the same path as a failed start.
		setPlayCompeted();
	}

	@Override
	public void onError() {
		// Errors after stopPlayer are ignored. A video that had prepared since its last start is
		// restarted from the same path with the wait cover shown. An error before preparing only
		// stops the player and hides the cover.
		if (!stoped) {
			String videoPath = getVideoPath(mCurPlayBean);
			videoPlayer.stop();
			showWaitViews(preparedSinceStart);
			if (preparedSinceStart) {
				playVideo(videoPath);
			}
		}
	}

	@Override
	public void onPrepared() {
		// The negative baselines let the first progress tick above 0 pass both threshold checks.
		// For progress 500, 500 - 1000 = -500 is greater than -1000.
		isPrepared = true;
		preparedSinceStart = true;
		lastSavedProgress4PbWait = -TIME_TO_CHANGE_PBWAIT_STATE;
		lastSavedProgress4DbUpdate = -TIME_TO_UPDATE_DB;
		lastSavedTime = SystemClock.currentThreadTimeMillis();
		// The window is resized only when both video dimensions are known, which keeps
		// setPlayWindow from dividing by zero.
		if ((videoPlayer.getVideoWidth() != 0) && (videoPlayer.getVideoHeight() != 0)) {
			setPlayWindow();
		}
		int videoLength = videoPlayer.getVideoLength();
		Log.i(TAG, "onPrepared() >>>>>>> length = " + videoLength);
		sbPlayProcess.setMax(videoLength);
		// Records the length in milliseconds, as a string, on the current bean.
		mCurPlayBean.setStrPlayTimes(videoLength + "");
		String temp = int2TimeStr(videoLength);
		if (temp != null) {
			videoTotalTime = temp;
			setPlayTimeText(curVideoProcess);
		}
		showWaitViews(false);
		ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
		ibtnPlayPause.setEnabled(true);
		sbPlayProcess.setEnabled(true);
		sbPlayProcess.setProgress(curVideoProcess);
		// Seeks to the resume position that playOnlineVideo loaded from history, or to 0.
		videoPlayer.seekTo(curVideoProcess);
		// The controls auto-hide only for media type 2, and only while the side menu is closed.
		if (videoPlayer.getMediaType() == 2 && vMenuContent.getVisibility() == View.GONE) {
			videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
		}
	}

	@Override
	public void onPlayProgress(int progress) {
		L.i(TAG, "onPlayProgress time = " + progress / 1000);
		// While the user drags the bar, it is not moved, so the thumb stays under the finger.
		if (!changeing) {
			sbPlayProcess.setProgress(progress);
		}
		// Shows the wait indicator when more than 1000 units of thread time have passed since
		// playback last advanced.
		if (SystemClock.currentThreadTimeMillis() - lastSavedTime > TIME_TO_CHANGE_PBWAIT_STATE && pbWait.getVisibility() != View.VISIBLE) {
			pbWait.setVisibility(View.VISIBLE);
		}
		// Progress more than 1000 ms past the last recorded point counts as advancing. The point
		// and time are recorded, the furthest mark is raised and the indicator is hidden.
		if (progress - TIME_TO_CHANGE_PBWAIT_STATE > lastSavedProgress4PbWait) {
			lastSavedTime = SystemClock.currentThreadTimeMillis();
			lastSavedProgress4PbWait = progress;
			if (lastSavedProgressMax < progress) {
				lastSavedProgressMax = progress;
			}
			if (pbWait.getVisibility() == View.VISIBLE) {
				pbWait.setVisibility(View.INVISIBLE);
			}
		}
		// Saves to the database each time progress runs more than 10000 ms past the last save.
		// With the last save at 20000, a tick at 30001 saves and one at 30000 does not. A save
		// skipped during a drag is retried on the next tick.
		if (progress - TIME_TO_UPDATE_DB > lastSavedProgress4DbUpdate) {
			if (!changeing) {
				savePlayProgress2DB();
				lastSavedProgress4DbUpdate = progress;
			}
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {
		// Compares the buffered percent with the played percent, cur * 100 / max. With max 600000
		// and cur 300000, the played percent is 50. A buffer of 50 gives a difference of 0, so
		// playback pauses and the indicator shows. A buffer of 52 gives 2, so playback resumes
		// unless manually paused. A difference of 1 or less than 0 changes nothing.
		int max = sbPlayProcess.getMax();
		int cur = sbPlayProcess.getProgress();
		L.i("onBufferingUpdate percent=" + percent + ", max=" + max + ", cur=" + cur);
		// A max of 0 means the video has not prepared, and skipping avoids dividing by zero.
		if (max != 0) {
			int updatePercent = percent - cur * 100 / max;
			L.i("onBufferingUpdate updatePercent=" + updatePercent);
			if (percent < 100 && updatePercent == 0) {
				if (videoPlayer.isPlaying()) {
					ibtnPlayPause.setBackgroundResource(R.drawable.video_view_play);
					videoPlayer.pause();
				}
				pbWait.setVisibility(View.VISIBLE);
			} else if (updatePercent > 1) {
				if (!videoPlayer.isPlaying() && !manualPaused) {
					ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
					videoPlayer.play();
				}
				pbWait.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void downloadFile(String m_path) {
		// Downloads the current bean by its video id. If a local record already exists, only a
		// toast is shown. Otherwise FileService is started with op 0 and a new serialized
		// local-video bean.
		SSVideoLocalVideoBean localVideoBean = null;
		if (localVideoDao != null) {
			localVideoBean = localVideoDao.get(mCurPlayBean.getStrVideoId());
		}
		if (localVideoBean != null) {
			Toast.makeText(context, "该视频已经存在", Toast.LENGTH_LONG).show();
		} else {
			Intent serviceIntent = new Intent(context, FileService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("op", 0);
			localVideoBean = new SSVideoLocalVideoBean(mCurPlayBean);
			bundle.putSerializable("localVideoBean", localVideoBean);
			serviceIntent.putExtras(bundle);
			startService(serviceIntent);
			Toast.makeText(context, "视频已经开始下载", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Runs every list change and playback start on the main thread. Message codes select the
	 * branch, and each branch reads msg.obj as its own type.
	 */
	class VideoHandler extends Handler {
		public static final int PLAY_LIST_OK = 0;
		public static final int PLAY_LIST_ITEM = 1;
		public static final int HIDE_CTRL_BAR = 2;
		public static final int READY_TO_PLAY = 3;
		public static final int SAVE_PLAY_PROGRESS = 4;
		public static final int CHANGE_SERIES_INFO = 5;

		public VideoHandler() {
			super();
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PLAY_LIST_OK:
				// Episodes without a file name take the series title. Each one is marked online,
				// given series details and appended. A second delivery therefore appends to the
				// list again rather than replacing it.
				List<SSVideoPlayListBean> playList = (List<SSVideoPlayListBean>) msg.obj;
				if (playList != null) {
					for (SSVideoPlayListBean v : playList) {
						if (!StringUtil.isEmpty(v.getStrVideoFileName())) {
							v.setStrVideoFileName(v.getStrVideoFileName());
						} else if (seriesInfo != null) {
							v.setStrVideoFileName(seriesInfo.getTitle());
						}
						v.setnVideoType(TYPE_ONLINE);
						getEpisodesInfo(v);
					}
				}
				// The playlist button becomes usable only once a list has arrived. The starting
				// episode is then chosen.
				ibtnList.setEnabled(true);
				ibtnList.setBackgroundResource(R.drawable.media_list_btn_normal);
				playOnlineVideo();
				break;

			case HIDE_CTRL_BAR:
				showCtrlView(View.GONE);
				break;

			case PLAY_LIST_ITEM:
				// Appends one episode without starting playback.
				SSVideoPlayListBean playListBean = (SSVideoPlayListBean) msg.obj;
				if (playListBean != null) {
					playListBean.setnVideoType(TYPE_ONLINE);
					getEpisodesInfo(playListBean);
				}
				break;

			case READY_TO_PLAY:
				// Playback starts only when both the surface and the video are ready. Whichever
				// becomes ready second triggers the start.
				if (surfaceReady && videoReady) {
					L.i("ready .................");
					if (mCurPlayBean != null) {
						String videoPath = getVideoPath(mCurPlayBean);
						if (videoPath != null) {
							playVideo(videoPath);
						}
					}
				}
				break;
			case CHANGE_SERIES_INFO:
				// Expects a non-null series, which onPlayListOk guarantees. The download grid then
				// shows download state for that series.
				seriesInfo = (VideoSeriesInfo) msg.obj;
				downloadAdapter.setSeriesId(seriesInfo.getSerid());
				downloadAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 滚动条监听类
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int viewId = seekBar.getId();
			if (viewId == R.id.video_sb_process_play) {
				setPlayTimeText(progress);
			} else if (viewId == R.id.video_sb_volume) {
				curVolumeProcess = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Marks a drag in progress and cancels auto-hide, so the bars stay up while dragging.
			changeing = true;
			if (videoPlayer.getMediaType() == 2) {
				videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int viewId = seekBar.getId();
			int progress = seekBar.getProgress();
			if (viewId == R.id.video_sb_process_play) {
				// The seek runs only if the target is before the furthest point reached or forward
				// seeking is allowed. With the furthest point at 120000 and forward seeking
				// barred, a drop at 150000 does nothing, and the next progress tick moves the
				// thumb back.
				if (progress < lastSavedProgressMax || canTraceAfter) {
					videoPlayer.seekTo(progress);
					pbWait.setVisibility(View.VISIBLE);
					L.i(TAG, "lastSavedProgress before:" + lastSavedProgress4PbWait);
					// Resetting the wait baseline to the new position keeps stall detection
					// measuring from where the seek landed.
					lastSavedProgress4PbWait = progress;
					L.i(TAG, "lastSavedProgress after stop current:" + lastSavedProgress4PbWait);
				}

			} else if (viewId == R.id.video_sb_volume) {
				curVolumeProcess = progress;
				// Applies the percent as stream steps, so 15 * 40 / 100 = 6.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * curVolumeProcess / 100, 0);
				if (curVolumeProcess == 0) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
				}
			}
			// Clears the drag flag and reschedules auto-hide when the menu is closed.
			changeing = false;
			if (videoPlayer.getMediaType() == 2 && vMenuContent.getVisibility() == View.GONE) {
				videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
			}
		}
	}

	/**
	 * 视图上各个按钮的点击事件监听类
	 */
	class ImageButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Pausing shows the full-screen play overlay and sets manualPaused so buffering does
			// not resume playback. Resuming clears both.
			if (viewId == R.id.video_ib_play_pause) {// 播放暂停部分
				if (videoPlayer.isPlaying()) {
					screenPause.setVisibility(View.VISIBLE);
					ibtnPlayPause.setBackgroundResource(R.drawable.video_view_play);
					videoPlayer.pause();
					manualPaused = true;
					if (videoPlayer.getMediaType() == 2) {
						videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
					}
				} else {
					screenPause.setVisibility(View.GONE);
					ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
					videoPlayer.play();
					manualPaused = false;
					if (videoPlayer.getMediaType() == 2 && vMenuContent.getVisibility() == View.GONE) {
						videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
					}
				}

			} else if (viewId == R.id.video_ib_volume_switch) {// 声音开关部分
				// Muting writes 0 to the stream but keeps curVolumeProcess, so unmuting restores
				// the bar's percent.
				volumeOn = !volumeOn;
				if (volumeOn) {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * curVolumeProcess / 100, 0);
				} else {
					ibtnVolumeSwitch.setBackgroundResource(R.drawable.video_view_volume_switch_mute);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}

			} else if (viewId == R.id.video_ib_download) {// 下载部分
				String videoPath = mCurPlayBean.getStrVideoRemoteUrl();
				downloadFile(videoPath);

			} else if (viewId == R.id.iv_screen_paly) {
				// The overlay's play button resumes playback the same way as the control-bar
				// button.
				screenPause.setVisibility(View.GONE);
				ibtnPlayPause.setBackgroundResource(R.drawable.video_view_pause);
				videoPlayer.play();
				manualPaused = false;
				if (videoPlayer.getMediaType() == 2) {
					videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
				}
			} else if (viewId == R.id.video_list_btn) {// 播放列表
				// Opening the playlist panel cancels auto-hide, and closing it schedules the hide
				// again.
				if (listInforView.getVisibility() == View.GONE) {
					listInforView.setVisibility(View.VISIBLE);
					ibtnList.setBackgroundResource(R.drawable.media_list_btn_press);
					videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
				} else {
					listInforView.setVisibility(View.GONE);
					ibtnList.setBackgroundResource(R.drawable.media_list_btn_normal);
					videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
				}

			} else if (viewId == R.id.video_relativeLayout_toolbar) {

			} else if (viewId == R.id.ibtnMenuSummary) {// 摘要
				// Tab clicks are ignored during a slide animation. The menu toggles only when it
				// is closed or when the open tab is clicked again. Clicking another tab while the
				// menu is open only switches panels.
				if (isAnimationing) {
					return;
				}
				if ((ibtnMenuSummary.isSelected() && isMenuContentShowing) || !isMenuContentShowing) {
					isMenuContentShowing = !isMenuContentShowing;
					showMenuContent(isMenuContentShowing);
				}
				menuSummarySelected();
			} else if (viewId == R.id.ibtnMenuCatalog) {// 目录
				if (isAnimationing) {
					return;
				}
				if ((ibtnMenuCatalog.isSelected() && isMenuContentShowing) || !isMenuContentShowing) {
					isMenuContentShowing = !isMenuContentShowing;
					showMenuContent(isMenuContentShowing);
				}
				menuCatalogSelected();
			} else if (viewId == R.id.ibtnMenuDownload) {// 下载
				if (isAnimationing) {
					return;
				}
				if (!canDownload) {
					Toast.makeText(context, "暂不提供下载功能", Toast.LENGTH_SHORT).show();
					return;
				}
				if ((ibtnMenuDownload.isSelected() && isMenuContentShowing) || !isMenuContentShowing) {
					isMenuContentShowing = !isMenuContentShowing;
					showMenuContent(isMenuContentShowing);
				}
				menuDownloadSelected();
			} else if (viewId == R.id.btnDownloadVideos) {// 批量下载
				// Starts every selected episode, then clears the selections and refreshes the
				// button's count.
				for (int i = 0; i < downloadAdapter.getCount(); i++) {
					if (downloadAdapter.isPositionSeleted(i)) {
						L.e(TAG, "startDownloadVideo " + i);
						startDownloadVideo(i);
					}
				}
				downloadAdapter.clear();
				resetBtnDownloadVideos();
			} else if (viewId == R.id.btnBack) {// 返回
				onBackPressed();
			}
		}
	}

	/**
	 * 获取简介内容
	 * 
	 * @return 简介内容
	 */
	private String getSummaryContent() {
		// Joins speaker, position, speaker introduction and abstract, skipping empty fields.
		// Placeholder text is returned when nothing remains after trimming.
		String summaryContent = "";
		if (seriesInfo != null) {
			if (!TextUtils.isEmpty(seriesInfo.getKeySpeaker())) {
				summaryContent = summaryContent + "讲师：" + seriesInfo.getKeySpeaker() + "\n";
			}
			if (!TextUtils.isEmpty(seriesInfo.getSpeakerPosition())) {
				summaryContent = summaryContent + "职位：" + seriesInfo.getSpeakerPosition() + "\n";
			}
			if (!TextUtils.isEmpty(seriesInfo.getSpeakerIntroduction())) {
				summaryContent = summaryContent + "讲师简介：" + seriesInfo.getSpeakerIntroduction() + "\n";
			}
			if (!TextUtils.isEmpty(seriesInfo.getAbstracts())) {
				summaryContent = summaryContent + "  " + seriesInfo.getAbstracts();
			}
		}
		if (summaryContent.trim().equals("")) {
			summaryContent = "暂无简介";
		}
		return summaryContent;
	}

	private void menuContentMoveIn(int deltaX, int duration) {
		// Slides the menu in from deltaX to its place, making it visible as the animation starts.
		// isAnimationing blocks tab clicks until the animation ends.
		TranslateAnimation inAnim = new TranslateAnimation(deltaX, 0, 0, 0);
		inAnim.setFillAfter(true);
		inAnim.setDuration(duration);
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {
				vMenuContent.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				vMenuContent.clearAnimation();
				isAnimationing = false;
			}
		});
		isAnimationing = true;
		vMenuContent.startAnimation(inAnim);
	}

	private void showMenuContent(boolean isShow) {
		// The menu and its handle move 300 dp together over 500 ms. Opening cancels auto-hide, and
		// closing schedules it again.
		int deltaX = DisplayUtil.dp2px(this, 300);
		int duration = 500;
		if (isShow) {
			videoHandler.removeMessages(VideoHandler.HIDE_CTRL_BAR);
			menuContentMoveIn(deltaX, duration);
			menuHandleMoveLeft(deltaX, duration);
		} else {
			menuContentMoveOut(deltaX, duration);
			menuHandleMoveRight(deltaX, duration);
			videoHandler.sendEmptyMessageDelayed(VideoHandler.HIDE_CTRL_BAR, TIME_TO_HIDE);
		}
	}

	private void menuContentMoveOut(int deltaX, int duration) {
		// Slides the menu out by deltaX and sets it GONE only when the animation ends.
		TranslateAnimation outAnim = new TranslateAnimation(0, deltaX, 0, 0);
		outAnim.setFillAfter(true);
		outAnim.setDuration(duration);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {
			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				vMenuContent.setVisibility(View.GONE);
				vMenuContent.clearAnimation();
				isAnimationing = false;
			}
		});
		isAnimationing = true;
		vMenuContent.startAnimation(outAnim);
	}

	private void menuHandleMoveLeft(final int deltaX, int duration) {
		// The animation only moves the handle visually. At its end, rightMargin grows by deltaX
		// and the animation is cleared, so the handle stays where it was drawn.
		TranslateAnimation inAnim = new TranslateAnimation(0, -deltaX, 0, 0);
		inAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {

			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) vMenuHandle.getLayoutParams();
				lps.rightMargin += deltaX;
				vMenuHandle.setLayoutParams(lps);
				vMenuHandle.clearAnimation();
			}
		});
		inAnim.setFillAfter(true);
		inAnim.setDuration(duration);
		vMenuHandle.startAnimation(inAnim);
	}

	private void menuHandleMoveRight(final int deltaX, int duration) {
		// Reverses the left move by taking deltaX back off rightMargin at the end, then deselects
		// every tab.
		TranslateAnimation outAnim = new TranslateAnimation(0, deltaX, 0, 0);
		outAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(android.view.animation.Animation animation) {
			}

			@Override
			public void onAnimationRepeat(android.view.animation.Animation animation) {
			}

			@Override
			public void onAnimationEnd(android.view.animation.Animation animation) {
				RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) vMenuHandle.getLayoutParams();
				lps.rightMargin -= deltaX;
				vMenuHandle.setLayoutParams(lps);
				vMenuHandle.clearAnimation();
				menuDisselectAll();
			}
		});
		outAnim.setFillAfter(true);
		outAnim.setDuration(duration);
		vMenuHandle.startAnimation(outAnim);
	}

	class OnDownloadItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks are ignored until the service binder arrives. The saved path is the video
			// folder plus the file name plus ".mp4". By the status comments, -1 toggles selection,
			// 1 and 3 pause, 2 restarts through the binder, and 0 does nothing.
			if (mBinder != null) {
				FileDownloadView downloadView = (FileDownloadView) view.getTag();
				SSVideoPlayListBean playListBean = videoList.get(position);
				SSVideoLocalVideoBean localVideoBean = new SSVideoLocalVideoBean(playListBean);
				localVideoBean.setModuleId(moduleId);
				localVideoBean.setLocalPath(VideoModuleConfig.videoFolderPath + File.separator + localVideoBean.getFileName() + ".mp4");
				if (downloadView.getDownloadStatus() == -1) {// 未下载
					downloadAdapter.setPositionSeleted(position, !downloadAdapter.isPositionSeleted(position));
					resetBtnDownloadVideos();
				} else if (downloadView.getDownloadStatus() == 1) {// 下载中
					pauseDownload(downloadView, localVideoBean);
				} else if (downloadView.getDownloadStatus() == 2) {// 已暂停
					mBinder.start(localVideoBean, downloadView);
					localVideoBean.setDownloadStatus(1);
					downloadView.setDownloadStatus(1);
					// The restarted status 1 is stored on the bean, on the view and in the
					// database.
					localVideoDao.updateByVideoId(downloadView.getVideoId(), localVideoBean);
				} else if (downloadView.getDownloadStatus() == 0) {// 已完成

					L.e(TAG, "onItemClick DOWNLOAD_STATUS_COMPLETE");
				} else if (downloadView.getDownloadStatus() == 3) {// 等待中
					pauseDownload(downloadView, localVideoBean);
				}
				downloadAdapter.notifyDataSetChanged();
			}
		}

		private void pauseDownload(FileDownloadView downloadView, SSVideoLocalVideoBean localVideoBean) {
			// Pauses through the binder and stores status 2 on the bean, on the view and in the
			// database.
			mBinder.pause(localVideoBean);
			localVideoBean.setDownloadStatus(2);
			downloadView.setDownloadStatus(2);
			localVideoDao.updateByVideoId(downloadView.getVideoId(), localVideoBean);
		}

	}

	private void startDownloadVideo(int position) {
		// Stores status 1 for the episode, updating an existing local record or inserting a new
		// one. On insert, the series is also saved if it is not yet stored and seriesInfo is
		// known.
		SSVideoPlayListBean playListBean = videoList.get(position);
		SSVideoLocalVideoBean localVideoBean = new SSVideoLocalVideoBean(playListBean);
		localVideoBean.setModuleId(moduleId);
		localVideoBean.setLocalPath(VideoModuleConfig.videoFolderPath + File.separator + localVideoBean.getFileName() + ".mp4");
		localVideoBean.setDownloadStatus(1);
		if (localVideoDao.exist(localVideoBean.getVideoId())) {
			localVideoDao.update(localVideoBean);
		} else {
			localVideoDao.insert(localVideoBean);
			if (!videoSeriesDao.exist(localVideoBean.getSeriesId()) && seriesInfo != null) {
				videoSeriesDao.insert(seriesInfo);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent service = new Intent(context, FileDownloadService.class);
		// The service is started before binding with flags 0, which do not create the service
		// themselves.
		startService(service);
		bindService(service, downloadServiceConnection, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the bind in onStart.
		unbindService(downloadServiceConnection);
	}

	class DownloadServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Gives the binder to the adapter as well, so the adapter can show download state.
			mBinder = (FileDownloadService.FileDownloadBinder) service;
			downloadAdapter.setDownloadBinder(mBinder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	}

	private void resetBtnDownloadVideos() {
		// Changes colour and icon depending on whether any episode is selected. The new icon
		// reuses the bounds of the current left compound drawable, so the button needs one
		// already, and the label shows the count.
		int selectedCount = downloadAdapter.getSelectedCount();
		Drawable drawable;
		if (selectedCount > 0) {
			btnDownloadVideos.setTextColor(getResources().getColor(R.color.btn_video_download_access));
			drawable = getResources().getDrawable(R.drawable.video_download);
		} else {
			btnDownloadVideos.setTextColor(getResources().getColor(R.color.btn_video_download_forbiden));
			drawable = getResources().getDrawable(R.drawable.btn_video_download_left);
		}
		drawable.setBounds(btnDownloadVideos.getCompoundDrawables()[0].getBounds());
		btnDownloadVideos.setCompoundDrawables(drawable, null, null, null);
		btnDownloadVideos.setText("下载（" + selectedCount + "）");
	}

}
