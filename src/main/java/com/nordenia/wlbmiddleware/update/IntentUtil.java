/*
 * Static helpers that read this app's package info and the network state, with fallbacks when the
 * package info is missing.
 */
package com.nordenia.wlbmiddleware.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * The network state and the installed version of this app, for the update check.
 */
public class IntentUtil {

	public static boolean isConnect(Context context) {
		return ActivitySupportParent.isNetworkAvailable(context);
	}

	public static int getCurrentVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getCurrentVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Null when the package manager cannot find this app's own package; callers then return 0 or
	 * an empty name.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
