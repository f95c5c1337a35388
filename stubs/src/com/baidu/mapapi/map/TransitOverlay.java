/* Stand-in for the Baidu Map SDK's TransitOverlay (the real SDK can't be had here): holds a transit plan and measures its extent. */
package com.baidu.mapapi.map;

import android.content.Context;

import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class TransitOverlay extends Overlay {
	private final MapView mapView;
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public TransitOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKTransitRoutePlan plan) {
		points.clear();
		for (int i = 0; plan != null && i < plan.getNumRoute(); i++) {
			RouteOverlay.addPoints(points, plan.getRoute(i));
		}
	}

	public int getLatSpanE6() {
		return RouteOverlay.latSpanE6(points);
	}

	public int getLonSpanE6() {
		return RouteOverlay.lonSpanE6(points);
	}
}
