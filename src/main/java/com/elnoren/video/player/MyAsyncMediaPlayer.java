/*
 * Wraps one android MediaPlayer at a time. start releases any previous instance, builds a new one
 * and prepares it asynchronously; playback begins in onPrepared. Every callback checks that it
 * comes from the current instance, so late events from a released player are dropped. A
 * main-thread Handler runs progressRunnable every second while a player exists. The prepared,
 * paused and seeking flags decide which calls reach MediaPlayer: before onPrepared, play, pause
 * and seekTo do nothing, and the getters return 0.
 */
package com.elnoren.video.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.gartetor.util.L;

import java.io.IOException;

/**
 * 对 MediaPlayer 的封装：异步准备，每秒回调播放进度，状态以 PlayerListener 通知（主线程）
 */
public class MyAsyncMediaPlayer {
	private static final String TAG = MyAsyncMediaPlayer.class.getSimpleName();
	private static final int PROGRESS_INTERVAL = 1000;
	/** 媒体类型：未知 / 音频 / 视频 */
	public static final int MEDIA_TYPE_UNKNOWN = 0;
	public static final int MEDIA_TYPE_AUDIO = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	private MediaPlayer mediaPlayer;
	private PlayerListener playerListener;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set only in the current player's onPrepared, and cleared by start and stop.
	 */
	private boolean prepared;
	private boolean paused;
	/**
	 * While true, progress callbacks are held back. seekTo or setSeeking sets it, and
	 * onSeekComplete clears it.
	 */
	private boolean seeking;
	private int mediaType = MEDIA_TYPE_UNKNOWN;
	private Context wakeLockContext;
	/**
	 * Bound to the main looper, so progress ticks run on the main thread whichever thread calls
	 * start.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			// Reports the position only while the player is actually playing and not seeking. It
			// keeps rescheduling as long as a player exists, so a paused player resumes its
			// reports without a new post.
			if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
				if (playerListener != null && !seeking) {
					playerListener.onPlayProgress(mediaPlayer.getCurrentPosition());
				}
			}
			if (mediaPlayer != null) {
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public MyAsyncMediaPlayer(Context context) {
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}

	/** 播放时保持 CPU 唤醒 */
	public void setUsesWakeLock(Context context) {
		// Keeps the application context rather than the caller's; start applies a partial wake
		// lock only when this is set.
		wakeLockContext = context.getApplicationContext();
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			try {
				// Applied to a live player at once, and start also applies the stored holder to
				// each new player. An IllegalStateException here is logged and ignored.
				mediaPlayer.setDisplay(holder);
			} catch (IllegalStateException e) {
				L.e(TAG, "setDisplay: " + e);
			}
		}
	}

	/**
	 * 播放 path（网址或本地路径）
	 *
	 * @param online       是否网络媒体（两种都异步准备）
	 * @param streamType   AudioManager 的音频流类型
	 */
	public void start(Context context, String path, boolean online, int streamType) {
		// Releasing the old player first keeps a single MediaPlayer alive and also cancels its
		// progress ticks.
		stop();
		prepared = false;
		paused = false;
		mediaType = MEDIA_TYPE_UNKNOWN;
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		try {
			// Maps a legacy stream type, such as AudioManager.STREAM_MUSIC, onto audio attributes.
			player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
			if (wakeLockContext != null) {
				player.setWakeMode(wakeLockContext, PowerManager.PARTIAL_WAKE_LOCK);
			}
			if (surfaceHolder != null) {
				player.setDisplay(surfaceHolder);
			}
			// An absolute path uses the file-path overload; anything else, such as an http URL or
			// a content URI, is parsed as a Uri.
			if (path.startsWith("/")) {
				player.setDataSource(path);
			} else {
				player.setDataSource(context, Uri.parse(path));
			}
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Ignores a prepare that finishes after start has already replaced this
					// player.
					if (mp != mediaPlayer) {
						return;
					}
					prepared = true;
					// A non-zero video width marks the media as video; audio-only media reports
					// width 0.
					mediaType = mp.getVideoWidth() > 0 ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_AUDIO;
					mp.start();
					handler.removeCallbacks(progressRunnable);
					// Pending ticks are removed first so only one progress loop runs; the first
					// tick comes one interval after playback starts.
					handler.postDelayed(progressRunnable, PROGRESS_INTERVAL);
					if (playerListener != null) {
						playerListener.onPrepared();
					}
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mp == mediaPlayer && playerListener != null) {
						playerListener.onCompletion();
					}
				}
			});
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					L.e(TAG, "onError what=" + what + " extra=" + extra);
					if (mp == mediaPlayer && playerListener != null) {
						playerListener.onError();
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// the completion listener.
					return true;
				}
			});
			player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					if (mp == mediaPlayer && playerListener != null) {
						playerListener.onBufferingUpdate(percent);
					}
				}
			});
			player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					seeking = false;
				}
			});
			// 本地文件和网络媒体都异步准备，准备好后在 onPrepared 开始播放
			player.prepareAsync();
		} catch (IOException e) {
			L.e(TAG, "start " + path + ": " + e);
			if (playerListener != null) {
				playerListener.onError();
			}
		} catch (RuntimeException e) {
			L.e(TAG, "start " + path + ": " + e);
			if (playerListener != null) {
				playerListener.onError();
			}
		}
	}

	public void play() {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
			paused = false;
		}
	}

	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
		}
	}

	public void stop() {
		handler.removeCallbacks(progressRunnable);
		if (mediaPlayer != null) {
			MediaPlayer player = mediaPlayer;
			// mediaPlayer is cleared before release, so callbacks from the released instance fail
			// the mp == mediaPlayer checks.
			mediaPlayer = null;
			try {
				// MediaPlayer.stop is called only once the player is prepared; release alone ends
				// a player that is still preparing.
				if (prepared) {
					player.stop();
				}
			} catch (IllegalStateException e) {
				L.e(TAG, "stop: " + e);
			}
			player.release();
		}
		prepared = false;
		paused = false;
	}

	public void seekTo(int position) {
		if (mediaPlayer != null && prepared) {
			seeking = true;
			mediaPlayer.seekTo(position);
		}
	}

	public void setSeeking(boolean seeking) {
		this.seeking = seeking;
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	public boolean isPaused() {
		// Paused counts only for a prepared current player; start and stop reset it.
		return mediaPlayer != null && prepared && paused;
	}

	public int getMediaType() {
		return mediaType;
	}

	public int getVideoLength() {
		return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
	}

	public int getVideoWidth() {
		return mediaPlayer != null && prepared ? mediaPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
	}

	public interface PlayerListener {
		void onCompletion();

		void onError();

		void onPrepared();

		void onPlayProgress(int progress);

		void onBufferingUpdate(int percent);
	}
}
