package com.nordenia.wlbstockmanage;

import android.os.Bundle;

import com.nordenia.wlbcommon.ActivitySupport;

/**
 * Adds no behaviour of its own. onCreate only forwards to ActivitySupport.
 */
public class StockManageParent extends ActivitySupport {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
