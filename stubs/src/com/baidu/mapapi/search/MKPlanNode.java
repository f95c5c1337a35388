/* Stand-in for the Baidu Map SDK's MKPlanNode (the real SDK can't be had here): a route's start or end. */
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
}
