// Stand-in for the Baidu map SDK (not served by Maven Central): the map is a renderer and is not
// rebuilt. This is a plain FrameLayout (it draws only what any ViewGroup draws) that keeps the
// overlays, centre and zoom the code sets. Its lifecycle calls may come repeatedly and after
// destroy().
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final String KEY_CENTER_LAT = "com.baidu.mapapi.map.MapView.centerLatE6";
	private static final String KEY_CENTER_LON = "com.baidu.mapapi.map.MapView.centerLonE6";
	private static final String KEY_ZOOM = "com.baidu.mapapi.map.MapView.zoom";

	private MapController mController = new MapController();
	private List<Overlay> mOverlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** Makes overlay changes visible: asks for a redraw. */
	public void refresh() {
		invalidate();
	}

	public void onPause() {
		// Nothing is rendered, so there is nothing to pause.
	}

	public void onResume() {
	}

	public void destroy() {
		mOverlays.clear();
	}

	public void onSaveInstanceState(Bundle outState) {
		if (mController.mCenter != null) {
			outState.putInt(KEY_CENTER_LAT, mController.mCenter.getLatitudeE6());
			outState.putInt(KEY_CENTER_LON, mController.mCenter.getLongitudeE6());
		}
		outState.putFloat(KEY_ZOOM, mController.mZoom);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState == null)
			return;
		if (savedInstanceState.containsKey(KEY_CENTER_LAT))
			mController.setCenter(new GeoPoint(savedInstanceState.getInt(KEY_CENTER_LAT),
					savedInstanceState.getInt(KEY_CENTER_LON)));
		if (savedInstanceState.containsKey(KEY_ZOOM))
			mController.setZoom(savedInstanceState.getFloat(KEY_ZOOM));
	}
}
