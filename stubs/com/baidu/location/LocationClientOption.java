// Stand-in for the Baidu location SDK (not served by Maven Central): the options a
// LocationClient is started with. Fixes are always bd09ll and come from the location setting,
// so the coordinate type and the GPS switch are not kept.
package com.baidu.location;

public class LocationClientOption {
	String mAddrType = "";
	int mScanSpan;

	public void setCoorType(String coorType) {
	}

	/** "all" makes each fix carry the full address (BDLocation.getAddrStr). */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
	}

	/** Interval between fixes in ms; below 1000 the client gives a single fix per start. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
