package com.nordenia.wlbcommon.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nordenia.wlbcommon.adapter.SubmenuAdapter;
import com.nordenia.wlbmiddleware.model.SubmenuModel;

import java.util.List;

public class DialogUtil {

	/**
	 * A list dialog with one row per menu entry (icon and label). The listener gets the index of
	 * the tapped row in list; the dialog then closes.
	 */
	public static void showItemDialog(Context context, List<SubmenuModel> list, String title,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title)
				.setAdapter(new SubmenuAdapter(context, list), listener)
				.show();
	}
}
