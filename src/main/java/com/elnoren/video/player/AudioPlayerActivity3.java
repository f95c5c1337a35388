/*
 * Plays the episodes of one audiobook through a bound MediaPlayerService. The binder's play list
 * is shown in a list view, and the play state is mirrored in a play/pause button, a seek bar and
 * two time labels. onCreate checks the intent extra, wires the controls, then starts and binds the
 * service; anything that needs the binder waits for onServiceConnected. If the service already
 * holds this book, the screen takes over the running playback. Otherwise it installs a
 * JsonAudioPlayListLoader for the book and resets the player. The two listener fields receive
 * player events and are detached in onDestroy.
 */
package com.elnoren.video.player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.video.document.AudioChannelInfo;
import com.superlib.R;

import java.util.Locale;

/**
 * 有声读物播放页：通过 MediaPlayerService 播放 extra "audioInfo" 的分集；
 * 返回时以 RESULT_OK 带回 "uuid"（有声读物 dxid）和 "episode"（播放到的集）
 */
public class AudioPlayerActivity3 extends Activity implements ServiceConnection {

	private AudioChannelInfo audioInfo;
	private MediaPlayerService.MediaPlayerBinder mBinder;
	private VideoPlayerAdapter adapter;
	private ListView lvAudio;
	private ImageButton ibtnPlayPause;
	private SeekBar sbProgress;
	private TextView tvCurrentTime;
	private TextView tvTotalTime;
	private View pbLoading;
	/**
	 * True while the user drags the seek bar, so progress updates from the player do not move the
	 * thumb under the finger.
	 */
	private boolean tracking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player3);
		audioInfo = (AudioChannelInfo) getIntent().getSerializableExtra("audioInfo");
		// Without a dxid the screen can build neither a play list nor a result, so it closes at
		// once.
		if (audioInfo == null || audioInfo.getDxid() == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.tvTitle)).setText(audioInfo.getName());
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		lvAudio = (ListView) findViewById(R.id.lvAudio);
		ibtnPlayPause = (ImageButton) findViewById(R.id.ibtnPlayPause);
		sbProgress = (SeekBar) findViewById(R.id.sbProgress);
		tvCurrentTime = (TextView) findViewById(R.id.tvCurrentTime);
		tvTotalTime = (TextView) findViewById(R.id.tvTotalTime);
		pbLoading = findViewById(R.id.pbLoading);
		ibtnPlayPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps made before the service connects do nothing.
				if (mBinder == null) {
					return;
				}
				// Three-way toggle: pause if playing, resume if paused, otherwise start an
				// episode. Math.max turns a current episode below 1 into 1, so 0 starts episode 1.
				if (mBinder.isPlaying()) {
					mBinder.pause();
				} else if (mBinder.isPaused()) {
					mBinder.play();
				} else {
					mBinder.startEpisode(Math.max(mBinder.getCurrentEpisode(), 1));
				}
			}
		});
		sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for user drags and for programmatic updates alike, so the current-time
				// label follows both.
				tvCurrentTime.setText(timeText(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
				if (mBinder != null) {
					// Marks a seek as in progress when the drag begins; the actual seek happens
					// only on release, with the final position.
					mBinder.setSeeking();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
				if (mBinder != null) {
					mBinder.seekTo(seekBar.getProgress());
				}
			}
		});
		// The service is started as well as bound, so it keeps running after onDestroy unbinds it.
		Intent service = new Intent(this, MediaPlayerService.class);
		startService(service);
		bindService(service, this, BIND_AUTO_CREATE);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mBinder = (MediaPlayerService.MediaPlayerBinder) service;
		// The adapter is given the binder's play-list object; the listeners below only call
		// notifyDataSetChanged to redraw it.
		adapter = new VideoPlayerAdapter(this, mBinder.getPlayList());
		adapter.setType(1);
		adapter.setBtnClickListener(new VideoPlayerAdapter.BtnClickListener() {
			@Override
			public boolean btnClick(int position) {
				// Returning true lets the adapter move its highlight to the tapped row.
				mBinder.start(position);
				return true;
			}
		});
		lvAudio.setAdapter(adapter);
		mBinder.setPlayerActionListener(playerActionListener);
		mBinder.setPlayListChangedListener(playListChangedListener);
		mBinder.setAudioInfo(audioInfo);
		// Same book and a non-empty list: the controls are restored from the running player
		// instead of reloading the list.
		if (audioInfo.getDxid().equals(mBinder.getSeriesId()) && !mBinder.getPlayList().isEmpty()) {
			adapter.setCurrentPlay(mBinder.getCurrentItem());
			adapter.notifyDataSetChanged();
			ibtnPlayPause.setImageResource(mBinder.isPlaying() ? R.drawable.video_view_pause : R.drawable.video_view_play);
			sbProgress.setMax(mBinder.getMediaTotalLength());
			tvTotalTime.setText(timeText(mBinder.getMediaTotalLength()));
		} else {
			// A different book is loaded, so it is stopped before the loader and series id are
			// replaced.
			if (mBinder.getSeriesId() != null) {
				mBinder.stop();
			}
			mBinder.setPlayListLoader(new JsonAudioPlayListLoader(audioInfo.getDxid()));
			mBinder.setSeriesId(audioInfo.getDxid());
			mBinder.resetPlayer();
			// The spinner stays visible until onPlayed hides it.
			pbLoading.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mBinder = null;
	}

	@Override
	public void onBackPressed() {
		// A result is set only while bound, because the episode comes from the binder; otherwise
		// the caller gets the default cancelled result.
		if (mBinder != null) {
			Intent data = new Intent();
			data.putExtra("uuid", audioInfo.getDxid());
			data.putExtra("episode", mBinder.getCurrentEpisode());
			setResult(RESULT_OK, data);
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The listeners are cleared before unbinding, so player events no longer reach this
		// screen's views.
		if (mBinder != null) {
			mBinder.setPlayerActionListener(null);
			mBinder.setPlayListChangedListener(null);
			unbindService(this);
			mBinder = null;
		}
		super.onDestroy();
	}

	/**
	 * Formats milliseconds as minutes:seconds, for example 125000 gives 02:05. Minutes are not
	 * capped at 59, so 3725000 gives 62:05.
	 */
	private static String timeText(int millis) {
		int seconds = millis / 1000;
		return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
	}

	private final MediaPlayerService.PlayListChangedListener playListChangedListener = new MediaPlayerService.PlayListChangedListener() {
		@Override
		public void onPlayListDataChanged() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoadPreviousPage() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onLoadNextPage() {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Maps player events onto the controls; events with no matching control have empty bodies.
	 */
	private final MediaPlayerService.PlayerActionListener playerActionListener = new MediaPlayerService.PlayerActionListener() {
		@Override
		public void onStarted(int position) {
			// A new episode has started: its row is highlighted, the spinner shown and the seek
			// bar reset to zero until progress arrives.
			adapter.setCurrentPlay(position);
			adapter.notifyDataSetChanged();
			pbLoading.setVisibility(View.VISIBLE);
			sbProgress.setProgress(0);
		}

		@Override
		public void onPaused() {
			ibtnPlayPause.setImageResource(R.drawable.video_view_play);
		}

		@Override
		public void onPlayed() {
			pbLoading.setVisibility(View.GONE);
			ibtnPlayPause.setImageResource(R.drawable.video_view_pause);
		}

		@Override
		public void onStoped() {
			ibtnPlayPause.setImageResource(R.drawable.video_view_play);
		}

		@Override
		public void onCompleted() {
		}

		@Override
		public void onWindowChange(int width, int height) {
		}

		@Override
		public void onProgress(int progress) {
			if (!tracking) {
				sbProgress.setProgress(progress);
			}
		}

		@Override
		public void onPlayListOk() {
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onNext() {
		}

		@Override
		public void onMediaSize(int mediaTotalLength) {
			// The seek bar maximum and the total-time label both use this length, which timeText
			// reads as milliseconds.
			sbProgress.setMax(mediaTotalLength);
			tvTotalTime.setText(timeText(mediaTotalLength));
		}

		@Override
		public void onPrevious() {
		}

		@Override
		public void onLoading() {
			pbLoading.setVisibility(View.VISIBLE);
		}
	};
}
