// Stand-in for the Baidu map SDK (not served by Maven Central): a popup bubble above a map point.
// Nothing is drawn, so showing and hiding it change nothing.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
	}

	public void hidePop() {
	}
}
