package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the "ever installed" flag (the demo server row existed before) in its own preference file.
 */
public class EverInstallUtil {

	private SharedPreferences sp;

	public EverInstallUtil(Context context, String file) {
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public boolean getEverInstall() {
		return sp.getBoolean("everinstall", false);
	}

	public void setEverInstall(boolean value) {
		sp.edit().putBoolean("everinstall", value).commit();
	}
}
