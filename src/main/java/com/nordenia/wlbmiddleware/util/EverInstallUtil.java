package com.nordenia.wlbmiddleware.util;

import android.content.Context;

/**
 * The older name of FirstInUtil, with a boolean flag: "ever installed" is the "first in" flag
 * being "true" (set once the demo server's data has been used).
 */
public class EverInstallUtil extends FirstInUtil {

	public EverInstallUtil(Context context, String file) {
		super(context, file);
	}

	public boolean getEverInstall() {
		return getFirstIn().equals("true");
	}

	public void setEverInstall(boolean value) {
		setFirstIn(value ? "true" : "");
	}
}
