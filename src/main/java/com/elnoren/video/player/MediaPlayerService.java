/*
 * Plays a series of episodes as a bound Android service. Clients drive it through
 * MediaPlayerBinder: they set the series id, a PlayListLoader and audio info, then call
 * resetPlayer. resetPlayer reads the last episode from SQLite and requests the page holding it.
 * onPlayListOk adds each page to a window of pages mMinPage..mMaxPage and, on the first load,
 * starts the stored episode. onPrepared seeks to the saved position, stopPlayer saves the position
 * again, and onCompletion moves on to the next episode. Alongside this it keeps a notification in
 * sync, pauses for phone calls and answers play/pause broadcasts.
 */
package com.elnoren.video.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.RemoteViews;

import com.elnoren.video.R;
import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqlitePlayListDao;
import com.elnoren.video.document.AudioActionModule;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.L;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayerService extends Service implements MyAsyncMediaPlayer.PlayerListener,
		PlayListLoader.LoadPlayListListener {

	/**
	 * Episodes per loaded page; the episode/index conversions and resetPlayer's page arithmetic
	 * all depend on it.
	 */
	public static final int NUM_PER_PAGE = 50;

	public static final String Action = MediaPlayerService.class.getName();

	public static final int TYPE_LOCAL = 0;
	public static final int TYPE_ONLINE = 1;
	public static final int TYPE_EXTERNAL = 2;

	/**
	 * Created in onCreate and returned by onBind; the service also calls its methods itself on
	 * completion, on calls and on broadcasts.
	 */
	private MediaPlayerBinder mBinder;

	private MyAsyncMediaPlayer mediaPlayer;

	/**
	 * The item last passed to playMedia; its series id is the key getCurrentProgress looks up.
	 */
	private SSVideoPlayListBean currentPlay;

	/**
	 * Holds the pages mMinPage..mMaxPage back to back, so index 0 is episode
	 * (mMinPage-1)*NUM_PER_PAGE+1.
	 */
	private List<SSVideoPlayListBean> mPlayList;

	private PlayerActionListener mPlayerActionListener;

	private PlayListChangedListener mPlayListChangedListener;

	private Notification mNotification;

	private PlayListLoader mPlayListLoader;

	private SqlitePlayListDao playListDao;

	private String mSeriesId;
	/**
	 * mCurrentItem indexes mPlayList, while mCurrentEpisode is the 1-based number across the whole
	 * series; the two are converted through mMinPage.
	 */
	private int mCurrentItem;
	private int mCurrentEpisode;
	private int mCurrentPage;

	/**
	 * Last position reported by onPlayProgress, saved by stopPlayer and used to measure buffering
	 * headroom; mediaTotalLength is set in onPrepared and stays 0 until then.
	 */
	private int mCurrentProgress;
	private int mediaTotalLength;
	// the source now playing was prepared since it was last started
	private boolean prepared;

	/**
	 * Total page count as reported by the loader, and the first and last page currently held in
	 * mPlayList.
	 */
	private int mTotalpages;
	private int mMinPage;
	private int mMaxPage;

	private Context context;

	private AudioChannelInfo mAudioInfo;

	private static final int PLAY_MODE_ALL_LOOP = 1;
	private static final int PLAY_MODE_SIGLE_LOOP = 2;
	private static final int PLAY_MODE_IN_TURN = 3;
	private static final int PLAY_MODE_SIGLE_ONCE = 4;
	private static final int PLAY_MODE_RANDOM = 5;

	private int mPlayMode = PLAY_MODE_IN_TURN;

	/**
	 * Set by a user pause and cleared by play, so that onBufferingUpdate never resumes a stream
	 * the user paused.
	 */
	private boolean manualPaused = false;

	/**
	 * Set when a previous or next page is requested and cleared in onPlayListOk; setPlayCompeted
	 * reads it so that it never issues a second request while one is pending.
	 */
	private boolean loadingPlayList = false;

	/**
	 * Set when playback ends on the last loaded item and the next page has to be fetched first;
	 * onPlayListOk then advances.
	 */
	private boolean playNextEpisode = false;

	/**
	 * Set by resetPlayer so the first page to arrive starts the stored episode instead of widening
	 * the window.
	 */
	private boolean firstLoad = true;

	/**
	 * A drawable id reused as the notification id; notify and cancel both use it, so at most one
	 * notification is shown.
	 */
	private int NOTIFICATION_ID = R.drawable.video_view_play;

	private NotificationManager mNotificationManager;

	// check the episodes are loaded after play completion; true:is loading;
	// false:had already loaded
	private boolean loadingEpisode = true;

	/**
	 * True when no playback was running as a call began, which keeps the end of the call from
	 * starting playback; it starts true, so an idle state seen at startup does nothing.
	 */
	private boolean isManualPause = true;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Drops the client's callbacks once it unbinds, so events are no longer delivered to it.
		mPlayerActionListener = null;
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// mBinder has to exist before the receiver is registered, because the receiver calls into
		// it.
		mBinder = new MediaPlayerBinder();
		context = this;
		playListDao = SqlitePlayListDao.getInstance(context);
		mPlayList = new ArrayList<SSVideoPlayListBean>();
		mediaPlayer = new MyAsyncMediaPlayer(context);
		mediaPlayer.setPlayerListener(this);
		// add lisnener for call state
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		manager.listen(new MobileStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 注册广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioActionModule.PAUSE_ACTION);
		filter.addAction(AudioActionModule.PLAY_ACTION);
		registerReceiver(mediaServiceReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves episode and position before teardown; detaching the loader listener keeps late
		// page results away from the destroyed service.
		stopPlayer();
		if (mPlayListLoader != null)
			mPlayListLoader.setLoadPlayListListener(null);
		context = null;

		//反注册广播接收
		unregisterReceiver(mediaServiceReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	private void playMedia(SSVideoPlayListBean videoBean) {
		String mediaPath = getMediaPath(videoBean);
		// Cleared so that an error before onPrepared stops playback rather than retrying.
		prepared = false;
		mediaPlayer.start(context, mediaPath, true, 3);
	}

	private String getMediaPath(SSVideoPlayListBean videoBean) {
		// A local path wins; the remote URL is used only when the local path is null.
		String path = videoBean.getStrVideoLocalPath();
		if (path == null) {
			path = videoBean.getStrVideoRemoteUrl();
		}
		return path;
	}

	private void stopPlayer() {
		if (mediaPlayer != null)
			mediaPlayer.stop();
		// Saves episode and position under the series id; nothing is saved when no series id has
		// been set.
		if (playListDao != null && mSeriesId != null) {
			playListDao.updataCurrentPlay(mSeriesId, mCurrentEpisode,
					mCurrentProgress, 0);
		}
		cancelToNotification();
	}

	/**
	 * Returns the saved position only when the stored row is for the same episode; otherwise it
	 * returns 0. With no row, or after a SQLException, currentPlay is inserted and 0 is returned.
	 */
	private int getCurrentProgress() {
		int progress = 0;
		if (currentPlay == null)
			return progress;
		SSVideoPlayListBean data = null;
		if (playListDao != null) {
			try {
				data = playListDao.fetchBySeriesId(currentPlay
						.getStrSeriesId());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			if (data == null) {
				playListDao.insert(currentPlay);
			} else {
				if (data.getnCurrentPlay() == mCurrentEpisode) {
					progress = data.getnCurrentPlayTime();
				}
			}
		}
		return progress;
	}

	private int getLastPlayedEpisode(String seriesId) {
		SSVideoPlayListBean data = null;
		// Defaults to episode 1 and raises any stored value below 1 to 1; with no row, the first
		// list item is inserted when the list is not empty.
		int episode = 1;
		if (playListDao != null) {
			try {
				data = playListDao.fetchBySeriesId(seriesId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (data != null) {
				episode = data.getnCurrentPlay();
				if (episode < 1) {
					episode = 1;
				}
			} else {
				if (!mPlayList.isEmpty()) {
					playListDao.insert(mPlayList.get(0));
				}
			}
		}
		return episode;
	}

	private int itemIndex2Episode(int itemIndex) {
		// Example: mMinPage 3, index 4 gives 2*50+5 = 105.
		int ep = (mMinPage - 1) * NUM_PER_PAGE + (itemIndex + 1);
		return ep;
	}

	private int episode2ItemIndex(int episode) {
		// Inverse of itemIndex2Episode: 105-1-100 = 4 when mMinPage is 3; an episode below the
		// window gives a negative index.
		int ep = episode - 1 - (mMinPage - 1) * NUM_PER_PAGE;
		return ep;
	}

	/**
	 * Appends, then empties the caller's list; null returns false, while an empty list still
	 * returns true.
	 */
	private boolean addNextData(List<SSVideoPlayListBean> part) {
		boolean dataOk = false;
		if (part != null) {
			mPlayList.addAll(part);
			part.clear();
			dataOk = true;
		}
		return dataOk;
	}

	/**
	 * Prepends, which shifts every index, so the caller has to recompute mCurrentItem.
	 */
	private boolean addPreviousData(List<SSVideoPlayListBean> part) {
		boolean dataOk = false;
		if (part != null) {
			mPlayList.addAll(0, part);
			part.clear();
			dataOk = true;
		}
		return dataOk;
	}

	/**
	 * The object clients receive from onBind; each method works directly on the service's fields.
	 */
	public class MediaPlayerBinder extends IMediaPlayerControler.Stub {

		public void resetPlayer() {
			mCurrentEpisode = 1;
			mCurrentItem = 0;
			mCurrentProgress = 0;
			// Uses mSeriesId as set by setSeriesId, so that has to be set before this call.
			mCurrentEpisode = getLastPlayedEpisode(mSeriesId);
			// Ceiling of episode/NUM_PER_PAGE: episode 120 gives 2+1 = 3, episode 100 gives 2+0 =
			// 2.
			mCurrentPage = (mCurrentEpisode / NUM_PER_PAGE)
					+ (mCurrentEpisode % NUM_PER_PAGE == 0 ? 0 : 1);
			mMinPage = mMaxPage = mCurrentPage;
			mTotalpages = 1;
			// With a one-page window at page 3, episode 120 maps to index 19; the play list stays
			// empty until onPlayListOk appends that page.
			mCurrentItem = episode2ItemIndex(mCurrentEpisode);
			firstLoad = true;
			mPlayList.clear();
			if (mPlayListLoader != null) {
				mPlayListLoader.loadPlayListAsync(mCurrentPage);
			}
		}

		/**
		 * 从头开始播放
		 */
		public void start() {
			start(0);
		}

		public void start(int itemIndex) {
			// An index at or beyond the list size does nothing and sends no callback.
			if (mPlayList != null && mPlayList.size() > itemIndex) {
				mCurrentItem = itemIndex;
				mCurrentEpisode = itemIndex2Episode(itemIndex);
				currentPlay = mPlayList.get(itemIndex);
				playMedia(currentPlay);
				if (mPlayerActionListener != null) {
					mPlayerActionListener.onStarted(itemIndex);
				}
				// 显示通知
				showNotification();
				Log.e("PlayerDebug", "start() >>>>>> " + itemIndex + " , " + currentPlay);
			}
		}

		public void startEpisode(int episode) {
			// Maps through the current window, so the episode has to lie in a loaded page to play.
			int itemIndex = episode2ItemIndex(episode);
			start(itemIndex);
		}

		public void play() {
			// Clearing this lets buffering updates resume playback again.
			manualPaused = false;
			mediaPlayer.play();
			if (mPlayerActionListener != null) {
				mPlayerActionListener.onPlayed();
			}
			Log.e("PlayerDebug", "play() >>>>>> ");
		}

		public void pause() {
			mediaPlayer.pause();
			if (mPlayerActionListener != null) {
				mPlayerActionListener.onPaused();
			}
			// Marks the pause as a user pause and removes the notification.
			manualPaused = true;
			// 隐藏通知
			cancelNotification();
		}

		public void stop() {
			stopPlayer();
			if (mPlayerActionListener != null) {
				mPlayerActionListener.onStoped();
			}
		}

		public void setSeeking() {
			mediaPlayer.setSeeking(true);
		}

		public void seekTo(int position) {
			mediaPlayer.seekTo(position);
		}

		@Override
		public boolean isPlaying() {
			return mediaPlayer.isPlaying();
		}

		public boolean isPaused() {
			return mediaPlayer.isPaused();
		}

		public int getMediaTotalLength() {
			return mediaTotalLength;
		}

		public void setSurfaceHolder(SurfaceHolder holder) {
			mediaPlayer.setSurfaceHolder(holder);
		}

		public void setPlayList(List<SSVideoPlayListBean> playList) {
			// Only the reference is replaced; the page window and the current item are left as
			// they were.
			mPlayList = playList;
		}

		public List<SSVideoPlayListBean> getPlayList() {
			return mPlayList;
		}

		public SSVideoPlayListBean getCurrentPlay() {
			return currentPlay;
		}

		@Override
		public String getSeriesId() {
			return mSeriesId;
		}

		public void setSeriesId(String seriesId) {
			mSeriesId = seriesId;
		}

		public int getCurrentItem() {
			return mCurrentItem;
		}

		public void setCurrentItem(int currentItem) {
			mCurrentItem = currentItem;
		}

		public int getCurrentEpisode() {
			return mCurrentEpisode;
		}

		public int getTitleEpisode(int mCurtentitem) {
			// Takes a 1-based position and parses that item's video name as an int, which
			// Integer.parseInt rejects with NumberFormatException when the name is not numeric; it
			// returns 0 for an empty list or a position past the end.
			if (mPlayList != null && mPlayList.size() > 0
					&& mCurtentitem <= mPlayList.size()) {
				return Integer.parseInt(mPlayList.get(mCurtentitem - 1)
						.getStrVideoName());
			}else {
				return 0;
			}
		}
		public boolean isLoadingEpisode() {
			return loadingEpisode;
		}

		public void setCurrentEpisode(int currentEpisode) {
			mCurrentEpisode = currentEpisode;
		}

		public PlayListLoader getPlayListLoader() {
			return mPlayListLoader;
		}

		public void setPlayListLoader(PlayListLoader playListLoader) {
			mPlayListLoader = playListLoader;
			// Registers the service as the receiver of page results; the loader must not be null.
			mPlayListLoader.setLoadPlayListListener(MediaPlayerService.this);
		}

		public void loadPlayList(int page) {
			// Unlike the page-step methods, this one leaves loadingPlayList unchanged.
			mPlayListLoader.loadPlayListAsync(page);
		}

		public void loadPlayListPrePage() {
			loadingPlayList = true;
			// The result arrives in onPlayListOk's page < mMinPage branch and is prepended.
			mPlayListLoader.loadPlayListAsync(mMinPage - 1);
		}

		public void loadPlayListNextPage() {
			loadingPlayList = true;
			mPlayListLoader.loadPlayListAsync(mMaxPage + 1);
		}

		public int getPlayListTotalPages() {
			return mTotalpages;
		}

		public boolean hasNextPage() {
			return mTotalpages > mMaxPage;
		}

		public boolean hasPrePage() {
			return mMinPage > 1;
		}

		public boolean isLoadingPlayList() {
			return loadingPlayList;
		}

		public PlayerActionListener getPlayerActionListener() {
			return mPlayerActionListener;
		}

		public void setPlayerActionListener(
				PlayerActionListener playerActionListener) {
			mPlayerActionListener = playerActionListener;
		}

		public void setPlayListChangedListener(
				PlayListChangedListener playListChangedListener) {
			mPlayListChangedListener = playListChangedListener;
		}

		public void showNotification() {
			showToNotification();
		}

		public void cancelNotification() {
			cancelToNotification();
		}

		public void setAudioInfo(AudioChannelInfo info) {
			mAudioInfo = info;
		}
	}

	/**
	 * 播放动作回调
	 */
	public interface PlayerActionListener {
		/**
		 * Receives the index into the play list, not the episode number.
		 */
		void onStarted(int position);

		void onPaused();

		void onPlayed();

		void onStoped();

		void onCompleted();

		void onWindowChange(int width, int height);

		void onProgress(int progress);

		void onPlayListOk();

		void onNext();

		/**
		 * Carries the length read in onPrepared.
		 */
		void onMediaSize(int mediaTotalLength);

		void onPrevious();

		void onLoading();

	}

	public interface PlayListChangedListener {
		/**
		 * onLoadNextPage fires after data is appended; onLoadPreviousPage fires after it is
		 * prepended, when mCurrentItem has already been shifted.
		 */
		void onPlayListDataChanged();

		void onLoadPreviousPage();

		void onLoadNextPage();
	}

	/**
	 * 接口实现 @see PlayListLoader.LoadPlayListListener
	 */
	@Override
	public void onPlayListOk(List<SSVideoPlayListBean> port,
			VideoSeriesInfo info, int total, int page) {
		// Routes each loaded page by its number. A page at or after mMaxPage is appended: on the
		// first load it starts the stored episode, and later pages raise mMaxPage (window 3..3
		// plus page 4 gives 3..4). A page before mMinPage is prepended and the window widens
		// downward. A page inside the window only updates the total.
		L.i("onPlayListOk");
		loadingEpisode = false;
		if (mPlayerActionListener != null) {
			mPlayerActionListener.onPlayListOk();
		}
		mTotalpages = total;
		if (page >= mMaxPage) {
			if (addNextData(port)) {
				if (firstLoad) {
					firstLoad = false;
					mBinder.startEpisode(mCurrentEpisode);
				} else {
					mMaxPage++;
				}
				if (mPlayListChangedListener != null) {
					mPlayListChangedListener.onLoadNextPage();
				}
			}
			// Finishes a completion that was waiting for this page.
			if (playNextEpisode) {
				playNextEpisode();
			}
		} else if (page < mMinPage) {
			if (addPreviousData(port)) {
				mMinPage--;
				// Example: mMinPage goes from 3 to 2, and episode 120 moves from index 19 to
				// 120-1-50 = 69.
				mCurrentItem = episode2ItemIndex(mCurrentEpisode);
				if (mPlayListChangedListener != null) {
					mPlayListChangedListener.onLoadPreviousPage();
				}
			}
		}
		loadingPlayList = false;
	}

	/**
	 * 接口实现 @see PlayerListener
	 */
	@Override
	public void onBufferingUpdate(int percent) {
		// Skipped until onPrepared sets a length, which also avoids dividing by zero.
		if (mediaTotalLength != 0) {
			// Buffered percent minus played percent: with length 200000 and progress 50000, played
			// is 25; a buffer of 25 gives 0 and pauses with onLoading, while 27 gives 2 and
			// resumes unless the user paused. A buffer of 100, or a buffer behind playback, never
			// pauses.
			int updatePercent = percent - mCurrentProgress * 100 / mediaTotalLength;
			if (percent < 100 && updatePercent == 0) {
				// 缓冲不足，暂停播放
				mediaPlayer.pause();
				if (mPlayerActionListener != null) {
					mPlayerActionListener.onPaused();
					mPlayerActionListener.onLoading();
				}
			} else if (updatePercent >= 1) {
				// 开始播放
				if (!mediaPlayer.isPlaying() && !manualPaused) {
					mediaPlayer.play();
					if (mPlayerActionListener != null) {
						mPlayerActionListener.onPlayed();
					}
				}
			}
		}
	}

	@Override
	public void onCompletion() {
		if (mPlayerActionListener != null) {
			mPlayerActionListener.onCompleted();
		}
		setPlayCompeted();
	}

	private void setPlayCompeted() {
		// Plays the next loaded item if there is one. Otherwise, with no request pending and more
		// pages left, it fetches the next page and lets onPlayListOk continue. In every other case
		// playback restarts at item 0 of the loaded list.
		if (mCurrentItem + 1 < mPlayList.size()) {
			playNextEpisode();
		} else if (!mBinder.isLoadingPlayList() && mBinder.hasNextPage()) {
			playNextEpisode = true;
			mBinder.loadPlayListNextPage();
		} else {
			//循环播放
			mBinder.start();
		}
	}

	private void playNextEpisode() {
		// Maps the next episode through the current window; the notification is rebuilt only if
		// one is showing.
		mBinder.startEpisode(mCurrentEpisode + 1);
		if (mPlayerActionListener != null) {
			mPlayerActionListener.onNext();
		}
		// 更新通知的标题
		updateNotification();
		playNextEpisode = false;
		Log.e("PlayerDebug", "playNextEpisode() >>>>>> ");
	}

	/**
	 * 接口实现 @see PlayerListener
	 */
	@Override
	public void onError() {
		// An error after preparing saves progress and reloads the same item, and onPrepared seeks
		// again from the stored row; an error before preparing stops playback and reports
		// onStoped.
		if (prepared) {
			stopPlayer();
			playMedia(currentPlay);
		} else {
			mBinder.stop();
		}
	}

	/**
	 * 接口实现 @see PlayerListener
	 */
	@Override
	public void onPrepared() {
		// Enables the retry path in onError before anything else runs.
		prepared = true;
		mediaTotalLength = mediaPlayer.getVideoLength();
		L.i("mediaTotalLength = "+mediaTotalLength);
		int progress = getCurrentProgress();
		// Resumes at the saved position, which is 0 for a different episode or a new series.
		mediaPlayer.seekTo(progress);

		if (mPlayerActionListener != null) {
			int width = mediaPlayer.getVideoWidth();
			int height = mediaPlayer.getVideoHeight();
			mPlayerActionListener.onWindowChange(width, height);
			mPlayerActionListener.onMediaSize(mediaTotalLength);

			if (mPlayerActionListener != null) {
				mPlayerActionListener.onPlayed();
			}
		}
	}

	/**
	 * 接口实现 @see PlayerListener
	 */
	@Override
	public void onPlayProgress(int progress) {
		// Stored so that stopPlayer and onBufferingUpdate use the latest position.
		mCurrentProgress = progress;
		if (mPlayerActionListener != null) {
			mPlayerActionListener.onProgress(mCurrentProgress);
		}
	}

	class MobileStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing or off-hook pauses a playing player and records that the call caused the
			// pause; idle resumes only if the last such event found the player playing.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
				if (mBinder != null && mBinder.isPaused() && !isManualPause) {
					mBinder.play();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机状态，建立通话就是摘机
			case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
				if (mBinder != null && mBinder.isPlaying()) {

					mBinder.pause();
					isManualPause = false;
				} else {
					isManualPause = true;
				}
				break;
			default:
				break;
			}
		}
	}

	// -----------------------------------------------------
	// notification

	/**
	 * 智能开启notification
	 */
	public void showToNotification() {
		// context is null after onDestroy, so nothing is posted then; a null notification, when no
		// audio info is set, posts nothing.
		if(context!=null){
			mNotification = createNotification(context);
			if (mNotification != null) {
				mNotificationManager.notify(NOTIFICATION_ID, mNotification);
			}
		}
	}

	/**
	 * 更新notification
	 */
	public void updateNotification() {
		// Acts only while a notification is showing, so a paused player keeps its notification
		// hidden.
		if (null != mNotification) {
			cancelToNotification();
			showToNotification();
		}
	}

	/**
	 * 智能关闭notification
	 */
	public void cancelToNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		// Clearing the reference is what stops updateNotification from showing it again.
		mNotification = null;
	}

	public Notification createNotification(Context context) {
		// Without audio info from setAudioInfo, no notification is built.
		if (mAudioInfo == null) {
			return null;
		}
		// 通知栏标题
		String title = mAudioInfo.getName();
		// 集数
		int mCurrentEpisode = mBinder.getCurrentEpisode();
		int titleEpisode = mBinder.getTitleEpisode(mCurrentEpisode);
		// The title is the channel name plus the number from getTitleEpisode, given the current
		// episode number as its position.
		title = title + String.format(" 第%d集", titleEpisode);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		// 给Notification设置一个PendingIntent,以便在Notification界面点击之后跳转
		Intent contentIntent = new Intent(context, AudioPlayerActivity3.class);
		contentIntent.putExtra("audioInfo", mAudioInfo);
		// FLAG_UPDATE_CURRENT replaces the extras of an existing intent with request code 0, so
		// the activity gets the latest audio info.
		PendingIntent pi = PendingIntent.getActivity(context, 0, contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);

		RemoteViews rv = new RemoteViews(getPackageName(),
				R.layout.audio_notify);
		// 设置状图标
		rv.setImageViewResource(R.id.ivNotifyIcon,
				getApplicationInfo().icon);
		// 设置标题
		rv.setTextViewText(R.id.tvNotifyTitle, getApplicationInfo()
				.loadLabel(getPackageManager()));
		// 正文状态
		rv.setTextViewText(R.id.tvNotifyText, title);
		// 控制按钮图标
		rv.setImageViewResource(R.id.ivNotifyCtrl,
				R.drawable.video_view_pause);
		builder.setContent(rv);
		// 新建Intent，在通知被点击时使用
		Intent intent = new Intent(AudioActionModule.PAUSE_ACTION);
		// 在通知被点击时提交暂停
		intent.putExtra("isStop", true);
		// Request code 1 keeps this broadcast apart from the activity intent; the isStop extra
		// makes the receiver pause and then stop the service.
		PendingIntent intent_pause = PendingIntent.getBroadcast(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知点击时
		rv.setOnClickPendingIntent(R.id.ivNotifyCtrl, intent_pause);

		builder.setSmallIcon(getApplicationInfo().icon);
		Notification notification = builder.getNotification();
		//图标不能消除
		notification.flags = Notification.FLAG_NO_CLEAR;
		// The flag set above keeps the user from swiping the notification away.
		return notification;
	}

	public interface NotificationProvider {
		/**
		 * Same signature as the service's own createNotification.
		 */
		Notification createNotification(Context context);
	}

	// ----------------------广播接收器----------------------
	/**
	 * 接收播放/暂停指令的广播接收器
	 */
	private BroadcastReceiver mediaServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// PAUSE pauses only a playing player and calls stopSelf when isStop is set, as from
			// the notification button; PLAY resumes only a paused player.
			String action = intent.getAction();
			boolean stop = intent.getBooleanExtra("isStop", false);
			if (action.equals(AudioActionModule.PAUSE_ACTION)) {
				if (mBinder.isPlaying()) {
					mBinder.pause();
				}
				if (stop) {
					MediaPlayerService.this.stopSelf();
				}
			} else if (action.equals(AudioActionModule.PLAY_ACTION)) {
				if (mBinder.isPaused()) {
					mBinder.play();
				}
			}
		}
	};

}
