/*
 * Shows a set of images in a pager fragment. onCreate passes the "imageposition" and "imageuris"
 * intent extras to a new ImagesViewPagerFragment as arguments, and only does so when no fragment
 * is already attached to the content container. The private helpers build one image page per
 * loadable path. They size each page against the visible screen, and they need vpImages and
 * pageViewList to be assigned before initPageViewList runs.
 */
package com.gartetor.ui.rss;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.fragment.ImagesViewPagerFragment;
import com.gartetor.imagecache.ImageCache;
import com.gartetor.util.L;
import com.superlib.R;

import java.util.ArrayList;

public class RssChannelContentImageActivity extends DefaultFragmentActivity {

	private final String TAG = RssChannelContentImageActivity.class.getSimpleName();

	private ViewPager vpImages;

	private ArrayList<View> pageViewList;

	private final int ScaleValue = 4;

	/**
	 * Set from the intent in initPageViewList and then shifted so it points at the same image
	 * among the pages that loaded.
	 */
	private int currentItemPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// After a re-creation the restored fragment is found here, so a second copy is not added.
		Fragment f = fm.findFragmentById(android.R.id.content);
		if (f == null) {
			f = new ImagesViewPagerFragment();

			Bundle args = new Bundle();
			args.putInt("imageposition", getIntent().getIntExtra("imageposition", 0));
			args.putStringArray("imageuris", getIntent().getStringArrayExtra("imageuris"));
			f.setArguments(args);
			fm.beginTransaction().add(android.R.id.content, f).commit();
		}

	}

	/**
	 * Pages are only added for paths whose bitmap loads. Example: paths a, b, c with position 2
	 * and b missing gives 2 pages and position 1, still pointing at c. Misses after the position
	 * do not shift it.
	 */
	private void initPageViewList() {
		currentItemPosition = getIntent().getIntExtra("imageposition", 0);

		String[] imagePaths = getIntent().getStringArrayExtra("imageuris");
		if (imagePaths != null) {
			int imgNumber = 0;
			for (int i = 0; i < imagePaths.length; i++) {
				String imagePath = imagePaths[i];
				L.i(TAG, "image path from array extra :" + imagePath);
				Bitmap bitmap = ImageCache.getInstance().getLocalImgByPath(imagePath);
				if (bitmap != null) {
					pageViewList.add(inflateImageView());
					// imgNumber counts only the loaded images, so it matches the index of the page
					// just added.
					setBitmapForImageView(bitmap, imgNumber);
					imgNumber++;
				} else if (currentItemPosition > i) {
					currentItemPosition--;
				}
			}
		}
	}

	private View inflateImageView() {
		LayoutInflater inflater = getLayoutInflater();
		final View ivRssContentLayout = inflater.inflate(R.layout.rss_channel_content_image, null);
		final ImageView ivRssContent = (ImageView) ivRssContentLayout.findViewById(R.id.image);
		// The ImageView is stored as the page's tag so setBitmapForImageView can fetch it by page
		// index.
		ivRssContentLayout.setTag(ivRssContent);
		return ivRssContentLayout;
	}

	private void setBitmapForImageView(Bitmap bitmap, final int imagePosition) {

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Rect outRect = new Rect();
		vpImages.getWindowVisibleDisplayFrame(outRect);
		int screenWidth = metrics.widthPixels;
		// The top of the visible window frame is subtracted, which leaves the usable height below
		// it.
		int screenHeight = metrics.heightPixels - outRect.top;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newHeight;
		int newWidth;

		// Example with screenWidth 1080: images narrower than 270 are scaled up 4x, so 200x100
		// gives 800x400; otherwise they fit the width, so 540x960 gives 1080x1920.
		if (width < screenWidth / ScaleValue) {
			newWidth = width * ScaleValue;
			newHeight = height * ScaleValue;
		} else {
			newWidth = screenWidth;
			newHeight = (height * screenWidth / width);
		}

		final ImageView ivRssContent = (ImageView) pageViewList.get(imagePosition).getTag();
		// The minimum height is the larger of the scaled height and the screen height, and the
		// minimum width is always the screen width.
		if (newHeight > screenHeight) {
			ivRssContent.setMinimumHeight(newHeight);
			ivRssContent.setMinimumWidth(screenWidth);
		} else {
			ivRssContent.setMinimumHeight(screenHeight);
			ivRssContent.setMinimumWidth(screenWidth);
		}

		ivRssContent.setImageBitmap(bitmap);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
