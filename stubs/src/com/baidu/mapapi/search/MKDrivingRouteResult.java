/* Stand-in for the Baidu Map SDK's MKDrivingRouteResult (the real SDK can't be had here): the driving plans from a start, as given. */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
	private final MKPlanNode start;
	private final MKRoutePlan[] plans;

	public MKDrivingRouteResult(MKPlanNode start, MKRoutePlan... plans) {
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
