// Stand-in for the Baidu map search SDK (not served by Maven Central): the answer of a geocode;
// type 1 marks a reverse geocode, strAddr is the address found.
package com.baidu.mapapi.search;

public class MKAddrInfo {
	public int type;
	public String strAddr;
}
