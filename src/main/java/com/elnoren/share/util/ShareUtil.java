/*
 * shareByShareBean joins the text and picks a text or image type. It then tries the platform
 * package first, keeping it only when the package manager resolves an activity for it. Otherwise
 * it wraps the intent in a chooser before starting it.
 */
package com.elnoren.share.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elnoren.share.document.ShareBean;

import java.io.File;

/**
 * Shares a ShareBean's text (subject, content and address) and its image file through the
 * weibo app of its platform (1: Sina weibo, 2: Tencent weibo) when that app is installed,
 * otherwise through whichever app the reader chooses.
 */
public class ShareUtil {

	public static final int PLATFORM_SINA = 1;
	public static final int PLATFORM_TENCENT = 2;

	private static final String PACKAGE_SINA = "com.sina.weibo";
	private static final String PACKAGE_TENCENT = "com.tencent.WBlog";

	public static void shareByShareBean(Context context, ShareBean shareBean) {
		if (shareBean == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (shareBean.getSubject() != null) {
			text.append(shareBean.getSubject());
		}
		if (shareBean.getContent() != null && shareBean.getContent().trim().length() > 0) {
			// A line break separates subject and content only when both are present.
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(shareBean.getContent().trim());
		}
		String url = shareBean.getUrl();
		// An address that doesn't start with http, such as a joined listParm string, is left out.
		if (url != null && url.startsWith("http")) {
			text.append('\n').append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (shareBean.getSubject() != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, shareBean.getSubject());
		}
		File image = shareBean.getImgPath() == null ? null : new File(shareBean.getImgPath());
		// The image goes along only when the path names an existing file; the text extra is sent
		// either way.
		if (image != null && image.isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		String platformPackage = shareBean.getPlatform() == PLATFORM_SINA ? PACKAGE_SINA
				: shareBean.getPlatform() == PLATFORM_TENCENT ? PACKAGE_TENCENT : null;
		if (platformPackage != null) {
			intent.setPackage(platformPackage);
			// No activity in that package resolves the intent, so the package is cleared and a
			// chooser is used.
			if (intent.resolveActivity(context.getPackageManager()) == null) {
				intent.setPackage(null);
				platformPackage = null;
			}
		}
		Intent start = platformPackage != null ? intent : Intent.createChooser(intent, null);
		// Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(start);
		} catch (ActivityNotFoundException e) {
			// Nothing can handle the intent, so a toast tells the reader.
			Toast.makeText(context, "没有可用于分享的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
