// Stand-in for the Baidu map SDK (not served by Maven Central): a layer of markers, kept in the
// order they were added. The map is not rendered, so no tap reaches onTap by itself; the two
// onTap methods are the hooks a subclass overrides.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(Item item) {
		mItems.add(item);
	}

	public void addItem(List<Item> items) {
		mItems.addAll(items);
	}

	public ArrayList<Item> getAllItem() {
		return new ArrayList<Item>(mItems);
	}

	public boolean removeAll() {
		mItems.clear();
		return true;
	}

	/** The item is changed in place; returns whether this overlay holds it. */
	public boolean updateItem(Item item) {
		return mItems.contains(item);
	}

	public Item getItem(int index) {
		return mItems.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
