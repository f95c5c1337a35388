/*
 * Static helpers that decode bitmaps from bytes or files, downsample large images while decoding,
 * save them as JPEG, and resize them to exact or proportional sizes. Each decoder returns null
 * instead of throwing when the input is missing or decoding runs out of memory.
 */
package com.gartetor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图的读取、缩放和保存
 */
public class BitmapUtil {

	public static Bitmap decodeBitmapByArray(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 将位图以 jpg 格式保存为 dir/fileName */
	public static boolean saveBitmap2jpg(File dir, String fileName, Bitmap bitmap) {
		if (dir == null || bitmap == null) {
			return false;
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// JPEG quality is 90 out of 100. The stream is closed in finally whether compress
			// succeeds or not.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static Bitmap getLocalBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getLocalBitmap(File file) {
		return file == null ? null : getLocalBitmap(file.getAbsolutePath());
	}

	/** 按请求的宽高采样读取本地图片，得到不小于请求尺寸的最小采样 */
	public static Bitmap getScaledLocalBitmap(String path, int reqWidth, int reqHeight) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles the sample while the halved image still covers both requested sides. For a
			// 4000x3000 image and a 1000x700 request the sample goes to 2 (2000x1500), then to 4
			// (1000x750), and stops because 500x375 would be too small.
			while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 按最长边不小于 size 采样读取本地图片 */
	public static Bitmap getScaledLocalBitmap(String path, int size) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longSide = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		if (size > 0) {
			// The same halving is applied to the long side alone: 3000 px with size 800 goes to 2
			// (1500) and stops there, since 750 would fall below 800.
			while (longSide / (sample * 2) >= size) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		// Returns the input itself when no resize is needed; otherwise createScaledBitmap builds a
		// new filtered bitmap.
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 按宽度等比缩放 */
	public static Bitmap scaleBitmapW(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		// Integer math rounds down, with a floor of 1: a 300x200 bitmap scaled to width 100 gets
		// height 66.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return scaleBitmap(bitmap, width, height);
	}

	/** 按高度等比缩放 */
	public static Bitmap scaleBitmapH(Bitmap bitmap, int height) {
		if (bitmap == null || bitmap.getHeight() == 0) {
			return bitmap;
		}
		int width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		return scaleBitmap(bitmap, width, height);
	}
}
