/*
 * Binds a list of SubmenuModel entries to submenu_item views, setting each view's image from the
 * entry's image resource and its text from its name. The list is kept by reference, so changes
 * made to it by the caller appear after notifyDataSetChanged.
 */
package com.nordenia.wlbcommon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.model.SubmenuModel;

import java.util.List;

/**
 * One cell (or row) per menu entry: its icon and its label.
 */
public class SubmenuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<SubmenuModel> list;

	public SubmenuAdapter(Context context, List<SubmenuModel> list) {
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SubmenuModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names the same entry only while the list's
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled view is offered; a recycled view is fully rebound below,
		// since image and text are both set for every position.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.submenu_item, parent, false);
		SubmenuModel model = list.get(position);
		((ImageView) convertView.findViewById(R.id.submenu_image)).setImageResource(model.image);
		((TextView) convertView.findViewById(R.id.submenu_text)).setText(model.name);
		return convertView;
	}
}
