/*
 * Copies an apk bundled in assets into a cache file and asks the system package installer to open
 * it, or opens a download page in a browser. Both launch with FLAG_ACTIVITY_NEW_TASK, so any
 * Context, not only an activity, can start them.
 */
package com.gartetor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 安装应用附带的或网上的 apk（如语音识别服务）
 */
public class ApkInstaller {

	/**
	 * 把 assets 中的 apk 复制出来并请系统安装
	 * @return assets 中没有这个 apk 或无法复制时为 false
	 */
	public static boolean installFromAssets(Context context, String assetsApk) {
		// Uses the external cache dir when there is one and falls back to the internal cache. The
		// file keeps the asset's name and is overwritten on each call.
		File apk = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(), assetsApk);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(assetsApk);
			out = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			return false;
		} finally {
			// Both streams are closed before the install intent is sent, so the whole apk is
			// flushed to disk first.
			close(in);
			close(out);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	/** 用浏览器打开 apk 的下载页 */
	public static void openDownloadWeb(Context context, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
