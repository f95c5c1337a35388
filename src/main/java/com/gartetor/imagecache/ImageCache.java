/*
 * Holds bitmaps in memory under string keys through soft references, so the garbage collector may
 * reclaim them under memory pressure. Each reference is registered with a queue. Before every put,
 * references that the collector has already cleared are drained from that queue and their keys are
 * dropped from the map. A single lazily created instance is shared, and the deprecated loaders
 * only forward to ImageManager.
 */
package com.gartetor.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageCache {

	private static ImageCache instance;

	/**
	 * 图片缓存器
	 */
	private HashMap<String, BitmapRef> cache;

	/**
	 * 被垃圾回收的缓存的图片队列
	 */
	private ReferenceQueue<Bitmap> q;

	/**
	 * 构造函数:
	 * 初始化图片缓冲器
	 */
	private ImageCache() {
		cache = new HashMap<String, BitmapRef>();
		q = new ReferenceQueue<Bitmap>();
	}

	/**
	 * 获取实例
	 * @return
	 */
	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}

		return instance;
	}

	/**
	 * 存入缓存中
	 * @param k 名称
	 * @param bmp 图片
	 */
	public void put(String k, Bitmap bmp) {
		cleanCache();// 清除无效的图片引用
		BitmapRef bmpr = new BitmapRef(k, bmp, q);
		cache.put(k, bmpr);
	}

	/**
	 * 从缓存中获取图片
	 * @param k 图片名称
	 * @return 对应的图片
	 */
	public Bitmap get(String k) {
		BitmapRef bmpr = cache.get(k);
		// A key can still be present after its bitmap has been reclaimed, so null is returned in
		// that case as well as for unknown keys.
		return bmpr != null ? bmpr.get() : null;
	}

	/**
	 * 是否有此缓存
	 * @param k 图片名称
	 * @return 是否有对应的缓存
	 */
	public boolean containsKey(String k) {
		// Also true for keys whose bitmap was reclaimed but not yet purged, so a following get can
		// still return null.
		return cache.containsKey(k);
	}

	/**
	 * 从缓存中移除图片
	 */
	public Bitmap remove(String k) {
		BitmapRef bmpr = cache.remove(k);
		return bmpr != null ? bmpr.get() : null;
	}

	/**
	 * 清除无用图片缓存
	 */
	private void cleanCache() {
		BitmapRef bmpr = null;

		// poll does not block, so the loop ends as soon as the queue is empty; each queued
		// BitmapRef carries its own key, which is how its map entry is found.
		while ((bmpr = (BitmapRef) q.poll()) != null) {
			cache.remove(bmpr.key);
		}
	}

	/**
	 * 清空所有的缓存
	 */
	public void clear() {
		// Purging and then clearing the map drops every entry; the gc and finalization calls only
		// request a collection.
		cleanCache();
		cache.clear();
		System.gc();
		System.runFinalization();
	}

	/**
	 * 从网络上获取图片
	 * @param key 图片标记
	 * @param url 图片网址
	 * @return 对应的图片
	 */
	@Deprecated
	public Bitmap getLocalByUrl(String key, String url) {
		return ImageManager.getInstance().getLocalScaleImgByUrl(key, url, 0);
	}

	/**
	 * 根据id去搜索图片，
	 * @param key 图片标记
	 * @param id 图片id
	 * @return 返回对应的图片
	 */
	@Deprecated
	public Bitmap getLocalById(String key, String id) {
		return ImageManager.getInstance().getLocalById(key, id);
	}

	/**
	 *
	 * @param key 图片标记
	 * @param url 图片url
	 * @param scaledSize 缩放大小
	 * @return 对应的图片
	 */
	@Deprecated
	public Bitmap getLocalScaledByUrl(String key, String url, int scaledSize) {
		return ImageManager.getInstance().getLocalScaleImgByUrl(key, url, scaledSize);
	}


	@Deprecated
	public Bitmap getLocalByResId(Context context, String key,  int res) {
		return ImageManager.getInstance().getLocalByResId(context, key, res);
	}
	
	@Deprecated
	public Bitmap getLocalImgByPath(String path) {
		return ImageManager.getInstance().getLocalImgByPath(path);
	}
	
	@Deprecated
	public Bitmap getLocalImgByPath(String path, int width, int height) {
		return ImageManager.getInstance().getLocalImgByPath(path, width, height);
	}
	
	@Deprecated
	public Bitmap getLocalImgByUrl(String url) {
		return ImageManager.getInstance().getLocalImgByUrl(url);
	}
	
	@Deprecated
	public Bitmap getLocalImgByUrl(String url, int width, int height) {
		// Goes through ImageManager's width and height overloads, whose cache key adds the size,
		// so url with 100 and 80 is stored as url_100x80.
		return ImageManager.getInstance().getLocalScaleImgByUrl(url, width, height);
	}
	
	@Deprecated
	public Bitmap getLocalImgByUrl(String url, String preString) {
		return ImageManager.getInstance().getLocalImgByUrl(url, preString);
	}
	
	@Deprecated
	public Bitmap getLocalScaleImgByUrl(String url, String preString, int width, int height) {
		return ImageManager.getInstance().getLocalScaleImgByUrl(url, preString, width, height);
	}
	
	@Deprecated
	public Bitmap getLocalSampleImgByUrl(String url, String preString, int width, int height) {
		// Makes the same ImageManager call as getLocalScaleImgByUrl, so both resolve identically
		// for equal arguments.
		return ImageManager.getInstance().getLocalScaleImgByUrl(url, preString, width, height);
	}
	
	@Deprecated
	public Bitmap getLocalImgByRssId(String rssId) {
		return ImageManager.getInstance().getLocalImgByRssId(rssId);
	}
	
	@Deprecated
	public Bitmap getLocalResourceByPath(String path) { 
		return ImageManager.getInstance().getLocalResourceByPath(path);
	}
	
	/**
	 * 带名称的图片软引用
	 */
	private class BitmapRef extends SoftReference<Bitmap> {

		/**
		 * The key that cleanCache removes from the map once this reference has been cleared and
		 * queued.
		 */
		private String key = "";

		public BitmapRef(String k, Bitmap bmp, ReferenceQueue<Bitmap> q) {
			// Registering with q makes the collector enqueue this reference after it clears the
			// bitmap.
			super(bmp, q);
			this.key = k;
		}

	}
}
