// Stand-in for the Baidu map SDK (not served by Maven Central): one marker of an ItemizedOverlay
// (point and title; nothing is drawn, so the snippet and marker drawable are not kept).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private GeoPoint mPoint;
	private String mTitle;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
	}

	public void setMarker(Drawable marker) {
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setGeoPoint(GeoPoint point) {
		mPoint = point;
	}

	public String getTitle() {
		return mTitle;
	}
}
