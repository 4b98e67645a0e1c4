// Stand-in for the Baidu location SDK (not served by Maven Central): the options a
// LocationClient is started with.
package com.baidu.location;

public class LocationClientOption {
	String mCoorType = "bd09ll";
	String mAddrType = "";
	boolean mOpenGps;
	int mScanSpan;

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** "all" makes each fix carry the full address (BDLocation.getAddrStr). */
	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	/** Interval between fixes in ms; below 1000 the client gives a single fix per start. */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
