// Stand-in for the Baidu map search SDK (not served by Maven Central): a route, here only one
// built by the code itself from its own points.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	private GeoPoint mStart;
	private GeoPoint mEnd;
	private GeoPoint[][] mSteps;

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] steps) {
		mStart = start;
		mEnd = end;
		mSteps = steps;
	}
}
