/*
 * Adapts GeneralSplashFragment to AbsSplashHandler. It keeps the page content given to the
 * constructor and builds the fragment lazily on the first getFragment(position) call.
 */
package com.gartetor.gdzhongshan.ui;

import android.support.v4.app.Fragment;

public class GeneralSplashHandler extends AbsSplashHandler{
	
	private GeneralSplashFragment mFragment;
	private int mImageResId;
	private String mImageUrl;
	
	private String mTitle;
	private String mDescription; 
	private GeneralSplashFragment.GeneralSplashListener mListener;
	
	public GeneralSplashHandler(int imageResId, String imageUrl, String title,
			String description, GeneralSplashFragment.GeneralSplashListener listener) {
		this.mImageResId = imageResId;
		this.mImageUrl = imageUrl;
		this.mTitle = title;
		this.mDescription = description;
		this.mListener = listener;
	}
	
	@Override
	public Fragment getFragment() {
		return null;
	}
	
	@Override
	public Fragment getFragment(int position) {
		// Only one fragment is ever built: the first position becomes its tag, and later positions
		// are ignored.
		if(mFragment != null) return mFragment;
		mFragment = new GeneralSplashFragment();
		// A positive resource id selects the resource overload of setData; otherwise the URL
		// overload is used.
		if(mImageResId > 0){
			mFragment.setData(""+position, mImageResId, mTitle, mDescription, mListener);
		}else{
			mFragment.setData(""+position, mImageUrl, mTitle, mDescription, mListener);
		}
		return mFragment;
	}
	

	
}
