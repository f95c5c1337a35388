/*
 * Builds one page of a timed splash slideshow: the constructor stores the page data, inflates the
 * layout and fills the image, title and description. The image comes from a drawable resource id
 * when it is positive, otherwise from a URL: first from a JPEG cached on external storage, else
 * loaded through ImageLoader and then written to that cache. A Roller posted on the Handler
 * advances the pause button's progress by 1 every 50 ms and calls showNext at 100. The pause
 * button toggles startTimer and stopTimer, and the next arrow asks the listener for pageDown.
 */
package com.gartetor.gdzhongshan.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetor.gdzhongshan.R;
import com.gartetor.gdzhongshan.util.Utils;
import com.gartetor.gdzhongshan.widget.ProgressBarExt;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;

public class SplashView {
		
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	
	private View mContainer;
	private ProgressBar mPbLoading;
	private ImageView mIvSplash;
    private TextView mTvTitle;
    private TextView mTvDescription;
    private ProgressBarExt mBtnPause;
    private ImageView mIvNext;
    
    private Handler mHandler;
    private Roller mRoller;
    /**
     * True while the timer is paused; Roller checks it on every tick, so a run that is already
     * queued does nothing once this is set.
     */
    private boolean mPause;
    private Context mContext;
    private GeneralSplashListener mListener;
    
    private int mTotalPage;
    private int mPage;
    /**
     * A positive value wins over mImageUrl in setSplashImage; zero or below means the URL is used
     * instead.
     */
    private int mImageResId;
    private String mTitle;
    private String mDescription;
    private String mImageUrl;
    
    /**
     * Set to true when a network load fails or returns no bitmap, so that checkLoadingStatus knows
     * to try setSplashImage again.
     */
    private boolean mLoadingStatus;
    
	public SplashView(Context context, int imageResId, String title, String description, GeneralSplashListener listener, int totalPage, int page) {
		mContext = context;
		setData(imageResId, title, description, listener, totalPage, page);
		init();
	}
	
	public SplashView(Context context, String imageUrl, String title, String description, GeneralSplashListener listener, int totalPage, int page) {
		mContext = context;
		setData(imageUrl, title, description, listener, totalPage, page);
		init();
	}
	
    /**
     * Only stores the values; the views are filled from them in init, so calling this after
     * construction does not change what is on screen by itself.
     */
    public void setData(int imageResId, String title, String description, GeneralSplashListener listener, int totalPage, int page) {
    	mTotalPage = totalPage;
    	mPage = page;
    	mImageResId = imageResId;
    	mTitle = title;
    	mDescription = description;
    	mListener = listener;		
    }
    
    public void setData(String imageUrl, String title, String description, GeneralSplashListener listener, int totalPage, int page) {
    	mTotalPage = totalPage;
    	mPage = page;
    	mImageUrl = imageUrl;
    	mTitle = title;
    	mDescription = description;
    	mListener = listener;    	
    }
	
	private void init() {
		// Inflated with no parent; the caller gets the view from getView and attaches it.
		mContainer = LayoutInflater.from(mContext).inflate(R.layout.view_splash, null);
        mHandler = new Handler();
        findViews();
	}
	
	private void findViews() {
		mPbLoading = (ProgressBar) mContainer.findViewById(R.id.pbLoading);
		mIvSplash = (ImageView) mContainer.findViewById(R.id.ivSplash);
		setSplashImage();
		
		mTvTitle = (TextView) mContainer.findViewById(R.id.tvTitle);
		mTvTitle.setText(mTitle);
		mTvDescription = (TextView) mContainer.findViewById(R.id.tvDescription);
		mTvDescription.setText(mDescription);
		
	    mBtnPause = (ProgressBarExt) mContainer.findViewById(R.id.btnPause);
	    mBtnPause.setProgress(0.0f);
	    // The same button is used to pause and resume, chosen by the current mPause state.
	    mBtnPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPause) {
					startTimer();
				} else {
					stopTimer();
				}
			}
		});
	    
	    mIvNext = (ImageView) mContainer.findViewById(R.id.ivNext);
	    mIvNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
                    mListener.pageDown();
                }
			}
		});
	}
	
	/**
	 * Stops the timer before handing out the view, so the caller must call startTimer for the page
	 * to advance on its own.
	 */
	public View getView() {
		stopTimer();
		return mContainer;
	}
	
	/**
	 * Shows the progress as full (100) without starting showNext, because the timer is stopped
	 * first.
	 */
	public void clearProgress() {
		finishTimer();
		mBtnPause.setProgress(100.0f);
	}

    private class Roller implements Runnable {

        public void run() {
            if (mPause) {
                return;
            } else {
                // Each tick adds 1, so starting from 0 it takes 100 ticks of 50 ms, about 5
                // seconds, to reach 100 and move to the next page.
                float progress = mBtnPause.getProgress() + 1;
                mBtnPause.setProgress(progress);
                if (mBtnPause.getProgress() == 100f) {
                    showNext();
                } else {
                    mHandler.postDelayed(mRoller, 50L);
                }
            }
        }

    };

    public void startTimer() {
        mPause = false;
        mBtnPause.setPause(mPause);
        // A single Roller instance is reused so that removeCallbacks in stopTimer and finishTimer
        // can remove the runnable that is queued.
        if (mRoller == null) {
            mRoller = new Roller();
        }
        mHandler.post(mRoller);
    }

    public void stopTimer() {
        mPause = true;
        mBtnPause.setPause(mPause);
        mHandler.removeCallbacks(mRoller);
    }
    
    /**
     * Stops the timer like stopTimer, but leaves the button drawn in its not-paused state.
     */
    public void finishTimer() {
        mPause = true;
        mBtnPause.setPause(false);
        mHandler.removeCallbacks(mRoller);
    }
    
    public void checkLoadingStatus() {
    	if (mLoadingStatus) {
    		setSplashImage();
    		mLoadingStatus = false;
    	}
    }
    
    private void setSplashImage() {
    	if (mImageResId > 0) {
        	mIvSplash.setImageResource(mImageResId);
        } else if (mImageUrl != null && !mImageUrl.trim().equals("")) {
        	
        	boolean isLoaded = false;
        	if (Utils.supportExternalStorage()) {        		
            	String imageDir = Utils.getAppHomeImagePath(mContext);
            	// The cache file name is the absolute hash of the URL plus ".jpg". The same naming
            	// is used when saving in onLoadingComplete, where path is the URI given to
            	// loadImage, so a later call finds the file here. Math.abs of Integer.MIN_VALUE
            	// stays negative, so that one hash gives a name starting with a minus sign.
            	File imageFile = new File(imageDir, Math.abs(mImageUrl.hashCode()) + ".jpg");
            	if (imageFile.exists()) {
            		isLoaded = true;
            		mLoadingStatus = false;
            		mImageLoader.displayImage(Uri.fromFile(imageFile).toString(), mIvSplash);
            	}
        	} 
        	
        	// Runs when there is no external storage or no cached file, and fetches the URL
        	// through ImageLoader.
        	if (!isLoaded) {
        		mImageLoader.loadImage(mImageUrl, new ImageLoadingListenerImpl() {
        			
        			@Override
        			public void onLoadingStarted(String imageUri, View view) {
        				mPbLoading.setVisibility(View.VISIBLE);
        			}
        			
        			@Override
        			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        				// Marks the load for a retry through checkLoadingStatus.
        				mLoadingStatus = true;
        				mPbLoading.setVisibility(View.GONE);
        				Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
        			}
        			
        			@Override
        			public void onLoadingComplete(String path, View view, Bitmap bitmap) {
        				if (bitmap == null) {
        					mLoadingStatus = true;
        					mPbLoading.setVisibility(View.GONE);
        					Toast.makeText(mContext, "加载失败", Toast.LENGTH_SHORT).show();
        				} else {                                
        					mLoadingStatus = false;
        					mPbLoading.setVisibility(View.GONE);                                
        					mIvSplash.setImageBitmap(bitmap);
        					
        					// Creates the cache directory if needed and saves the bitmap, so the
        					// next page view reads the local file and skips the network.
        					if (Utils.supportExternalStorage()) {
        						String imageDir = Utils.getAppHomeImagePath(mContext);
        						File imageDirFile = new File(imageDir);
        						if (!imageDirFile.exists()) {
        							imageDirFile.mkdirs();
        						}                                	
        						Utils.saveJPEGToSD(mContext, bitmap, new File(imageDirFile, Math.abs(path.hashCode()) + ".jpg"));
        					} 
        				}
        			}

        			@Override
        			public void onLoadingCancelled(String imageUri, View view) {
        				mPbLoading.setVisibility(View.GONE);
        			}
        		});
        	}
        }
    }
	
	public void setSplashProgress(float progress) {
	    mBtnPause.setProgress(0.0f);
	}
	
	/**
	 * Unlike the next-arrow click, this call does not check for null, so a listener must be set
	 * before the timer reaches 100.
	 */
	public void showNext() {
		stopTimer();
		mListener.showNext(mTotalPage, mPage);
	}
	
	public interface GeneralSplashListener {
        public void pageDown();
        public void showNext(int totalPage, int page);
    }
	
	public void setmListener(GeneralSplashListener mListener) {
		this.mListener = mListener;
	}

}
