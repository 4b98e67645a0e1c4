// Stand-in for the Baidu location SDK (not served by Maven Central): the device is not rebuilt.
// The position comes from the system properties baidu.location.latitude, baidu.location.longitude
// and baidu.location.address (bd09ll degrees and an address text), read at each fix. Fixes are
// delivered to the registered listeners on the main thread: one after start(), one more per scan
// span while started (span >= 1000 ms), and one after each requestLocation().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String DEFAULT_LATITUDE = "31.2304";
	private static final String DEFAULT_LONGITUDE = "121.4737";
	private static final String DEFAULT_ADDRESS = "上海市黄浦区人民大道200号";

	private LocationClientOption mOption = new LocationClientOption();
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;

	private Runnable mScan = new Runnable() {
		public void run() {
			if (!mStarted)
				return;
			deliver();
			// A listener may have stopped the client.
			if (mStarted && mOption.mScanSpan >= 1000)
				mHandler.postDelayed(mScan, mOption.mScanSpan);
		}
	};

	private Runnable mRequest = new Runnable() {
		public void run() {
			if (mStarted)
				deliver();
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null)
			mOption = option;
	}

	public void start() {
		if (mStarted)
			return;
		mStarted = true;
		mHandler.post(mScan);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mScan);
		mHandler.removeCallbacks(mRequest);
	}

	/** Asks for one more fix; returns 0, or 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted)
			return 1;
		mHandler.post(mRequest);
		return 0;
	}

	private void deliver() {
		double latitude = Double.parseDouble(System.getProperty("baidu.location.latitude", DEFAULT_LATITUDE));
		double longitude = Double.parseDouble(System.getProperty("baidu.location.longitude", DEFAULT_LONGITUDE));
		String addr = null;
		if ("all".equals(mOption.mAddrType))
			addr = System.getProperty("baidu.location.address", DEFAULT_ADDRESS);
		// The setting gives a point only: no accuracy radius and no heading.
		BDLocation location = new BDLocation(latitude, longitude, 0f, 0f, addr);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners))
			listener.onReceiveLocation(location);
	}
}
