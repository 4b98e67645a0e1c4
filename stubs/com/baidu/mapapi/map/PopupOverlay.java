// Stand-in for the Baidu map SDK (not served by Maven Central): a popup bubble above a map point.
// It keeps the bitmaps and point shown until hidePop(); nothing is drawn.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {
	private MapView mMapView;
	private PopupClickListener mListener;
	private Bitmap[] mBitmaps;
	private GeoPoint mPoint;
	private int mYOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		mMapView = mapView;
		mListener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		showPopup(new Bitmap[] { bitmap }, point, yOffset);
	}

	public void showPopup(Bitmap[] bitmaps, GeoPoint point, int yOffset) {
		mBitmaps = bitmaps;
		mPoint = point;
		mYOffset = yOffset;
	}

	public void hidePop() {
		mBitmaps = null;
		mPoint = null;
	}
}
