/* Stand-in for the Baidu Map SDK's ItemizedOverlay (the real SDK can't be had here): a list of marked points on a MapView. */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay extends Overlay {
	private final Drawable defaultMarker;
	private final MapView mapView;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mapView = mapView;
	}

	public void addItem(OverlayItem item) {
		items.add(item);
	}

	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	public boolean removeAll() {
		items.clear();
		return true;
	}

	/** Called when the item at index is tapped. */
	public boolean onTap(int index) {
		// This stub never calls it, while the SDK does when a marker is tapped.
		return false;
	}

	/** Called when the map is tapped at a point. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
