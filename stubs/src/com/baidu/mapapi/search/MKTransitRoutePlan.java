/* Stand-in for the Baidu Map SDK's MKTransitRoutePlan (the real SDK can't be had here): one transit plan, as its legs. */
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
	private final MKRoute[] routes;

	public MKTransitRoutePlan(MKRoute... routes) {
		this.routes = routes;
	}

	public int getNumRoute() {
		return routes.length;
	}

	public MKRoute getRoute(int index) {
		return routes[index];
	}
}
