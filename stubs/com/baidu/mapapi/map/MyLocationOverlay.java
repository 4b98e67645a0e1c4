// Stand-in for the Baidu map SDK (not served by Maven Central): the layer that shows the device's
// position. It keeps the data, mode and marker it is given; dispatchTap is the hook a subclass
// overrides for a tap on the position marker.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	private MapView mMapView;
	private LocationData mData;
	private LocationMode mMode = LocationMode.NORMAL;
	private Drawable mMarker;
	private boolean mCompassEnabled;

	public MyLocationOverlay(MapView mapView) {
		mMapView = mapView;
	}

	public void setData(LocationData data) {
		mData = data;
	}

	public void enableCompass() {
		mCompassEnabled = true;
	}

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	/** null restores the default marker. */
	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
