/*
 * Downloads a channel icon to a given file in the background. doInBackground takes the icon URL,
 * the site id and the target path. It downloads only when the URL and id are non-empty, the shared
 * ImageCache has no "iconR_" entry for that site and the file is missing. The listener always
 * receives a null Bitmap.
 */
package com.gartetor.logic;

import android.content.Context;
import android.graphics.Bitmap;

import com.gartetor.document.RssChannelInfo;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.io.File;

/**
 * 在内容中心根据图标地址下载图标并存于指定位置
 */
public class ContentCenterChannelsImageLoadTask extends MyAsyncTask<String, RssChannelInfo, Bitmap>{
	
	private ImageCache imgCache;
	
	private AsyncTaskListener asyncTaskListener;

	public ContentCenterChannelsImageLoadTask(Context context) {
		// 初始化图片缓存
		imgCache = ImageCache.getInstance();
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// 取出传递过来的三个参数：图标地址、栏目ID、图片存储路径
		String httpImgUrl = params[0];
		// Fewer than three parameters throws ArrayIndexOutOfBoundsException.
		String siteid = params[1];
		String imgPath = params[2];
		// The cache key is "iconR_" plus the site id, so for site "42" a cached "iconR_42" skips
		// the download.
		if (httpImgUrl != null && !httpImgUrl.equals("") && siteid != null
				&& !siteid.equals("")
				&& !imgCache.containsKey("iconR_" + siteid)) {
			File f = new File(imgPath);

			if (!f.exists()) {
				NetUtil.downloadCover(httpImgUrl, f.getAbsolutePath());
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(RssChannelInfo... values) {
		if(asyncTaskListener != null){
			// The whole array is forwarded, unlike the other tasks, which pass only values[0].
			asyncTaskListener.onUpdateProgress(values);
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if(asyncTaskListener != null){
			asyncTaskListener.onPostExecute(result);
		}
		asyncTaskListener = null;
	}

	@Override
	public void setAsyncTaskListener(AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

}
