package com.gartetor.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.util.BitmapUtil;

import java.io.File;

/**
 *
 * 图片管理器
 */
public class ImageManager {
	private static ImageManager manager;
	/**
	 * Set in the same step as manager, so it is never null once getInstance has returned.
	 */
	private static ImageDownloadManager downloadManager;
	
	public static ImageManager getInstance() {
		if (manager == null) {
			manager = new ImageManager();
			downloadManager = ImageDownloadManager.getInstance();
		}
		return manager;
	}
	
	private void put(String key, Bitmap bmp) {
		ImageCache.getInstance().put(key, bmp);
	}

	private Bitmap get(String key) {
		return ImageCache.getInstance().get(key);
	}
	
	/**
	 *
	 * @param key 图片标记
	 * @param url 图片url
	 * @return 本地图片
     */
	@Deprecated
	public Bitmap getLocalByUrl(String key, String url) {
		return getLocalByUrl(key, url, null);
	}
	
	/**
	 *
	 * @param url 图片url，同时作为对应的图片标记
	 * @param listener 异步下载监听器
	 * @return 本地图片，如果没有则返回空值
     */
	public Bitmap getLocalByUrl(String url, AsyncTaskListener listener) {
		// The URL doubles as the cache key.
		String key = url;
		return getLocalByUrl(key, url, listener);
	}
	
	/**
	 *
	 * @param key 图片标记
	 * @param url 图片url
	 * @param listener 异步下载监听器
	 * @return 本地图片，或者返回空值
     */
	public Bitmap getLocalByUrl(String key, String url, AsyncTaskListener listener) {
		String path = PathUtil.getLocalImagePath(url);
		return getLocalByNameUrlPath(key, url, path, listener);
	}
	
	/**
	 *
	 * @param key 图片标记
	 * @param url 图片url
	 * @param path 存储在本地的位置
	 * @param listener 异步下载监听器
     * @return 本地图片
     */
	private Bitmap getLocalByNameUrlPath(String key, String url, String path, AsyncTaskListener listener) {
		// Lookup order: memory cache, then the file at path, then an asynchronous download. Null
		// is returned while the download runs, and the caller finds out through the listener.
		Bitmap bmp = get(key);

		if (bmp == null) {
			if (url != null) {
				// A file that exists but fails to decode is not downloaded again; null is
				// returned.
				File imgFile = new File(path);
				if (imgFile.exists()) {
					bmp = BitmapUtil.getLocalBitmap(imgFile);
					if (bmp != null) {
						put(key, bmp);
					}
				} else {
					downloadManager.addDownloadTask(url, path, listener);
				}
			}
		}
		
		return bmp;
	}
	
	/**
	 *
	 * @param key 图片标记
	 * @param id 图片的id
	 * @return ：返回本地图片,如果不是则返回null值
     */
	public Bitmap getLocalById(String key, String id) {
		if (id != null){
			String path = PathUtil.getLocalIconPathById(id);
			return getLocalByNamePath(key, path);
		} else {
			return null;
		}
	}
	
	/**
	 * Local-only: never starts a download.
	 */
	private Bitmap getLocalByNamePath(String key, String path) {
		Bitmap bmp = get(key);

		if (bmp == null) {
			if (path != null) {
				bmp = BitmapUtil.getLocalBitmap(path);
				if (bmp != null) {
					put(key, bmp);
				}
			}
		}
		
		return bmp;
	}
	
	private Bitmap getLocalByNamePath(String key, String path, int width, int height) {
		Bitmap bmp = get(key);

		if (bmp == null) {
			if (path != null) {
				bmp = BitmapUtil.getScaledLocalBitmap(path, width, height);
				if (bmp != null) {
					put(key, bmp);
				}
			}
		}

		return bmp;
	}

	/**
	 * 即本地也有网络获取的功能
	 * @param key
	 * @param url
	 * @param size
     * @return
     */
	@Deprecated
	public Bitmap getLocalScaleImgByUrl(String key, String url, int size) {
		// The cache key does not include size, so a bitmap cached earlier at another size is
		// returned as it is.
		Bitmap bmp = get(key);

		if (bmp == null) {
			if (url != null) {
				String path = PathUtil.getLocalIconPath(url);
				File imgFile = new File(path);
				if (imgFile.exists()) {
					bmp = BitmapUtil.getScaledLocalBitmap(path, size);
					if (bmp != null) {
						put(key, bmp);
					}
				} else {
					// Downloads without a listener; the caller has to ask again later.
					downloadManager.addDownloadTask(url, path);
				}
			}
		}
		return bmp;
	}
	
	/**
	 * 获得本地的
	 * @param url 网络地址
	 * @param width 图片宽度
	 * @param height 图片高度
     * @return 本地图片
     */
	@Deprecated
	public Bitmap getLocalScaleImgByUrl(String url, int width, int height) {
		return getLocalScaleImgByUrl(url, width, height, null);
	}
	
	/**
	 *
	 * @param url 这是一个url
	 * @param width 结果图片的宽度
	 * @param height 结果图片的高度
	 * @param listener 异步下载监听器
	 * @return 本地图片
     */
	public Bitmap getLocalScaleImgByUrl(String url, int width, int height, AsyncTaskListener listener) {
		return getLocalScaleImgByUrl(url, "img_", width, height, listener);
	}
	
	/**
	 *
	 * @param key url地址
	 * @param preString 图片字符前缀
	 * @param width 图片宽度
	 * @param height 图片高度
     * @return 本地图片，如果没有的话就网络去下载
     */
	public Bitmap getLocalScaleImgByUrl(String key, String preString, int width, int height) {
		return getLocalScaleImgByUrl(key, preString, width, height, null);
	}
	
	/**
	 *
	 * @param key url地址
	 * @param preString 前缀
	 * @param width 宽度
	 * @param height 高度
	 * @param listener 异步下载监听器
     * @return 图片
     */
	public Bitmap getLocalScaleImgByUrl(String key, String preString, int width, int height, AsyncTaskListener listener) {
		// Each size is cached separately. Example: key "a.png" at 100 x 200 is stored as
		// "a.png_100x200".
		String cacheKey = key + "_" + width + "x" + height;
		Bitmap bmp = get(cacheKey);

		if (bmp == null) {
			// The file on disk is shared by all sizes; only the decoded bitmap depends on width
			// and height.
			String path = PathUtil.getLocalImagePath(key, preString);
			File imgFile = new File(path); 
			if (imgFile.exists()) {
				bmp = BitmapUtil.getScaledLocalBitmap(path, width, height);
				if (bmp != null) {
					put(cacheKey, bmp);
				}
			} else {
				downloadManager.addDownloadTask(key, path, listener);
			}
		}
		
		return bmp;
	}
	
	/**
	 *
	 * @param context 上下文
	 * @param key key标记
	 * @param res 资源id
     * @return 本地图片
     */
	public Bitmap getLocalByResId(Context context, String key,  int res) {
		Bitmap bmp = get(key);

		if (bmp == null) {
			try {
				// Any decode failure is logged and gives null; nothing is cached.
				bmp = BitmapFactory.decodeResource(context.getResources(), res);
				if (bmp != null) {
					put(key, bmp);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return bmp;
	}
	
	public Bitmap getLocalImgByPath(String path) {
		// The path serves as the cache key.
		return getLocalByNamePath(path, path);
	}
	
	public Bitmap getLocalImgByPath(String path, int width, int height) {
		return  getLocalByNamePath(path, path, width, height);
	}
	
	public Bitmap getLocalImgByUrl(String url) {
		// "img_" matches the default prefix that getLocalScaleImgByUrl uses for files on disk.
		return getLocalImgByUrl(url, "img_");
	}
	
	public Bitmap getLocalImgByUrl(String url, AsyncTaskListener listener) {
		return getLocalImgByUrl(url, "img_", listener);
	}
	
	public Bitmap getLocalImgByUrl(String url, String suffix, AsyncTaskListener listener) {
		Bitmap bitmap = null;
		if (url != null){
			String key = url;
			String path = PathUtil.getLocalImagePath(url, suffix);
			bitmap = getLocalByNameUrlPath(key, url, path, listener);
		}
		return bitmap;
	}
	
	public Bitmap getLocalImgByUrl(String url, String suffix) {
		return getLocalImgByUrl(url, suffix, null);
	}
	
	public Bitmap getLocalImgByRssId(String rssId) {
		Bitmap bitmap = null;
		if (rssId != null){
			String path = PathUtil.getLocalCoverPath(rssId);
			bitmap = getLocalByNamePath(rssId, path);
		}
		return bitmap;
	}
	
	public Bitmap getLocalResourceByPath(String path) {
		return getLocalByNamePath(path, path);
	}
}
