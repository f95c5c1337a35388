/* Stand-in for the Baidu Map SDK's MKTransitRouteResult (the real SDK can't be had here): the transit plans from a start, as given. */
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
	private final MKPlanNode start;
	private final MKTransitRoutePlan[] plans;

	public MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan... plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return plans[index];
	}
}
