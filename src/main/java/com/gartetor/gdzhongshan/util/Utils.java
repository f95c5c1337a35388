/*
 * Small Android helpers: a check for mounted external storage, lookup and creation of the app's
 * image folder, and three methods that compress a Bitmap into a file at quality 80 and then
 * broadcast a media-scan request so galleries list the new file. The image folder path is read
 * once, when the class is first loaded.
 */
package com.gartetor.gdzhongshan.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.gartetor.imagecache.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;

public class Utils {
	public final static String APP_SP_NAME = "gartetor";
	/**
	 * Read from PathUtil during class initialization; later calls reuse this string.
	 */
	private final static String APP_HOME_IMAGE_PATH=PathUtil.getImgFolderPath();
	public static boolean supportExternalStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns an empty string when external storage is not mounted; otherwise creates the folder
	 * and any missing parents, ignoring whether mkdirs succeeds, and returns its path.
	 */
	public static String getAppHomeImagePath(Context context) {
		String path = "";
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			path = "";
		}else{
			File dir = new File(APP_HOME_IMAGE_PATH);
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        path = dir.toString();
		}
		return path;
	}
	/**
	 * Returns true only if the bitmap was written, the stream closed and the scan broadcast sent
	 * without an exception; a null bitmap or file returns false without touching storage.
	 */
	public static boolean savePNGToSD(Context c, Bitmap bmp, File file) {
		boolean result = false;
		if (bmp != null && file != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// PNG is lossless, so Android ignores the quality value 80 here.
				bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
				fos.flush();
				// Closing before refreshGallery means the scanner reads a complete file.
				fos.close();
				
				//Android 相册不显示刚保存的图片
				refreshGallery(c, file);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static boolean saveJPEGToSD(Context c, Bitmap bmp, File file) {
		boolean result = false;
		if (bmp != null && file != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
				fos.close();
				refreshGallery(c, file);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Same flow as the PNG and JPEG variants with the caller's format; quality 80 matters only for
	 * lossy formats such as JPEG or WEBP.
	 */
	public static boolean saveImageToSD(Context c, Bitmap bmp,Bitmap.CompressFormat format, File file) {
		boolean result = false;
		if (bmp != null && file != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				bmp.compress(format, 80, fos);
				fos.flush();
				fos.close();
				refreshGallery(c, file);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to index that single
	 * file.
	 */
	private static void refreshGallery(Context c, File file) {
		if (file != null) {
			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			c.sendBroadcast(intent);
		}
	}
}
