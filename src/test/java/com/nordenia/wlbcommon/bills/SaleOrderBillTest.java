/*
 * Tests order templates for the list opened with menu id 4. It covers saving a bill as a named
 * template, offering templates in the list's overflow menu, refusing a sixth, blocking a template
 * for a non-manager, and deleting one. Templates live in dlyndxtemplet and bills in dlyndx, so the
 * checks count rows in each. seedBill inserts templates straight into the database, and the last
 * step opens a fresh list after seeding more.
 */
package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.confirm;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.EditText;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SaleOrderBillTest {

	/**
	 * A new RoboMenu is filled by the screen's own onCreateOptionsMenu, so its items show the
	 * screen's state at the time of the call.
	 */
	private static Menu menu(Activity screen) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	/** An order saved as a named template shows in the list's overflow and opens a new order with its lines. */
	@Test
	public void templateSavedFromAnOrderOpensANewOrder() throws Exception {
		BillList list = openList("4", 151);
		AllBillParent order = newBill(list);
		pick(order, R.id.textview_bfullname, "0000100002", "好邻居便利店");
		pick(order, R.id.textview_kfullname, "00001", "总仓");
		editLine(order, addProducts(order, 7, "0000100002", "0000100004"), "12", null);
		shadowOf(order).clickMenuItem(R.id.abtn_overflowmenu_savetemplet);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("周一补货");
		confirm();
		// Saving the template finishes the order screen.
		assertTrue(order.isFinishing());
		result(list, order);
		// Neither the order nor the template adds a dlyndx row.
		assertEquals("a template is no bill", 0, db().getCount("select 1 from dlyndx", null));
		Menu menu = menu(list);
		assertTrue(menu.findItem(R.id.abtn_overflowmenu_templet1).isVisible());
		assertEquals("周一补货", menu.findItem(R.id.abtn_overflowmenu_templet1).getTitle().toString());
		assertFalse(menu.findItem(R.id.abtn_overflowmenu_templet2).isVisible());

		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_templet1);
		AllBillParent fromTemplet = (AllBillParent) start(started(list));
		assertEquals("好邻居便利店", text(fromTemplet, R.id.textview_bfullname));
		// The first product gives 12 x 7 = 84 and the second, at its default quantity, 1 x 7 = 7,
		// for a total of 91.00.
		assertEquals("12 x 7 + 7", "91.00", text(fromTemplet, R.id.textview_totalall));
		int vchcode = saveAndClose(list, fromTemplet);
		assertEquals("91.00", row(list, vchcode).get("total"));
		assertEquals(2, db().getCount("select 1 from bakdly where vchcode = ?", new String[] { "" + vchcode }));
		// Saving a bill from the template leaves the template in place.
		assertEquals(1, db().getCount("select 1 from dlyndxtemplet", null));
	}

	/** At most five templates per type; one with a warehouse the operator may not use opens for managers only;
	 * an opened template can be deleted; of more than five stored, the first five are offered. */
	@Test
	public void sixthTemplateIsRefusedAndATemplateIsDeleted() throws Exception {
		Intent main = login();
		for (int i = 1; i <= 5; i++)
			seedBill(true, 151, "0000100001", i == 3 ? "00009" : "00001", "", "模板" + i, "0000100001");
		BillList list = openList(main, "4", 151);
		assertEquals("模板5", menu(list).findItem(R.id.abtn_overflowmenu_templet5).getTitle().toString());
		AllBillParent order = newBill(list);
		pick(order, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		scan(order, "6901234500011");
		shadowOf(order).clickMenuItem(R.id.abtn_overflowmenu_savetemplet);
		assertEquals(order.getString(R.string.overMaxbilltemplet), toast());
		assertEquals(5, db().getCount("select 1 from dlyndxtemplet", null));
		// The manager flag is cleared only for the tap on template 3 and set back before the
		// assertions.
		Constants.ISMANAGER = false;
		Object last = lastStarted(list);
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_templet3);
		Constants.ISMANAGER = true;
		assertEquals(order.getString(R.string.billtempletisnotbaseinforight), toast());
		// The same last-started intent shows that the tap opened no screen.
		assertSame(last, lastStarted(list));

		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_templet1);
		AllBillParent templet = (AllBillParent) start(started(list));
		assertTrue(menu(templet).findItem(R.id.abtn_overflowmenu_deletetemplet).isVisible());
		shadowOf(templet).clickMenuItem(R.id.abtn_overflowmenu_deletetemplet);
		confirm();
		assertEquals(order.getString(R.string.deletesuccess), toast());
		result(list, templet);
		assertEquals(0, db().getCount("select 1 from dlyndxtemplet where templetname = '模板1'", null));
		// With 模板1 gone, four templates remain, so the fifth slot is hidden.
		assertFalse(menu(list).findItem(R.id.abtn_overflowmenu_templet5).isVisible());

		for (int i = 6; i <= 7; i++)
			seedBill(true, 151, "0000100001", "00001", "", "模板" + i, "0000100001");
		// Seeding 模板6 and 模板7 makes six templates; a new list is opened so that its menu reflects
		// them.
		Menu six = menu(openList(main, "4", 151));
		assertTrue("of six templates the first five are offered", six.findItem(R.id.abtn_overflowmenu_templet5).isVisible());
		// The fifth slot holds 模板6, so 模板7 is left out.
		assertEquals("模板6", six.findItem(R.id.abtn_overflowmenu_templet5).getTitle().toString());
	}
}
