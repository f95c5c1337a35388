/*
 * Encodes a Bitmap as PNG bytes; PNG is lossless, so the quality argument of 100 has no effect.
 */
package com.gartetor.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WxUtil {

	/** 把图片压成 PNG 字节（微信消息的缩略图），needRecycle 为 true 时随后回收 bmp */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens after compress, so the caller must not use bmp afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
