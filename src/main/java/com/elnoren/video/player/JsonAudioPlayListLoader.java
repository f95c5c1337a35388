/*
 * Loads one page of an audiobook's episodes from a JSON service and turns each item into a
 * play-list bean. Each page holds NUM_PER_PAGE items. The constructor seeds videoSeries with the
 * book id, and each load sets the title from audioName.
 */
package com.elnoren.video.player;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.PageInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.gartetor.WebInterfaces;
import com.gartetor.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页加载一部有声读物的分集（showAudio 接口），每页 MediaPlayerService.NUM_PER_PAGE 集
 */
public class JsonAudioPlayListLoader extends PlayListLoader {
	private final String dxid;

	public JsonAudioPlayListLoader(String dxid) {
		this.dxid = dxid;
		videoSeries = new VideoSeriesInfo();
		videoSeries.setSerid(dxid);
	}

	@Override
	protected String makeUrl(int page) {
		// The page number and page size are appended after the formatted base URL, so page 2 adds
		// &cpage=2.
		return String.format(WebInterfaces.AUDIO_INFO_URL, NetUtil.encodeParamter(dxid)) + "&pageAble=true&cpage=" + page
				+ "&pagesHelper.pageSize=" + MediaPlayerService.NUM_PER_PAGE;
	}

	@Override
	protected PageInfo loadPlayList(String url, List<SSVideoPlayListBean> playList) {
		String json = NetUtil.getString(url);
		// A failed fetch returns null, which the base loader reports as zero total pages.
		if (json == null) {
			return null;
		}
		PageInfo pageInfo = new PageInfo();
		try {
			JSONObject jobj = new JSONObject(json);
			JSONObject jpage = jobj.optJSONObject("pageInfo");
			if (jpage != null) {
				pageInfo.setCount(jpage.optInt("count"));
				pageInfo.setCpage(jpage.optInt("cpage"));
				pageInfo.setTotalPage(jpage.optInt("pages"));
			}
			pageInfo.setNumPerPage(MediaPlayerService.NUM_PER_PAGE);
			videoSeries.setTitle(jobj.optString("audioName"));
			JSONArray items = jobj.optJSONArray("itemList");
			if (items != null) {
				// Index of the page's first item within the whole book, used as the fallback
				// episode number; a cpage below 1 counts as page 1. For example, if NUM_PER_PAGE
				// were 20 and cpage 3, first is 40, and an item at i = 0 with no episode becomes
				// episode 41.
				int first = (Math.max(pageInfo.getCpage(), 1) - 1) * MediaPlayerService.NUM_PER_PAGE;
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					// Entries that are not objects are skipped, but i still advances, so the later
					// fallback numbers keep their positions.
					if (item == null) {
						continue;
					}
					SSVideoPlayListBean bean = new SSVideoPlayListBean();
					bean.setStrVideoId(item.optString("id"));
					// 服务按集号显示标题：集号存为名称
					bean.setStrVideoName(String.valueOf(item.optInt("episode", first + i + 1)));
					bean.setStrVideoFileName(item.optString("title"));
					bean.setStrVideoRemoteUrl(item.optString("audiopath"));
					bean.setStrSeriesId(dxid);
					bean.setnVideoType(MediaPlayerService.TYPE_ONLINE);
					playList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return pageInfo;
	}
}
