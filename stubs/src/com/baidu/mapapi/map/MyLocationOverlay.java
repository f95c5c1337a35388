/* Stand-in for the Baidu Map SDK's MyLocationOverlay (the real SDK can't be had here): holds the location it is given. */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/** Called when the location mark is tapped. */
	protected boolean dispatchTap() {
		return false;
	}
}
