/*
 * Extends SimpleAdapter's row binding: after the parent binds or recycles a row, the row's
 * btn_delete, when the layout has one, gets the row's position as its tag and the single shared
 * onDelete listener.
 */
package com.nordenia.wlbcommon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.nordenia.wlbcommon.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单据明细适配器：与SimpleAdapter相同，行中的删除按钮(btn_delete)以行号为tag，点击交给onDelete处理
 */
public class BillDetailAdapter extends SimpleAdapter {
	private View.OnClickListener onDelete;

	public BillDetailAdapter(Context context, ArrayList<HashMap<String, Object>> data,
			int resource, String[] from, int[] to, View.OnClickListener onDelete) {
		super(context, data, resource, from, to);
		this.onDelete = onDelete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View delete = view.findViewById(R.id.btn_delete);
		if (delete != null) {
			// The tag is set again on every bind because convertView may be a recycled row that
			// last showed another position, so a listener reading the clicked view's tag gets this
			// row's current position.
			delete.setTag(position);
			delete.setOnClickListener(onDelete);
		}
		return view;
	}
}
