// Stand-in for the Baidu map search SDK (not served by Maven Central): the search service is not
// rebuilt. A reverse geocode answers the address of the location setting (system property
// baidu.location.address, the same one LocationClient uses) through the listener's
// onGetAddrResult, on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final String DEFAULT_ADDRESS = "上海市黄浦区人民大道200号";

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	public boolean init(BMapManager bMapManager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/** Returns 0 when the search is sent, -1 when there is no point or no listener. */
	public int reverseGeocode(GeoPoint point) {
		if (point == null || mListener == null)
			return -1;
		final MKSearchListener listener = mListener;
		mHandler.post(new Runnable() {
			public void run() {
				MKAddrInfo info = new MKAddrInfo();
				// 1: the answer of a reverse geocode.
				info.type = 1;
				info.strAddr = System.getProperty("baidu.location.address", DEFAULT_ADDRESS);
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
