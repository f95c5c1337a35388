/* Stand-in for the Baidu Map SDK's PopupOverlay (the real SDK can't be had here): holds the popup shown over a map point. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private Bitmap[] bitmaps;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		mapView.invalidate();
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		showPopup(new Bitmap[] { bitmap }, point, yOffset);
	}

	public void hidePop() {
		bitmaps = null;
		point = null;
		mapView.invalidate();
	}
}
