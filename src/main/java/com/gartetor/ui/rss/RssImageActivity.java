/*
 * Shows one image from a URL full screen. loadImg first looks for a local cached file derived from
 * the URL and, if none exists, runs a download task and rereads the same local path when it
 * finishes. setBitmapForImageView then sizes the view against the display before setting the
 * bitmap.
 */
package com.gartetor.ui.rss;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import com.elnoren.core.DefaultActivity;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.imagecache.WebImgDownlaodTask;
import com.gartetor.imagecache.util.PathUtil;
import com.gartetor.task.AsyncTaskListenerImpl;
import com.gartetor.widget.PhotoView;
import com.superlib.R;

public class RssImageActivity extends DefaultActivity
{
	/**
	 * Images narrower than a quarter of the screen width are enlarged by this factor.
	 */
	private final int ScaleValue = 4;
	private PhotoView imgView = null;
	private String url;
	private ProgressBar loadPressBar;
	private ImageCache imageCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rss_img);
		imgView = (PhotoView)findViewById(R.id.image);
		loadPressBar = (ProgressBar)findViewById(R.id.loadPressBar);		
		url = getIntent().getStringExtra("imgUrl");
		imageCache = ImageCache.getInstance();
		loadImg();
	}
	
	/**
	 * 加载图像
	 */
	private void loadImg(){	
		// The same URL-to-path mapping is used again after download, so the task is expected to
		// write to this path.
		String imgPath = PathUtil.getImageLocalPathFromUrlWithChinese(url);		
		final Bitmap bitmap = imageCache.getLocalImgByPath(imgPath);
        if (bitmap  != null){
        	setBitmapForImageView(bitmap);        	
        	loadPressBar.setVisibility(View.GONE);
        }else{
        	WebImgDownlaodTask task = new WebImgDownlaodTask();
			task.setAsyncTaskListener(new AsyncTaskListenerImpl() {
				
				@Override
				public void onPreExecute() {
					loadPressBar.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPostExecute(Object obj) {
					loadPressBar.setVisibility(View.GONE);
					String imgPath = PathUtil.getImageLocalPathFromUrlWithChinese(url);
					// If the file is still missing after download, the spinner is hidden and no
					// image is set.
					final Bitmap bitmap = imageCache.getLocalImgByPath(imgPath);
			        if (bitmap  != null){
			        	setBitmapForImageView(bitmap);
			        }
				}
			});
			task.execute(new String[]{url});
        }
	}

	/**
	 * 设置该图片的显示大小
	 * @param bitmap 需设置该图片
	 */
	private void setBitmapForImageView(Bitmap bitmap) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Rect outRect = new Rect();
		int wPhone = dm.widthPixels;
		// outRect is a fresh empty Rect, so top is 0 and hPhone is the full display height.
		int hPhone = dm.heightPixels - outRect.top ;
		
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// Example on a 1080-wide screen, threshold 270: a 200x100 bitmap becomes 800x400; a
		// 540x960 bitmap is fit to width, giving 1080x1920.
		if (bWidth < wPhone / ScaleValue) {
			bWidth *= ScaleValue;
			bHeight *= ScaleValue;
		} else {
			bHeight = wPhone * bHeight / bWidth;
			bWidth = wPhone;		
		}
		// Minimum height is the larger of the scaled height and the screen height; minimum width
		// is always the screen width.
		if (bHeight > hPhone) {
			imgView.setMinimumHeight(bHeight);
			imgView.setMinimumWidth(wPhone);
		} else {
			imgView.setMinimumHeight(hPhone);
			imgView.setMinimumWidth(wPhone);			
		}
		imgView.setImageBitmap(bitmap);
	}
	
	/**
	 * 返回时使用淡出动画
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.alpha_out);
		super.onBackPressed();
	}
}
