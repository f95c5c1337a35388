/*
 * Shows a swipeable pager of images loaded from local file paths passed in the arguments, opening
 * at a requested position. onCreateView finds the ViewPager. onActivityCreated then builds an
 * empty page list and adapter, adds a page for each path that ImageCache can return a bitmap for,
 * and selects the start page. A path with no bitmap is skipped. For each skipped path that lies
 * before the requested position, that position moves down by one so it still points at the same
 * image.
 */
package com.gartetor.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartetor.imagecache.ImageCache;
import com.gartetor.scholarship.ui.MyPagerAdapter;
import com.superlib.R;

import java.util.ArrayList;

public class ImagesViewPagerFragment extends Fragment {

	protected int currentItemPosition;
	/**
	 * Images narrower than a quarter of the screen width get a minimum size of four times their
	 * own size.
	 */
	protected final static int SCALE_VALUE = 4;
	public static final String KEY_IMAGES_PATH = "imageuris";
	public static final String KEY_IMAGES_RES = "imageres";
	public static final String KEY_POSITION = "imageposition";
	protected static final String TAG = ImagesViewPagerFragment.class.getSimpleName();
	protected MyPagerAdapter mViewPagerAdapter;
	protected ArrayList<View> pageViewList;

	protected ViewPager vpImages;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pageViewList = new ArrayList<View>();
		mViewPagerAdapter = new MyPagerAdapter(pageViewList);
		vpImages.setAdapter(mViewPagerAdapter);
		// Read before initPageViewList because skipped images may decrease it. setCurrentItem runs
		// afterwards so it uses the adjusted value.
		currentItemPosition = getArguments().getInt(KEY_POSITION, 0);
		initPageViewList();
		vpImages.setCurrentItem(currentItemPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rss_channel_content_viewpager,
				null);
		vpImages = (ViewPager) view.findViewById(R.id.vpReadContent);
		return view;
	}

	/**
	 * If the arguments hold no path array, no page is added and the pager stays empty.
	 */
	protected void initPageViewList() {
		String[] images = getArguments().getStringArray(KEY_IMAGES_PATH);
		int imgNumber = 0;
		if (images != null) {// 通过本地图片路径初始化ViewPager
			for (int i = 0; i < images.length; i++) {
				imgNumber = initPageViewByUrl(images[i], imgNumber, i);
			}
		}
	}

	/**
	 * imgNumber counts the pages actually added and is also the index of the new page in
	 * pageViewList, while position is the index in the path array. For paths [a,b,c] with start 2
	 * and b missing: a becomes page 0, b is skipped and the start becomes 1, and c becomes page 1,
	 * so page 1 shows c.
	 */
	private int initPageViewByUrl(String imagePath, int imgNumber, int position) {
			Bitmap bitmap = ImageCache.getInstance().getLocalImgByPath(imagePath);
			if (bitmap != null) {
				pageViewList.add(inflateImageView());
				mViewPagerAdapter.notifyDataSetChanged();
				// Looks up the page just appended by imgNumber, which equals its index because
				// pages are only ever appended.
				getImageView(bitmap, imgNumber, false).setImageBitmap(bitmap);
				imgNumber += 1;
			} else {
				if(currentItemPosition > position){
					currentItemPosition--;
				}
			}
		return imgNumber;
	}

	protected View inflateImageView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View ivRssContentLayout = inflater.inflate(
				R.layout.rss_channel_content_image, null);
		ImageView ivRssContent = (ImageView) ivRssContentLayout.findViewById(R.id.image);
		// The ImageView is stored as the layout's tag so getImageView can fetch it without another
		// findViewById.
		ivRssContentLayout.setTag(ivRssContent);
		return ivRssContentLayout;
	}

	private ImageView getImageView(Bitmap bitmap, int imagePosition,
			boolean isFitXY) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		ImageView ivRssContent = (ImageView)pageViewList.get(imagePosition).getTag();
		// For example, on a 1080-pixel-wide screen the threshold is 270. A 200x150 bitmap gets a
		// minimum size of 800x600, while a 500-wide bitmap gets the full screen size as its
		// minimum, because callers here pass isFitXY as false.
		if (width < screenWidth / SCALE_VALUE) {// 小图按固定倍数放大显示
			ivRssContent.setMinimumHeight(height * SCALE_VALUE);
			ivRssContent.setMinimumWidth(width * SCALE_VALUE);
		} else {
			if (isFitXY) {
				ivRssContent.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				ivRssContent.setMinimumHeight(screenHeight);
				ivRssContent.setMinimumWidth(screenWidth);
			}
		}
		return ivRssContent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
