// Stand-in for the Baidu map SDK (not served by Maven Central): the map engine manager. The map
// is not rebuilt, so init checks no key and succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		return true;
	}
}
