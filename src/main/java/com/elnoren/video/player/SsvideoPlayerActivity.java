/*
 * Decides from the launch intent where the player's play list comes from, and hands the result to
 * the base player activity. A data URI means an external file. The local type plays a single
 * stored bean. The online type picks a loader in this order: inline JSON, then a list URL, then
 * the series id. Loaded lists arrive in onPlayListOk, which records the series and warns when the
 * list is empty before passing it on.
 */
package com.elnoren.video.player;

import android.os.Bundle;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.database.SqliteVideoSeriesDao;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.List;

/**
 * 视频播放窗口。extras：videoType（0 本地 / 1 在线）；在线时 videoListString（播放列表 JSON）、
 * videoListUrl（返回播放列表 JSON 的网址）或 SeriesInfo（按系列 id 取列表）；本地时 playListBean；
 * 以 ACTION_VIEW 打开的文件作外部视频播放。
 */
public class SsvideoPlayerActivity extends AbstractSsvideoPlayActivity {

	private PlayListLoader playListLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extras bundle becomes an empty one, so the lookups below return their
		// defaults.
		mBundle = mIntent.getExtras() == null ? new Bundle() : mIntent.getExtras();
		videoType = mBundle.getInt("videoType", TYPE_LOCAL);
		seriesInfo = (VideoSeriesInfo) mBundle.getSerializable("SeriesInfo");

		if (mIntent.getData() != null) {
			videoType = TYPE_EXTERNAL;
			String path = mIntent.getData().getPath();
			seriesInfo = new VideoSeriesInfo();
			// An external file's series id is the hash of its path, so the same path always maps
			// to the same id; a null path gives 0.
			seriesInfo.setSerid(String.valueOf(path == null ? 0 : path.hashCode()));
			seriesInfo.setTitle(mIntent.getData().getLastPathSegment());
			playExternalVideo();
		} else if (videoType == TYPE_LOCAL) {
			SSVideoPlayListBean bean = (SSVideoPlayListBean) mBundle.getSerializable("playListBean");
			// Local play needs the bean; without it the screen closes.
			if (bean == null) {
				finish();
				return;
			}
			if (seriesInfo == null) {
				seriesInfo = new VideoSeriesInfo();
				seriesInfo.setSerid(bean.getStrSeriesId());
				seriesInfo.setTitle(bean.getStrVideoFileName());
			}
			playLocalVideo();
		} else {
			String videoListString = mBundle.getString("videoListString");
			String videoListUrl = mBundle.getString("videoListUrl");
			if (videoListString != null) {
				playListLoader = new VideoPlayListFromStringLoader(videoListString);
			} else if (videoListUrl != null) {
				playListLoader = new JsonVideoPlayListLoader(videoListUrl, seriesInfo);
			} else if (seriesInfo != null && seriesInfo.getSerid() != null) {
				// The series id is formatted into RESOURCE_VIDEO_PLAY_URL.
				playListLoader = new JsonVideoPlayListLoader(String.format(RESOURCE_VIDEO_PLAY_URL,
						seriesInfo.getSerid()), seriesInfo);
			} else {
				finish();
				return;
			}
			if (seriesInfo != null) {
				tvVideoName.setText(seriesInfo.getTitle());
			}
			playListLoader.setLoadPlayListListener(this);
			// Loading starts at page 1, and the result comes back through onPlayListOk on the main
			// thread.
			playListLoader.loadPlayListAsync(1);
		}
	}

	@Override
	public void onPlayListOk(List<SSVideoPlayListBean> playList, VideoSeriesInfo seriesInfo, int totalPages, int nowPage) {
		// Local and external play have no loader, so canDownload is left unchanged there.
		if (playListLoader != null) {
			canDownload = playListLoader.isCanDownload();
		}
		if (seriesInfo != null && seriesInfo.getSerid() != null) {
			// 记下系列信息，播放记录和下载管理显示其名称
			SqliteVideoSeriesDao.getInstance(this).insert(seriesInfo);
		}
		if (playList == null || playList.isEmpty()) {
			android.widget.Toast.makeText(this, "当前资源不可用", android.widget.Toast.LENGTH_SHORT).show();
		}
		// The base class still receives an empty or null list after the toast.
		super.onPlayListOk(playList, seriesInfo, totalPages, nowPage);
	}

	@Override
	protected void onDestroy() {
		if (playListLoader != null) {
			// Detaching the listener drops a page result that arrives after the screen is
			// destroyed.
			playListLoader.setLoadPlayListListener(null);
		}
		super.onDestroy();
	}
}
