// Stand-in for the Baidu map search SDK (not served by Maven Central): a result type of
// MKSearchListener. The stand-in runs no such search, so it never creates one.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
