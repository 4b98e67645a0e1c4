// Stand-in for the Baidu map SDK (not served by Maven Central): the listener BMapManager.init
// takes for network and key-check events. The stand-in checks no key and uses no network, so
// it never calls it.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
