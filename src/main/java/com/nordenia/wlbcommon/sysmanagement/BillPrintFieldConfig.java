/*
 * Builds one check box for each entry of two parallel arrays, sets it from the stored boolean
 * config and writes every change straight back with setConfig.
 */
package com.nordenia.wlbcommon.sysmanagement;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * Which product fields the bill lines show and the printed ticket carries: one check box per
 * t_sys_config key, written as "true"/"false" when it changes.
 */
public class BillPrintFieldConfig extends ActivitySupportParent {

	/**
	 * KEYS and IDS pair by index, so a new field needs an entry at the same position in both; the
	 * loop runs over KEYS.length.
	 */
	private static final String[] KEYS = { "printcode", "printname", "printbarcode", "printstandard",
			"printblockno", "printprodate", "printunit" };
	private static final int[] IDS = { R.id.printconfig_code, R.id.printconfig_name, R.id.printconfig_barcode,
			R.id.printconfig_standard, R.id.printconfig_blockno, R.id.printconfig_prodate, R.id.printconfig_unit };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bill_printconfig);
		getActionBar().setTitle(R.string.menu_detail_printset);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		for (int i = 0; i < KEYS.length; i++) {
			// Copied to a final local so that each listener keeps its own key.
			final String key = KEYS[i];
			CheckBox ck = (CheckBox) findViewById(IDS[i]);
			// Set before the listener is attached, so loading the stored value writes nothing
			// back.
			ck.setChecked(getConfigByBoolean(key));
			ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
					setConfig(key, String.valueOf(isChecked));
				}
			});
		}
	}
}
