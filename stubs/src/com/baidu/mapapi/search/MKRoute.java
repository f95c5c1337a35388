/* Stand-in for the Baidu Map SDK's MKRoute (the real SDK can't be had here): the points of one route, start to end. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	private final GeoPoint[] points;

	public MKRoute(GeoPoint... points) {
		this.points = points;
	}

	public GeoPoint[] getPoints() {
		return points;
	}
}
