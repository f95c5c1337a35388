/* Stand-in for the Baidu Map SDK's BMapManager (the real SDK can't be had here): only what this app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	/** The stand-in needs no key check: it is ready at once. */
	public boolean init(String key, MKGeneralListener listener) {
		// The listener is never called, while the SDK reports key and network errors to it.
		return true;
	}
}
