package com.nordenia.wlbmiddleware.util;

import android.content.Context;

/**
 * Keeps the "first in" flag ("true" once the demo server's data has been used) in its own
 * preference file.
 */
public class FirstInUtil {

	private SharePreferenceUtil util;

	public FirstInUtil(Context context, String file) {
		util = new SharePreferenceUtil(context, file);
	}

	public String getFirstIn() {
		return util.get("firstin");
	}

	public void setFirstIn(String value) {
		util.save("firstin", value);
	}
}
