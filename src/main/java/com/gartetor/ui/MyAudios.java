/*
 * Shows the user's subscribed audio channels in a grid and drives playback through
 * MediaPlayerService. onStart starts and binds the service. Once bound, the binder's state is
 * copied into MyAudiosAdapter, and playerActionListener keeps it in step, with every change going
 * through updateState. gotoPlay toggles or replaces the series on the binder. gotoDetailPage opens
 * the player for a result, and that result writes the reached episode back to the DAO and the
 * list. onStop always unbinds, and it stops the service too when nothing is playing and
 * isHomeToPause is unset.
 */
package com.gartetor.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.bookshelf.GridView;
import com.elnoren.core.DroidApplication;
import com.elnoren.core.widget.GLViewSwitcher;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.JsonAudioPlayListLoader;
import com.elnoren.video.player.MediaPlayerService;
import com.gartetor.document.RssCataInfo;
import com.gartetor.document.RssChannelInfo;
import com.gartetor.logic.SubscribedChannelsLoadTask;
import com.gartetor.ui.contentcenter.ContentCenterAudioActivity;
import com.gartetor.util.ProductConfig;
import com.gartetor.util.StatWrapper;
import com.gartetor.util.StringUtil;
import com.superlib.R;

import java.util.ArrayList;
import java.util.List;

public class MyAudios extends MySubscriptionActivity {
	
	/**
	 * Matched in onActivityResult to pick out results from the AudioPlayerActivity3 that
	 * gotoDetailPage starts.
	 */
	private int REQUEST_CODE_AUDIO_PLAYER = 1;
	
	private MediaServiceConnection mediaServiceConnection;
	/**
	 * Null until onServiceConnected runs, and gotoPlay does nothing while it is null.
	 */
	private MediaPlayerService.MediaPlayerBinder mBinder;
	
	/**
	 * Set by the HOME key in onKeyDown and cleared in onStart. When it is set, onStop unbinds but
	 * leaves an idle service running.
	 */
	private boolean isHomeToPause = false;
	private ImageView mIvHome;
	/**
	 * Created lazily and then reused: gotoPlay and gotoDetailPage both overwrite its dxid and name
	 * before handing it on.
	 */
	private AudioChannelInfo audioInfo;
	private String dxid;

	// Playback states shown by the adapter
	private final int PLAYING = 0;
	private final int LOADING = 1;
	private final int NOMAL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mediaServiceConnection = new MediaServiceConnection();
	}

	@Override
	protected void injectViews() {
		super.injectViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		gridViewContainer = inflater.inflate(R.layout.my_audio_grid, null);
		gvSubscriptions = (GridView) gridViewContainer.findViewById(R.id.gvAudio);
		viewSwitcher = (GLViewSwitcher) findViewById(R.id.bookSwitcher);
		tvTitle.setText(R.string.my_audio);
		mIvHome = (ImageView) findViewById(R.id.ivHome);
		mIvHome.setVisibility(View.VISIBLE);
		mIvHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(ProductConfig.homeAction)) {
					Intent intent = new Intent(ProductConfig.homeAction);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				if (!StringUtil.isEmpty(ProductConfig.homeBroadcastAction)) {
					sendBroadcast(new Intent(ProductConfig.homeBroadcastAction));
				}
			}
		});
	}
	
	@Override
	public void setEditMode(boolean editMode) {
		mIvHome.setVisibility(editMode ? View.GONE : View.VISIBLE);
		// Entering edit mode rebuilds channelList without null entries and refreshes the grid.
		// Leaving it appends one null at the end, as addEmptyView does. Example: [a, b, null]
		// becomes [a, b] while editing and [a, b, null] again afterwards.
		if (editMode) {
			List<RssChannelInfo> tmp = new ArrayList<RssChannelInfo>();
			for (RssChannelInfo t : channelList) {
				if (t != null) {
					tmp.add(t);
				}
			}
			channelList.clear();
			channelList.addAll(tmp);
			adapter.notifyDataSetChanged();
		} else {
			channelList.add(null);
		}
		super.setEditMode(editMode);
	}
	
	@Override
	public void initAdapter() {
		adapter = new MyAudiosAdapter(MyAudios.this, channelList);
	}
	
	@Override
	protected void addEmptyView() {
		super.addEmptyView();
		channelList.add(null);
	}
	
	@Override
	protected void loadData() {
		// A load still in progress is cancelled before the new task replaces it in the shared
		// field.
		if (task != null && !task.isFinished() && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new SubscribedChannelsLoadTask(MyAudios.this);
		task.setAsyncTaskListener(new SubscriptionAsyncTaskListener());
		task.setCollectionsDao(collectionsDao);
		// The single argument is resource type 4, the same type gotoAddSubscriptionPage sets on
		// its category; MyNewspapers passes 2.
		task.execute(new String[] { String.valueOf(4) });
	}

	@Override
	public void gotoDetailPage(RssChannelInfo channelInfo) {
		if (audioInfo == null) {
			audioInfo = new AudioChannelInfo();
		}
		audioInfo.setDxid(channelInfo.getUuid());
		audioInfo.setName(channelInfo.getChannel());
		Intent intent = new Intent(this, AudioPlayerActivity3.class);
		intent.putExtra("audioInfo", audioInfo);
		// Started for a result so that the episode reached in the player can be stored in
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_AUDIO_PLAYER);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
	}

	@Override
	public void gotoAddSubscriptionPage() {
		Intent intent = new Intent(this, ContentCenterAudioActivity.class);
		RssCataInfo cata = new RssCataInfo();
		cata.setCataName("有声读物");
		cata.setResourceType(4);
		cata.setCataId("-4");
		intent.putExtra("cata", cata);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.scale_out_left);
		StatWrapper.onUseSubscribe(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_AUDIO_PLAYER) {
			if (resultCode == RESULT_OK) {
				String uuid = data.getStringExtra("uuid");
				int episode = data.getIntExtra("episode", 0);
				// Only a positive episode is stored. The DAO row is updated by uuid, then the
				// first in-memory channel with that uuid is updated, the grid is refreshed and the
				// method returns. Example: episode 3 for uuid "x" sets 3 on x's tile, which the
				// adapter then shows as its episode count.
				if (episode > 0) {
					collectionsDao.updateAudioEpisodeBySiteId(episode, uuid);
					if (channelList != null && channelList.size() > 0) {
						for (RssChannelInfo channelInfo : channelList) {
							if (channelInfo != null && channelInfo.getUuid().equals(uuid)) {
								channelInfo.setEpisode(episode);
								adapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent service = new Intent(MyAudios.this, MediaPlayerService.class);
		startService(service);
		// With flags 0, bindService does not create the service itself; the startService call just
		// above keeps it running apart from the binding.
		bindService(service, mediaServiceConnection, 0);
		((DroidApplication) getApplication()).addService(MediaPlayerService.Action);
		isHomeToPause = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Nothing is unbound if the service never connected. Otherwise the binding is always
		// released, and the service is also stopped only when it is idle and isHomeToPause is
		// false.
		if (mBinder != null) {
			if (!mBinder.isPlaying()) {
				if(!isHomeToPause) {
					mBinder.stop();
					unbindService(mediaServiceConnection);
					Intent intent = new Intent(MyAudios.this, MediaPlayerService.class);
					stopService(intent);
				} else {
					unbindService(mediaServiceConnection);
				}
			} else {
				unbindService(mediaServiceConnection);
			}
		}
	}
	
	@Override
	protected void gotoPlay(RssChannelInfo channelInfo) {
		dxid = channelInfo.getUuid();
		if (audioInfo == null) {
			audioInfo = new AudioChannelInfo();
		}
		audioInfo.setName(channelInfo.getChannel());
		audioInfo.setDxid(dxid);
		// Needs a bound service and a non-empty uuid. Tapping the series the binder already holds
		// stops it if playing and restarts it otherwise; any other series replaces the current
		// one.
		if (mBinder != null && !StringUtil.isEmpty(dxid)) {
			if (!(StringUtil.isEmpty(mBinder.getSeriesId())) && mBinder.getSeriesId().equals(dxid)) {
				if (mBinder.isPlaying()) {
					mBinder.stop();
					updateState(NOMAL);
				} else {
					startToPlay();
				}
			} else {
				startToPlay();
			}
		}
	}

	/**
	 * The old series is stopped before the new loader is set. setSeriesId must run before
	 * updateState(LOADING), which reads the series id back from the binder to choose the tile to
	 * mark.
	 */
	private void startToPlay() {
		JsonAudioPlayListLoader jsonAudioLoader = new JsonAudioPlayListLoader(dxid);
		if (!StringUtil.isEmpty(mBinder.getSeriesId())) {
			mBinder.stop();
		}
		mBinder.setPlayListLoader(jsonAudioLoader);
		mBinder.setSeriesId(dxid);
		mBinder.setAudioInfo(audioInfo);
		mBinder.resetPlayer();
		updateState(LOADING);
	}
	
	/**
	 * NOMAL clears the uuid so that no tile matches. LOADING and PLAYING both mark the binder's
	 * series and differ only in the flag the adapter uses to choose its loading or pause look.
	 */
	private void updateState(int state) {
		if (state == NOMAL) {
			((MyAudiosAdapter) adapter).setPlayingUuid(null);// 传递空,不受背景影响
			((MyAudiosAdapter) adapter).setPlaying(false);// 图片状态
		} else if (state == LOADING) {
			((MyAudiosAdapter) adapter).setPlayingUuid(mBinder.getSeriesId());
			((MyAudiosAdapter) adapter).setPlaying(false);
		} else if (state == PLAYING) {
			((MyAudiosAdapter) adapter).setPlayingUuid(mBinder.getSeriesId());
			((MyAudiosAdapter) adapter).setPlaying(true);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_HOME) {
			isHomeToPause = true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 处理service中的播放状态
	 */
	private MediaPlayerService.PlayerActionListener playerActionListener = new MediaPlayerService.PlayerActionListener() {
		
		@Override
		public void onWindowChange(int width, int height) {
			
		}
		
		@Override
		public void onStoped() {
			// Stopping and pausing both return every tile to its normal look.
			updateState(NOMAL);
		}
		
		@Override
		public void onStarted(int episode) {
			
		}
		
		@Override
		public void onProgress(int progress) {
			
		}
		
		@Override
		public void onPrevious() {
			
		}
		
		@Override
		public void onPlayed() {
			updateState(PLAYING);
		}
		
		@Override
		public void onPlayListOk() {
			
		}
		
		@Override
		public void onPaused() {
			updateState(NOMAL);
		}
		
		@Override
		public void onNext() {
			
		}
		
		@Override
		public void onMediaSize(int totalLength) {
			
		}
		
		@Override
		public void onLoading() {
			updateState(LOADING);
		}
		
		@Override
		public void onCompleted() {
		}
	};
	
	class MediaServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A player that is playing or paused is shown in the grid at once; a player in neither
			// state leaves the adapter unchanged. The listener is registered afterwards, so later
			// changes arrive through playerActionListener.
			mBinder = (MediaPlayerService.MediaPlayerBinder) service;
			try {
				if(mBinder != null){
	    			if (mBinder.isPlaying()) {
	    				updateState(PLAYING);
	    			} else if(mBinder.isPaused()){
	    				updateState(NOMAL);
	    			} 
	    		} else {
	    			updateState(NOMAL);
	    		}
				mBinder.setPlayerActionListener(playerActionListener);
				mBinder.setSurfaceHolder(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v("wsg", "onServiceDisconnected ... ");
			if(mBinder != null) {
				// Removes this screen's listener from the binder.
				mBinder.setPlayerActionListener(null);
			}
		}
		
	}
	
}
