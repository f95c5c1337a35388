/*
 * Downloads a web image to a local file in the background, skipping the download when the file
 * already exists. doInBackground passes the URL and an optional target path to getDrawable.
 * getDrawable may percent-encode the URL's file name, takes a path from PathUtil when none is
 * given, and calls NetUtil.downloadCover. isFromResource must be set before execute.
 */
package com.gartetor.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 图片下载异步任务,根据图片地址下载图片并存于指定位置
 * 
 */
public class WebImgDownlaodTask extends MyAsyncTask<String, Void, Void> {

	/**
	 * When true, the URL is downloaded as given and the file-name encoding is skipped.
	 */
	private boolean isFromResource = false;
	
	private AsyncTaskListener asyncTaskListener;

	public WebImgDownlaodTask() {
	}

	public WebImgDownlaodTask(Context context) {
	}

	@Override
	protected Void doInBackground(String... params) {
		// With no parameters nothing is downloaded, and parameters after the second are ignored.
		if (params.length == 1) {
			getDrawable(params[0], "");// 任务只包含1个参数
		} else if (params.length > 1) {
			getDrawable(params[0], params[1]);// 任务包含2个参数
		}
		return null;
	}

	/**
	 * Always returns null, so the only effect is the file on disk. filePath must not be null,
	 * because the empty string is what asks for a derived path.
	 */
	public Drawable getDrawable(String imgSrcUrl, String filePath) {
		// URLs beginning with "android" are never downloaded.
		if (!imgSrcUrl.startsWith("android")) {

			String imgUrl;
			if (isFromResource) {
				imgUrl = imgSrcUrl;
			} else {				
				imgUrl = getImageUrlWithEncodeChinese(imgSrcUrl);
			}
			if (imgUrl != null) {
				if (filePath.equals("")) {// 不存在本地路径
					// The path is hashed from the raw URL, not the encoded one.
					filePath = PathUtil.getImageLocalPath(imgSrcUrl);

				}
				if (filePath != null) {
					File f = new File(filePath);
					if (!f.exists()) {
						NetUtil.downloadCover(imgUrl, filePath);
					}
				}
			}

		}
		return null;
	}
	
	public static String getImageUrlWithEncodeChinese(String imgSrcUrl) {
		String imgUrl = null;
		try {
			int urlStringLength = imgSrcUrl.lastIndexOf('/');
			if (urlStringLength > -1 && urlStringLength < imgSrcUrl.length()) {
				String strPathName = imgSrcUrl.substring(0, urlStringLength + 1);
				String strFileName = imgSrcUrl.substring(urlStringLength + 1);
				String strNewFileName = URLEncoder.encode(strFileName, "utf-8");
				imgUrl = strPathName + strNewFileName;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return imgUrl;
	}

	/**
	 * 获取任务监听
	 */
	@Override
	public AsyncTaskListener getAsyncTaskListener() {
		return asyncTaskListener;
	}

	/**
	 * 任务监听(任务生命周期)
	 */
	@Override
	public void setAsyncTaskListener(
			AsyncTaskListener asyncTaskListener) {
		this.asyncTaskListener = asyncTaskListener;
	}

	public boolean isFromResource() {
		return isFromResource;
	}

	public void setFromResource(boolean isFromResource) {
		this.isFromResource = isFromResource;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (asyncTaskListener != null) {
			asyncTaskListener.onPostExecute(result);
		}
		// Dropping the listener after its one callback stops the task from holding on to the
		// caller.
		asyncTaskListener = null;
	}

}
