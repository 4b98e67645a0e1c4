// Stand-in for the Baidu location SDK (not served by Maven Central): one position fix as the
// LocationClient delivers it (bd09ll degrees).
package com.baidu.location;

public class BDLocation {
	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private float mDirection;
	private String mAddrStr;

	BDLocation(double latitude, double longitude, float radius, float direction, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mDirection = direction;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public float getRadius() {
		return mRadius;
	}

	public float getDerect() {
		return mDirection;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
