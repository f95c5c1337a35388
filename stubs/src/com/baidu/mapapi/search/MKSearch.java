/* Stand-in for the Baidu Map SDK's MKSearch (the real SDK can't be had here): reports to its listener the result a test set. */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	/** Error code reported when no result was set: nothing found. */
	public static final int ERROR_RESULT_NOT_FOUND = 100;

	private static MKDrivingRouteResult nextDrivingResult;
	private static int nextDrivingError = ERROR_RESULT_NOT_FOUND;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	/** Sets the result (and error code, 0 = success) that the next drivingSearch reports; used once. */
	public static synchronized void setNextDrivingResult(MKDrivingRouteResult result, int error) {
		nextDrivingResult = result;
		nextDrivingError = error;
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Reports the result set by setNextDrivingResult to the listener on the main thread, as the real search answers later. */
	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		final MKDrivingRouteResult result;
		final int error;
		synchronized (MKSearch.class) {
			result = nextDrivingResult;
			error = result == null && nextDrivingError == 0 ? ERROR_RESULT_NOT_FOUND : nextDrivingError;
			nextDrivingResult = null;
			nextDrivingError = ERROR_RESULT_NOT_FOUND;
		}
		if (listener == null) {
			return -1;
		}
		final MKSearchListener l = listener;
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onGetDrivingRouteResult(result, error);
			}
		});
		return 0;
	}
}
