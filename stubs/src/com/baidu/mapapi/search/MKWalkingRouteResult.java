/* Stand-in for the Baidu Map SDK's MKWalkingRouteResult (the real SDK can't be had here): the walking plans from a start, as given. */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan[] plans;

	public MKWalkingRouteResult(MKPlanNode start, MKRoutePlan... plans) {
		this.start = start;
		this.plans = plans;
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		return plans[index];
	}
}
