/* Stand-in for the Baidu Map SDK's RouteOverlay (the real SDK can't be had here): holds a route and measures its extent. */
package com.baidu.mapapi.map;

import android.content.Context;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a route's points only to give its latitude and longitude extent in degrees times 1E6;
 * unlike the SDK's overlay, it draws no route.
 */
public class RouteOverlay extends Overlay {
	private final MapView mapView;
	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public RouteOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		points.clear();
		addPoints(points, route);
	}

	public int getLatSpanE6() {
		return latSpanE6(points);
	}

	public int getLonSpanE6() {
		return lonSpanE6(points);
	}

	static void addPoints(List<GeoPoint> to, MKRoute route) {
		if (route != null) {
			for (GeoPoint p : route.getPoints()) {
				to.add(p);
			}
		}
	}

	static int latSpanE6(List<GeoPoint> points) {
		if (points.isEmpty()) {
			return 0;
		}
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			min = Math.min(min, p.getLatitudeE6());
			max = Math.max(max, p.getLatitudeE6());
		}
		return max - min;
	}

	static int lonSpanE6(List<GeoPoint> points) {
		if (points.isEmpty()) {
			return 0;
		}
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			min = Math.min(min, p.getLongitudeE6());
			max = Math.max(max, p.getLongitudeE6());
		}
		return max - min;
	}
}
