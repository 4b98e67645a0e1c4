package com.nordenia.wlbcommon.storemanagement;

import android.content.Context;
import android.content.Intent;

/**
 * The way into the sign-in route map.
 */
public class OverlayFunc {

	/** Shows the sign-ins of one employee between two "yyyy-MM-dd HH:mm" times and their route. */
	public static void ShowOverlayByOperater(Context ctx, String loginid, String startDate, String endDate) {
		Intent intent = new Intent(ctx, Overlay.class);
		intent.putExtra("loginid", loginid);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		ctx.startActivity(intent);
	}
}
