/* Stand-in for the Baidu Map SDK's MapController (the real SDK can't be had here): sets its MapView's center and zoom. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;
	private final MapView mapView;
	private boolean clickEnabled;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}

	public void setZoom(int zoom) {
		mapView.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mapView.invalidate();
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		// Moves at once, while the SDK animates the move.
		setCenter(point);
	}

	/** Picks the largest zoom at which the spans (degrees * 1E6) fit the view, 256 px tiles covering 360 degrees at zoom 0. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int px = Math.min(mapView.getWidth(), mapView.getHeight());
		if (px <= 0) {
			px = 256;
		}
		double span = Math.max(latSpanE6, lonSpanE6) / 1E6;
		int zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && span > 360.0 * px / (256.0 * (1 << zoom))) {
			zoom--;
		}
		setZoom(zoom);
	}
}
