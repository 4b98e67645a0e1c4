// Stand-in for the Baidu statistics SDK (not served by Maven Central): page statistics are
// reported to a remote service that is not rebuilt, so these calls do nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
