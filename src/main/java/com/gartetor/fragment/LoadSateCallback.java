package com.gartetor.fragment;

import android.support.v4.app.FragmentManager;

/**
 * How a screen tells its load-state view (LoadStateFragment) where its loading stands:
 * loading, failed (with the message to show, which the user taps to retry) or done.
 */
public interface LoadSateCallback {

	/** Shows the loading state; message may be null for the default text. */
	void loading(String message, int imageResId);

	/** Shows the failure; message may be null for the default text. */
	void loadFailed(String message, int imageResId);

	/** Loading is done: the load-state view takes itself away through fragmentManager. */
	void loadSuccess(FragmentManager fragmentManager);
}
