// Stand-in for the Baidu map SDK (not served by Maven Central): the listener of a PopupOverlay,
// given the index of the tapped bitmap.
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
