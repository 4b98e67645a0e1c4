// Stand-in for the Baidu map SDK (not served by Maven Central): one marker of an ItemizedOverlay
// (point, title, snippet, marker drawable).
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private GeoPoint mPoint;
	private String mTitle;
	private String mSnippet;
	private Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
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
