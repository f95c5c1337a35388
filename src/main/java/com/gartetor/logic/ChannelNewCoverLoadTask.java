package com.gartetor.logic;

import com.gartetor.WebInterfaces;
import com.gartetor.document.RssChannelCoverInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.JsonParser;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;

/**
 * Downloads a channel's newest cover image to a local file.
 * execute(siteId, coverPath, coverUrl): when coverUrl is empty the cover's address is asked of the
 * server by siteId. The listener gets Boolean.TRUE when the file was saved.
 */
public class ChannelNewCoverLoadTask extends MyAsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... params) {
		String siteId = params[0];
		String coverPath = params[1];
		String coverUrl = params.length > 2 ? params[2] : null;
		if (StringUtil.isEmpty(coverUrl)) {
			RssChannelCoverInfo coverInfo = JsonParser.getChannelNewCoverInfo(String.format(
					WebInterfaces.RSS_CHANNEL_NEW_COVER, NetUtil.encodeParamter(siteId)));
			if (coverInfo == null) {
				return false;
			}
			coverUrl = StringUtil.isEmpty(coverInfo.getAdrCover()) ? coverInfo.getIphCover() : coverInfo.getAdrCover();
		}
		if (StringUtil.isEmpty(coverUrl) || isCancelled()) {
			return false;
		}
		return NetUtil.downloadCover(coverUrl, coverPath);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (getAsyncTaskListener() != null) {
			getAsyncTaskListener().onPostExecute(result);
		}
	}
}
