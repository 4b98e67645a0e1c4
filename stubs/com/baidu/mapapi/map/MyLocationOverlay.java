// Stand-in for the Baidu map SDK (not served by Maven Central): the layer that shows the device's
// position. Nothing is drawn, so its settings are not kept; dispatchTap is the hook a subclass
// overrides for a tap on the position marker.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class MyLocationOverlay extends Overlay {
	public enum LocationMode {
		NORMAL, FOLLOWING, COMPASS
	}

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
	}

	public void enableCompass() {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setMarker(Drawable marker) {
	}

	protected boolean dispatchTap() {
		return false;
	}
}
