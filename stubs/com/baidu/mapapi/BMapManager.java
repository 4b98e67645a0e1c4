// Stand-in for the Baidu map SDK (not served by Maven Central): the map engine manager. The map
// is not rebuilt, so init only keeps the key and listener and succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private String mKey;
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		mKey = strKey;
		mListener = listener;
		return true;
	}
}
