// Stand-in for the Baidu map SDK (not served by Maven Central): the position a MyLocationOverlay
// shows (degrees, accuracy in metres, heading).
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
