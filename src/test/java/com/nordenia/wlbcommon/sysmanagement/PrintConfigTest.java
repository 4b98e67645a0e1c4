/*
 * Tests how print settings reach a printed sales bill. print builds a bill through the BillSteps
 * helpers with a customer, a warehouse and one product line, drains the pickers it started and
 * presses print. It returns the screen that print opened. Each test changes config rows in
 * t_sys_config or t_sys_serverconfig and restores them in a finally block, so later tests see the
 * defaults even when an assertion fails.
 */
package com.nordenia.wlbcommon.sysmanagement;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbcommon.bills.BillPrint;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.sysmanagement.UsersConfig;
import com.nordenia.wlbstockmanage.sysmanagement.UsersConfigTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrintConfigTest {

	/** A new sales bill with one line of 橙汁 1L (P002); prints it and gives the screen that print opens, or null. */
	static Intent print(Intent main) throws Exception {
		AllBillParent bill = newBill(openList(main, "5", 11));
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		editLine(bill, addProducts(bill, 8, "0000100002"), "1", null);
		while (shadowOf(bill).getNextStartedActivity() != null)
			; // the pickers opened so far
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_print);
		// This is null when print shows a dialog instead of starting a screen, as it does with
		// remote print on.
		return shadowOf(bill).getNextStartedActivity();
	}

	/** Switching the name off and the code on in print setup changes the product column of the ticket. */
	@Test
	public void printFieldsDecideTheTicketsProductColumn() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		UsersConfig settings = UsersConfigTest.settings(main);
		settings.findViewById(com.nordenia.wlbstockmanage.R.id.usersconfig_printset).performClick();
		BillPrintFieldConfig fields = (BillPrintFieldConfig) start(shadowOf(settings).getNextStartedActivity());
		try {
			CheckBox name = (CheckBox) fields.findViewById(R.id.printconfig_name);
			assertTrue(name.isChecked());
			name.performClick();
			((CheckBox) fields.findViewById(R.id.printconfig_code)).setChecked(true);
			// The checkboxes write through at once. Ordering by name descending puts printname
			// before printcode, so "false|true" means the name is off and the code is on.
			assertEquals("false|true", db().getStringFromSQL("select group_concat(value, '|') from (select value from t_sys_config"
					+ " where name in ('printname', 'printcode') order by name desc)", null));
			db().execSQL("update t_sys_config set value = 'false' where name = 'useprompteprint'");
			String ticket = text(start(print(main)), R.id.billcontext);
			assertTrue(ticket, ticket.contains("P002"));
			// The ticket's product column now carries the code and no longer the name.
			assertFalse(ticket, ticket.contains("橙汁"));
		} finally {
			// One CASE statement restores printname to true and printcode to false.
			db().execSQL("update t_sys_config set value = case name when 'printname' then 'true' else 'false' end"
					+ " where name in ('printname', 'printcode')");
		}
	}

	/** With the server's remote printing, remote print on offers the choice on a sales bill; off prints at once. */
	@Test
	public void remotePrintOffersTheChoiceOnASalesBill() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		// The server setting must be 1 for the remote-print row in settings to be visible.
		db().execSQL("update t_sys_serverconfig set value = '1' where name = 'useremoteprint'");
		UsersConfig settings = UsersConfigTest.settings(main);
		View remote = settings.findViewById(com.nordenia.wlbstockmanage.R.id.ll_printremote);
		assertEquals(View.VISIBLE, remote.getVisibility());
		remote.performClick();
		PrintRemoteConfig config = (PrintRemoteConfig) start(shadowOf(settings).getNextStartedActivity());
		CheckBox box = (CheckBox) config.findViewById(R.id.ck_enableprintremote);
		box.setChecked(true);
		try {
			// With remote print on, print starts no screen. Instead it shows a dialog whose second
			// item is remote print.
			assertEquals(null, print(main));
			assertEquals("远程打印", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
		} finally {
			box.setChecked(false);
			db().execSQL("update t_sys_serverconfig set value = '0' where name = 'useremoteprint'");
		}
		// With remote print off again, the same steps start BillPrint directly.
		assertEquals(BillPrint.class.getName(), print(main).getComponent().getClassName());
	}
}
