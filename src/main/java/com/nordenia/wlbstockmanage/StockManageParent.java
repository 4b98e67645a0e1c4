/*
 * Base activity for this module; onCreate only delegates to ActivitySupportParent.
 */
package com.nordenia.wlbstockmanage;

import android.os.Bundle;

import com.nordenia.wlbmiddleware.ActivitySupportParent;

public class StockManageParent extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
