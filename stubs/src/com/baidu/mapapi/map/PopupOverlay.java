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
	/** The popup on screen, as a user would see and tap it (null when none is). */
	private static PopupOverlay shown;

	public static PopupOverlay shown() {
		return shown;
	}

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		this.bitmaps = bitmaps;
		this.point = point;
		this.yOffset = yOffset;
		shown = this;
		mapView.invalidate();
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		showPopup(new Bitmap[] { bitmap }, point, yOffset);
	}

	/** What the SDK does when the user taps the popup's bitmap at this index while it is shown. */
	public void performClick(int index) {
		if (bitmaps != null && listener != null) {
			listener.onClickedPopup(index);
		}
	}

	public void hidePop() {
		bitmaps = null;
		point = null;
		if (shown == this) {
			shown = null;
		}
		mapView.invalidate();
	}
}
