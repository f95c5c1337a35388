/* Stand-in for the Baidu Map SDK's MKRoutePlan (the real SDK can't be had here): one driving or walking plan. */
package com.baidu.mapapi.search;

public class MKRoutePlan {
	private final MKRoute[] routes;

	public MKRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
