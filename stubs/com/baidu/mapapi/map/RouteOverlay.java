// Stand-in for the Baidu map SDK (not served by Maven Central): a layer that shows one route.
// Nothing is drawn, so the route is not kept.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
	}
}
