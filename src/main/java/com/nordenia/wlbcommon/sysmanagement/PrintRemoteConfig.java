/*
 * Binds one check box to the useprompteprint config: it is loaded with getConfigByBoolean and
 * saved as true or false text whenever it is toggled.
 */
package com.nordenia.wlbcommon.sysmanagement;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * Remote print: whether the sales bills offer printing on the server's printer (t_sys_config
 * useprompteprint, read by SaleBill and SaleOrderBill).
 */
public class PrintRemoteConfig extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printremoteconfig);
		getActionBar().setTitle(R.string.printremote);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		CheckBox ck = (CheckBox) findViewById(R.id.ck_enableprintremote);
		// Set before the listener is attached, so showing the stored value does not write it
		// again.
		ck.setChecked(getConfigByBoolean("useprompteprint"));
		ck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
				// Writes on every toggle; there is no separate save step.
				setConfig("useprompteprint", String.valueOf(isChecked));
			}
		});
	}
}
