package com.nordenia.wlbcommon.bills;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * Field setup of one bill type (extra "vchtype"): which header fields the bill screen shows
 * (t_base_vchconfig, read by AllBillParent.setVisible), the titles of the custom fields 17-19, and
 * which line fields the line editor shows (t_base_vchconfigdetail, read by PtypeDetailInfo).
 * Save writes both tables and closes the screen.
 */
public class BillConfig extends ActivitySupportParent {

	private int vchtype;
	private LinearLayout llHeader;
	private LinearLayout llDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_config);
		vchtype = getIntent().getIntExtra("vchtype", 0);
		getActionBar().setTitle(getVchName(vchtype));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		llHeader = (LinearLayout) findViewById(R.id.billconfig_list);
		llDetail = (LinearLayout) findViewById(R.id.billconfig_detaillist);
		loadRows(llHeader, R.layout.billconfig_header, "t_base_vchconfig");
		loadRows(llDetail, R.layout.billconfig_body, "t_base_vchconfigdetail");
	}

	/** One row per field of this bill type, tagged with its datatype. */
	private void loadRows(final LinearLayout ll, final int layout, String table) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		db.queryForList(new SQLiteTemplate.RowMapper<Cursor>() {
			public Cursor mapRow(Cursor cursor, int rowNum) {
				int datatype = cursor.getInt(cursor.getColumnIndex("datatype"));
				String titlename = cursor.getString(cursor.getColumnIndex("titlename"));
				View row = inflater.inflate(layout, ll, false);
				boolean custom = isCustom(ll, datatype);
				row.setTag(datatype);
				((TextView) row.findViewById(R.id.billconfig_fieldname)).setText(custom
						? getString(R.string.BillConfig_sub_custom, datatype - 16) : titlename);
				EditText title = (EditText) row.findViewById(R.id.billconfig_titlename);
				if (title != null) {
					title.setText(titlename);
					title.setEnabled(custom);
				}
				((CheckBox) row.findViewById(R.id.billconfig_visible)).setChecked(
						cursor.getInt(cursor.getColumnIndex("visible")) == 1);
				ll.addView(row);
				return cursor;
			}
		}, "select datatype,titlename,visible from " + table + " where vchtype = ? order by datatype",
				new String[] { String.valueOf(vchtype) });
	}

	/** Only the titles of the header's custom fields appear on the bill screen. */
	private boolean isCustom(LinearLayout ll, int datatype) {
		return ll == llHeader && datatype >= 17 && datatype <= 19;
	}

	/** Writes back the rows loadRows made: each visible flag, and a custom field's non-empty title. */
	private void saveRows(LinearLayout ll, String table) {
		for (int i = 0; i < ll.getChildCount(); i++) {
			View row = ll.getChildAt(i);
			int datatype = (Integer) row.getTag();
			if (isCustom(ll, datatype)) {
				String title = ((EditText) row.findViewById(R.id.billconfig_titlename)).getText().toString().trim();
				if (!title.equals(""))
					db.execSQL("update " + table + " set titlename = ? where vchtype = ? and datatype = ?",
							new Object[] { title, vchtype, datatype });
			}
			int visible = ((CheckBox) row.findViewById(R.id.billconfig_visible)).isChecked() ? 1 : 0;
			db.execSQL("update " + table + " set visible = ? where vchtype = ? and datatype = ?",
					new Object[] { visible, vchtype, datatype });
		}
	}

	private void save() {
		saveRows(llHeader, "t_base_vchconfig");
		saveRows(llDetail, "t_base_vchconfigdetail");
		showToast(R.string.savesuccess);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_billconfig, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.actionbar_billconfig_save)
			save();
		return super.onOptionsItemSelected(item);
	}
}
