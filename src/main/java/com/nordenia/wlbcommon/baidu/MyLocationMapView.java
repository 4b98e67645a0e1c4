package com.nordenia.wlbcommon.baidu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * The map of the sign-in screen: a touch on the map closes the popup shown over it.
 */
public class MyLocationMapView extends MapView {
	/** The popup of the sign-in screen, shared by every instance. */
	public static PopupOverlay pop = null;

	public MyLocationMapView(Context context) {
		super(context);
	}

	public MyLocationMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!super.onTouchEvent(event) && pop != null && event.getAction() == MotionEvent.ACTION_UP)
			pop.hidePop();
		return true;
	}
}
