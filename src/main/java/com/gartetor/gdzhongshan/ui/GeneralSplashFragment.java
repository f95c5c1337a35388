/*
 * Displays one splash page: an image with a title and description, plus pause and next buttons
 * that forward to a GeneralSplashListener. Callers fill it through one of the setData overloads
 * before it is shown, and onActivityCreated then binds the views from those fields. The image
 * comes from a drawable resource when its id is positive. Otherwise it comes from a URL, which is
 * first looked up in a JPEG cache on external storage and, on a miss, downloaded with ImageLoader
 * and written to that cache.
 */
package com.gartetor.gdzhongshan.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class GeneralSplashFragment extends Fragment{

	private View mContainer;
	private ImageView mIvSplash;
	private TextView mTvTitle;
	private TextView mTvDescription; 
	private Button mBtnPause;
	private Button mBtnNext;
	private int mImageResId;
	private String mImageUrl;
	private String mTitle;
	private String mDescription;
	private GeneralSplashListener mListener;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private ProgressBar mPbLoading;
	HorizontalScrollView mScrollView;
	
	/**
	 * Stores the page content and records shownTag in the arguments bundle. These values are read
	 * only when the views are bound, so this must run before onActivityCreated.
	 */
	public void setData(String shownTag, int imageResId, String title, String description, GeneralSplashListener listener){
		this.mImageResId = imageResId;
		this.mTitle = title;
		this.mDescription = description;
		this.mListener = listener;
		setShownTag(shownTag);
	}
	
	public void setData(String shownTag,String imageUrl, String title, String description, GeneralSplashListener listener){
		this.mImageUrl = imageUrl;
		this.mTitle = title;
		this.mDescription = description;
		this.mListener = listener;
		setShownTag(shownTag);
	}
	
	/**
	 * Replaces any existing arguments with a bundle that holds only the tag, which getShownTag
	 * reads back.
	 */
	private void setShownTag(String shownTag){
		Bundle bundle = new Bundle();
		bundle.putString("tag", shownTag);
		setArguments(bundle);
	}
	
	public String getShownTag(){
		return getArguments().getString("tag");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(container == null){
			return null;
		}
		
		mContainer = inflater.inflate(R.layout.fragment_general_splash, container, false);
		return mContainer;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
	}
	
	private void findViews(){
		mPbLoading = (ProgressBar) mContainer.findViewById(R.id.pbLoading);
		mIvSplash = (ImageView) mContainer.findViewById(R.id.ivSplash);
		setSplashImage();
		mTvTitle = (TextView) mContainer.findViewById(R.id.tvTitle);
		mTvTitle.setText(mTitle);
		mTvDescription = (TextView) mContainer.findViewById(R.id.tvDescription);
		mTvDescription.setText(mDescription);
		mBtnPause = (Button) mContainer.findViewById(R.id.btnPause);
		mBtnPause.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener != null) mListener.pause();
			}
			
		});
		mBtnNext = (Button) mContainer.findViewById(R.id.btnNext);
		mBtnNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mListener != null) mListener.pageDown();
			}
			
		});

	}
	
	
	private void setSplashImage(){
		// A positive resource id takes precedence over the URL; with neither set, the image view
		// keeps its layout default.
		if(mImageResId > 0){
			mIvSplash.setImageResource(mImageResId);
		}else
		if(mImageUrl != null && !mImageUrl.trim().equals("")){
			if(Utils.supportExternalStorage()){
				String baseFolder = Utils.getAppHomeImagePath(getActivity());
				// The cache key is the absolute value of the URL's hash, so a hash of -42 gives
				// 42.jpg. onLoadingComplete builds the same name, so a saved download is found
				// here the next time.
				String name = "" + Math.abs(mImageUrl.hashCode());
				File imageFile = new File(baseFolder, name + ".jpg");
				if(imageFile.exists()){
					// The local file is also shown through ImageLoader, using a file URI.
					mImageLoader.displayImage(Uri.fromFile(imageFile).toString(), mIvSplash);
					return;
				}
			}
			// 涉及到网络的显示，采用ImageLoader
			mImageLoader.loadImage(mImageUrl, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					mPbLoading.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
					mPbLoading.setVisibility(View.GONE);
					if(getActivity() != null) Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoadingComplete(String loadedImageUri, View view,Bitmap loadedImage) {
					mPbLoading.setVisibility(View.GONE);
					mIvSplash.setImageBitmap(loadedImage);
					// Without external storage the bitmap is shown but not cached, so the next
					// display downloads it again.
					if(Utils.supportExternalStorage()){
						String baseFolder = Utils.getAppHomeImagePath(getActivity());
						File base = new File(baseFolder);
						if(!base.exists()){
							base.mkdirs();
						}
						String name = "" + Math.abs(loadedImageUri.hashCode());
						File imageFile = new File(base, name + ".jpg");
						Utils.saveJPEGToSD(getActivity(), loadedImage, imageFile);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					mPbLoading.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Callbacks for the two buttons; a click is ignored while no listener is set.
	 */
	public static interface GeneralSplashListener{
		void pause();
		void pageDown();
	}
	
	/**
	 * Replaces the listener stored by setData.
	 */
	public void setmListener(GeneralSplashListener listener){
		this.mListener = listener;
	}
}
