// Stand-in for the Baidu map SDK (not served by Maven Central): a layer that shows one route.
// It keeps the route it is given; nothing is drawn.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

public class RouteOverlay extends Overlay {
	private Activity mActivity;
	private MapView mMapView;
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {
		mActivity = activity;
		mMapView = mapView;
	}

	public void setData(MKRoute route) {
		mRoute = route;
	}
}
