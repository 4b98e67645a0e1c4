package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the "first in" flag ("true" once the demo server's data has been used) in its own
 * preference file.
 */
public class FirstInUtil {

	private SharedPreferences sp;

	public FirstInUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public String getFirstIn() {
		return sp.getString("firstin", "");
	}

	public void setFirstIn(String value) {
		sp.edit().putString("firstin", value).commit();
	}
}
