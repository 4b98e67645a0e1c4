// Stand-in for the Baidu map SDK (not served by Maven Central): keeps the centre and zoom of its
// MapView. The map is not rendered, so animateTo moves the centre at once.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	GeoPoint mCenter;
	float mZoom;

	MapController() {
	}

	public void setZoom(float zoom) {
		mZoom = zoom;
	}

	public void enableClick(boolean enabled) {
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** A null point leaves the centre where it is. */
	public void setCenter(GeoPoint point) {
		if (point != null)
			mCenter = point;
	}
}
