/*
 * Builds a video play list from a JSON string given at construction rather than from a fetched
 * URL. loadPlayList parses the string, sets the inherited videoSeries and canDownload fields, and
 * appends one bean per video object to the caller's list. makeUrl returns null.
 */
package com.elnoren.video.player;

import android.text.TextUtils;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.util.Md5Util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayListFromStringLoader extends PlayListLoader {
	private String jsonString;

	public VideoPlayListFromStringLoader(String jsonString) {
		this.jsonString = jsonString;
	}

	@Override
	protected PageInfo loadPlayList(String url,List<SSVideoPlayListBean> playList) {
		PageInfo pageInfo = new PageInfo();
		videoSeries = new VideoSeriesInfo();
		try {
			JSONObject jobj = new JSONObject(jsonString);
			JSONArray jVideoList = jobj.optJSONArray("videolist");
			videoSeries.setTitle(jobj.optString("title"));
			videoSeries.setSerid(jobj.optString("seriesid"));
			// A missing or empty seriesid is replaced by the MD5 of the whole JSON text, so the
			// same string yields the same series id.
			if(TextUtils.isEmpty(videoSeries.getSerid())) {
				videoSeries.setSerid(Md5Util.strToMd5(jsonString));
			}
			// Only the value 1 enables downloads; a missing key reads as 0.
			canDownload = jobj.optInt("candownload") == 1 ? true : false;
			if (jVideoList != null) {
				for (int i = 0; i < jVideoList.length(); i++) {
					JSONObject jVideo = jVideoList.optJSONObject(i);
					// Array elements that are not objects are skipped.
					if (jVideo != null) {
						SSVideoPlayListBean playListBean = new SSVideoPlayListBean();
						playListBean
								.setStrVideoRemoteUrl(jVideo.optString("videopathmp4"));
						playListBean.setStrVideoName(jVideo.optString("title"));
						playListBean.setStrSeriesId(videoSeries.getSerid());
						playList.add(playListBean);
					}
				}
			}
		} catch (JSONException e) {
			// If parsing fails, beans added before the exception stay in the list and still count
			// toward the page total.
			e.printStackTrace();
		}

		pageInfo.setTotalPage(playList.size());
		return pageInfo;
	}

	@Override
	protected String makeUrl(int page) {
		return null;
	}

}
