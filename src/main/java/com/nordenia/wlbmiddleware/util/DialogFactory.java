package com.nordenia.wlbmiddleware.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Message and confirm dialogs.
 */
public class DialogFactory {

	public static void ToastDialog(Context context, int titleRes, int msgRes) {
		new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void confirm(Context context, String message, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk)
				.setNegativeButton(android.R.string.cancel, null).show();
	}
}
