/*
 * Lets a caller receive the icon bitmap once it has loaded.
 */
package com.gartetor.ui;

import android.graphics.Bitmap;

/** WebAppIcon 的图标载入完成（本地已有或下载完）时回调 */
public interface WebAppIconCallback {
	void afterLoadIcon(Bitmap icon);
}
