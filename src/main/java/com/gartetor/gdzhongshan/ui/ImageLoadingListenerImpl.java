/*
 * Gives Universal Image Loader's listener a base whose started, failed, complete and cancelled
 * callbacks all have empty bodies, so an anonymous subclass overrides one event without stubbing
 * the other three.
 */
package com.gartetor.gdzhongshan.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * An ImageLoadingListener that does nothing: callers override only the events they need.
 */
public class ImageLoadingListenerImpl implements ImageLoadingListener {

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	/**
	 * failReason is dropped here; a subclass must override this to react to a failed load.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	/**
	 * loadedImage is neither kept nor shown by this class.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
