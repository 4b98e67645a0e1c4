// Stand-in for the Baidu map SDK (not served by Maven Central): the common type of the layers a
// MapView keeps in getOverlays(). Nothing is drawn.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
