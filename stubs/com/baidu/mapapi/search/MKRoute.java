// Stand-in for the Baidu map search SDK (not served by Maven Central): a route, here only one
// built by the code itself from its own points. Nothing draws it, so the points are not kept.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKRoute {
	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] steps) {
	}
}
