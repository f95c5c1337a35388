/*
 * Fetches a video series' play-list JSON from one fixed URL and passes the text to
 * VideoPlayListFromStringLoader for parsing. It then merges in the series details the caller
 * already knew. makeUrl ignores the page number, so every page request goes to the same address.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.util.NetUtil;

import java.util.List;

/**
 * 从网址取回视频系列的播放列表 JSON（格式同 VideoPlayListFromStringLoader）
 */
public class JsonVideoPlayListLoader extends PlayListLoader {
	private final String url;
	private final VideoSeriesInfo knownSeries;

	public JsonVideoPlayListLoader(String url, VideoSeriesInfo knownSeries) {
		this.url = url;
		this.knownSeries = knownSeries;
	}

	@Override
	protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList) {
		String json = NetUtil.getString(url);
		// On an empty or failed reply, the caller's series still reaches the listener, with zero
		// total pages.
		if (json == null || json.trim().length() == 0) {
			videoSeries = knownSeries;
			return null;
		}
		VideoPlayListFromStringLoader parser = new VideoPlayListFromStringLoader(json);
		PageInfo pageInfo = parser.loadPlayList(url, playList);
		// Copies the parser's download flag and series, so isCanDownload and getVideoSeries
		// reflect this load.
		canDownload = parser.canDownload;
		videoSeries = parser.videoSeries;
		// The parsed title is kept unless it is empty. Cover, abstract, speaker, subject and score
		// fields are always taken from knownSeries, even where those values are null.
		if (knownSeries != null) {
			// 保持调用者给出的系列标识，播放进度按它保存
			if (knownSeries.getSerid() != null) {
				videoSeries.setSerid(knownSeries.getSerid());
				for (SSVideoPlayListBean bean : playList) {
					bean.setStrSeriesId(knownSeries.getSerid());
				}
			}
			if (videoSeries.getTitle() == null || videoSeries.getTitle().length() == 0) {
				videoSeries.setTitle(knownSeries.getTitle());
			}
			videoSeries.setCover(knownSeries.getCover());
			videoSeries.setAbstracts(knownSeries.getAbstracts());
			videoSeries.setKeySpeaker(knownSeries.getKeySpeaker());
			videoSeries.setSubject(knownSeries.getSubject());
			videoSeries.setScore(knownSeries.getScore());
			videoSeries.setScoreCount(knownSeries.getScoreCount());
			videoSeries.setSpeakerPosition(knownSeries.getSpeakerPosition());
			videoSeries.setSpeakerIntroduction(knownSeries.getSpeakerIntroduction());
		}
		return pageInfo;
	}

	@Override
	protected String makeUrl(int page) {
		return url;
	}
}
