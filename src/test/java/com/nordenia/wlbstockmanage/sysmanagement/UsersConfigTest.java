/*
 * Robolectric tests of the user settings screen, which is opened from the system management menu
 * as an admin. Its check boxes and paper size picker write rows of t_sys_config, and reopening the
 * screen shows those values again. The blinkbluetooth value also decides the first main-menu
 * entry. The defaults picked on the screen (employee, customer, vendor, warehouses and accounts)
 * are what new bills start with, and clearing them leaves new bills empty.
 */
package com.nordenia.wlbstockmanage.sysmanagement;

import static com.nordenia.wlbcommon.bills.BillSteps.newBill;
import static com.nordenia.wlbcommon.bills.BillSteps.openList;
import static com.nordenia.wlbcommon.bills.BillSteps.pick;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.StockManageMainActivityTest;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UsersConfigTest {

	/**
	 * Parallel to NAMES: the box at BOXES[i] stores its state under NAMES[i], so a new box needs
	 * its name at the same index in both arrays.
	 */
	static final int[] BOXES = { R.id.userconfig_savecompanymsg, R.id.userconfig_blinkbluetooth, R.id.userconfig_bpricechange,
			R.id.userconfig_btimelyprice, R.id.userconfig_bautoaddup, R.id.userconfig_previousblockno,
			R.id.userconfig_autodeletesumbitbill, R.id.userconfig_usediffupdate };
	static final String[] NAMES = { "savecompanymsg", "blinkbluetooth", "bpricechange", "btimelyprice", "bautoaddup",
			"previousblockno", "bautodeletesumbitbill", "usediffupdate" };

	/** User settings (501) as the main menu opens it. */
	public static UsersConfig settings(Intent main) throws Exception {
		// Presses the system management button on the main menu, picks entry "501" and returns the
		// settings activity that starts.
		return TestHost.open(TestHost.openMenu(main, R.id.btn_sysmanagement, "501"));
	}

	static String config(String name) {
		// Values come back as text, so a check box is compared through
		// String.valueOf(isChecked()), which gives "true" or "false".
		return db().getStringFromSQL("select value from t_sys_config where name = ?", new String[] { name });
	}

	static boolean scannerListed(Intent main) {
		// True when the first main-menu entry ends with "-2"; the test expects this while
		// blinkbluetooth is true.
		return StockManageMainActivityTest.entries(TestHost.mainMenu(main)).get(0).endsWith("-2");
	}

	/** Each check box writes its t_sys_config value and shows it again; the bills menu follows blinkbluetooth. */
	@Test
	public void checkBoxesWriteTheConfigAndTheMenuFollows() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		// Forcing false first makes the loop's click turn blinkbluetooth true, which the menu
		// check at the end relies on.
		db().execSQL("update t_sys_config set value = 'false' where name = 'blinkbluetooth'");
		UsersConfig settings = settings(main);
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = (CheckBox) settings.findViewById(BOXES[i]);
			// Before the click the box shows the stored value; after it, the stored value follows
			// the box's new state.
			assertEquals(NAMES[i], config(NAMES[i]), String.valueOf(box.isChecked()));
			box.performClick();
			assertEquals(NAMES[i], String.valueOf(box.isChecked()), config(NAMES[i]));
		}
		settings.findViewById(R.id.usersconfig_ipapersize).performClick();
		// Item 1 of the paper size dialog is stored as "1" and shown as "80mm" on the reopened
		// screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("1", config("ipapersize"));
		UsersConfig again = settings(main);
		assertEquals("80mm", ((TextView) again.findViewById(R.id.usersconfig_ipapersize)).getText().toString());
		for (int i = 0; i < BOXES.length; i++)
			assertEquals(NAMES[i], config(NAMES[i]), String.valueOf(((CheckBox) again.findViewById(BOXES[i])).isChecked()));
		assertTrue(scannerListed(main));
		// One more click sets blinkbluetooth back to false, and the first main-menu entry no
		// longer ends with "-2".
		again.findViewById(R.id.userconfig_blinkbluetooth).performClick();
		assertEquals(false, scannerListed(main));
		// Picks item 0 and flips every box once more. Each box other than blinkbluetooth ends as
		// it was before the loop.
		again.findViewById(R.id.usersconfig_ipapersize).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		for (int box : BOXES)
			again.findViewById(box).performClick();
	}

	/** Customer or vendor | warehouse | employee | whether the paid amount can be typed. */
	static String header(AllBillParent bill) {
		// Joins the three names with "|" and then adds whether the paid amount is enabled, e.g.
		// "华联超市东门店|总仓|张伟|true".
		String s = "";
		for (int id : new int[] { com.nordenia.wlbcommon.R.id.textview_bfullname, com.nordenia.wlbcommon.R.id.textview_kfullname,
				com.nordenia.wlbcommon.R.id.textview_efullname })
			s += ((TextView) bill.findViewById(id)).getText() + "|";
		return s + bill.findViewById(com.nordenia.wlbcommon.R.id.textview_accounttotal).isEnabled();
	}

	/** The picked defaults are what new sales and purchase bills start with; a cleared one is empty. */
	@Test
	public void pickedDefaultsAreWhatANewBillStartsWith() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		UsersConfig settings = settings(main);
		pick(settings, R.id.usersconfig_setype, "00001", "张伟");
		pick(settings, R.id.usersconfig_scustomer, "0000100001", "华联超市东门店");
		pick(settings, R.id.usersconfig_vendor, "0000200001", "清泉饮品有限公司");
		pick(settings, R.id.usersconfig_sinstock, "00002", "门店仓");
		pick(settings, R.id.usersconfig_soutstock, "00001", "总仓");
		pick(settings, R.id.usersconfig_receiveaccount, "00001", "现金");
		pick(settings, R.id.usersconfig_payaccount, "00002", "银行存款");
		// The customer is stored as ctype; each account is stored as its id.
		assertEquals("0000100001|00001|00002", config("ctype") + "|" + config("receiveaccount") + "|" + config("payaccount"));
		// The bill from list "5" takes the customer and the outgoing warehouse; the bill from list
		// "2" takes the vendor and the incoming warehouse.
		assertEquals("华联超市东门店|总仓|张伟|true", header(newBill(openList(main, "5", 11))));
		assertEquals("清泉饮品有限公司|门店仓|张伟|true", header(newBill(openList(main, "2", 34))));
		// Clears all seven defaults, so the customer field goes empty and new bills show
		// "|||false".
		for (int clear : new int[] { R.id.btn_delete_etype, R.id.btn_delete_ctype, R.id.btn_delete_btype,
				R.id.btn_delete_inktype, R.id.btn_delete_outktype, R.id.btn_delete_receiveaccount, R.id.btn_delete_payaccount })
			settings.findViewById(clear).performClick();
		assertEquals("", ((TextView) settings.findViewById(R.id.usersconfig_scustomer)).getText().toString());
		assertEquals("|||false", header(newBill(openList(main, "5", 11))));
		assertEquals("|||false", header(newBill(openList(main, "2", 34))));
	}
}
