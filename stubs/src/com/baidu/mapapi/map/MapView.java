/* Stand-in for the Baidu Map SDK's MapView (the real SDK can't be had here): a plain view that holds its overlays, center and zoom as set. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores center, zoom and overlays as MapController and callers set them, and keeps zoom and
 * center in a Bundle; unlike the SDK's MapView, it draws no map.
 */
public class MapView extends View {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	GeoPoint center;
	int zoom = 12;
	boolean builtInZoomControls;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		overlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("baidu_map_zoom", zoom);
		if (center != null) {
			outState.putIntArray("baidu_map_center",
					new int[] { center.getLatitudeE6(), center.getLongitudeE6() });
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		zoom = savedInstanceState.getInt("baidu_map_zoom", zoom);
		int[] c = savedInstanceState.getIntArray("baidu_map_center");
		if (c != null) {
			center = new GeoPoint(c[0], c[1]);
		}
		invalidate();
	}
}
