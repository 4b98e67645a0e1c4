package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.widget.CheckBox;

/**
 * The check box TableAdapter puts into a table row. TableAdapter finds it by its exact class.
 */
public class ListViewCheckBox extends CheckBox
{
	public ListViewCheckBox(Context context)
	{
		super(context);
	}
}
