/* Stand-in for the Baidu Location SDK's LocationClient (the real SDK can't be had here): on request it reports the location a test set. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static BDLocation currentLocation;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	/** Sets where the device is: what requestLocation reports from now on (null = no fix). */
	public static synchronized void setLocation(BDLocation location) {
		currentLocation = location;
	}

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		// Unlike the SDK, starting reports nothing by itself and the option's scan span is never
		// used, so locations come only from requestLocation.
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacksAndMessages(null);
	}

	/** Reports the location set by setLocation to the listeners on the main thread; 0 if asked, 1 if not started, 6 if no fix. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final BDLocation location;
		synchronized (LocationClient.class) {
			location = currentLocation;
		}
		if (location == null) {
			return 6;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
