/*
 * Checks that the per-bill-type header setup saved in the BillConfig screen decides which header
 * rows a new bill shows. The test reaches BillConfig from the admin's settings screen, changes
 * rows found by their datatype tag, saves, and then reads view visibility on new bills. Afterwards
 * it writes the setup back in a finally block, so later tests start from the restored rows.
 */
package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.sysmanagement.UsersConfig;
import com.nordenia.wlbstockmanage.sysmanagement.UsersConfigTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillConfigTest {

	/**
	 * Matches each child's tag against the boxed int; a tag of another type never matches, and no
	 * match ends in an AssertionError.
	 */
	static View row(BillConfig config, int datatype) {
		LinearLayout rows = (LinearLayout) config.findViewById(R.id.billconfig_list);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (rows.getChildAt(i).getTag().equals(datatype))
				return rows.getChildAt(i);
		throw new AssertionError("no row " + datatype);
	}

	/**
	 * Gives View.VISIBLE, INVISIBLE or GONE.
	 */
	static int shown(AllBillParent bill, int id) {
		return bill.findViewById(id).getVisibility();
	}

	/** The sales bill's setup hides the customer, shows the employee and a titled custom field on new sales bills. */
	@Test
	public void headerFieldsFollowTheBillSetup() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		UsersConfig settings = UsersConfigTest.settings(main);
		settings.findViewById(com.nordenia.wlbstockmanage.R.id.usersconfig_billset).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // the sales bill
		BillConfig config = (BillConfig) start(shadowOf(settings).getNextStartedActivity());
		// The old title of datatype 17 is read before any change, so the finally block can restore
		// it.
		String title = db().getStringFromSQL("select titlename from t_base_vchconfig where vchtype = 11 and datatype = 17", null);
		// The test checks datatype 3 against the customer row, 8 against the employee row and 17
		// against the first custom field.
		try {
			((CheckBox) row(config, 3).findViewById(R.id.billconfig_visible)).setChecked(false);
			((CheckBox) row(config, 8).findViewById(R.id.billconfig_visible)).setChecked(true);
			((CheckBox) row(config, 17).findViewById(R.id.billconfig_visible)).setChecked(true);
			((EditText) row(config, 17).findViewById(R.id.billconfig_titlename)).setText("车牌号");
			shadowOf(config).clickMenuItem(R.id.actionbar_billconfig_save);
			// A successful save finishes the config screen.
			assertEquals(true, config.isFinishing());
			AllBillParent sale = newBill(openList(main, "5", 11));
			assertEquals(View.GONE, shown(sale, R.id.ll_customer));
			assertEquals(View.VISIBLE, shown(sale, R.id.ll_efullname));
			assertEquals(View.VISIBLE, shown(sale, R.id.ll_userdefined01));
			assertEquals("车牌号", text(sale, R.id.custom01titlenametxt));
			// A bill of type 45 still shows its customer row, so the change applies only to type
			// 11.
			assertEquals(View.VISIBLE, shown(newBill(openList(main, "6", 45)), R.id.ll_customer));
		} finally {
			// Runs even when an assertion fails: datatypes 3, 5 and 11 of type 11 become visible,
			// every other datatype of type 11 hidden, and datatype 17 gets its old title back.
			db().execSQL("update t_base_vchconfig set visible = case when datatype in (3, 5, 11) then 1 else 0 end,"
					+ " titlename = case datatype when 17 then ? else titlename end where vchtype = 11", new Object[] { title });
		}
	}
}
