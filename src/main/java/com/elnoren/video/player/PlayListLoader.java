/*
 * Base class for paged play-list loaders. loadPlayListAsync runs makeUrl and loadPlayList for one
 * page on a new thread, then posts the result to the main thread. Subclasses set the protected
 * videoSeries and canDownload fields during loadPlayList, and the posted runnable reads
 * videoSeries when it runs.
 */
package com.elnoren.video.player;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载播放列表：子类给出每页的地址并解析；在后台线程加载，在主线程回调
 */
public abstract class PlayListLoader {
	protected VideoSeriesInfo videoSeries;
	protected boolean canDownload = false;
	private LoadPlayListListener loadPlayListListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 加载地址 url 的一页，加入 playList，返回分页信息（失败时为 null） */
	protected abstract PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList);

	protected abstract String makeUrl(int page);

	public void loadPlayListAsync(final int page) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each call gets a new list, so page loads running at the same time never share
				// one.
				final List<SSVideoPlayListBean> playList = new ArrayList<SSVideoPlayListBean>();
				PageInfo pageInfo = loadPlayList(makeUrl(page), playList);
				// A failed page, with a null PageInfo, is reported as zero total pages, together
				// with whatever items were added before the failure.
				final int totalPages = pageInfo == null ? 0 : pageInfo.getTotalPage();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The listener is read at delivery time, so clearing it before then drops
						// the result.
						if (loadPlayListListener != null) {
							loadPlayListListener.onPlayListOk(playList, videoSeries, totalPages, page);
						}
					}
				});
			}
		}, "play-list-loader").start();
	}

	public boolean isCanDownload() {
		return canDownload;
	}

	public VideoSeriesInfo getVideoSeries() {
		return videoSeries;
	}

	public void setLoadPlayListListener(LoadPlayListListener loadPlayListListener) {
		this.loadPlayListListener = loadPlayListListener;
	}

	public interface LoadPlayListListener {
		void onPlayListOk(List<SSVideoPlayListBean> playList, VideoSeriesInfo seriesInfo, int totalPages, int nowPage);
	}
}
