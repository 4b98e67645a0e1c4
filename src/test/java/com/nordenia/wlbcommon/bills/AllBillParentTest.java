/*
 * Drives the bill editor under Robolectric through the shared BillSteps helpers, against the local
 * database from TestHost and the server reached after login. Each test opens a bill list from a
 * main-menu entry, creates a bill with Add or reopens one by tapping its row, and answers pickers
 * and the scanner by handing results back. It then checks screen fields, toasts, dialogs and the
 * dlyndx and bakdly rows. The steps must keep screen order, because each result is handed to the
 * last intent the screen started.
 */
package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.bills.StockManageBillFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AllBillParentTest {

	/** Prices come from the server when asked to; a saved bill reopens and an edit replaces it. */
	@Test
	public void savedBillReopensAndAnEditReplacesIt() throws Exception {
		// openList logs in and asserts that menu entry "5" opens a list whose pageparam is 11.
		BillList list = openList("5", 11);
		// Changed before newBill, so the new bill opens with the setting already stored.
		db().execSQL("update t_sys_config set value = 'true' where name = 'btimelyprice'");
		// With this local column zeroed, a nonzero total after reopening cannot come from it.
		db().execSQL("update t_base_ptype set preprice2 = 0 where typeid = '0000100001'"); // a stale local price
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100002", "好邻居便利店");
		pick(bill, R.id.textview_kfullname, "00002", "门店仓");
		scan(bill, "6901234500011");
		// Each scan waits for the line count before the next step, since the line is added
		// asynchronously here.
		TestHost.waitFor(() -> lines(bill) == 1);
		scan(bill, "6901234500059");
		TestHost.waitFor(() -> lines(bill) == 2);
		// saveAndClose reads max(vchcode) from dlyndx as the new bill's code, presses back and
		// hands the closed bill's result to the list.
		int vchcode = saveAndClose(list, bill);

		// tap clicks the row found by vchcode; started(list) takes the intent it launched, and
		// start() opens a parcelled copy.
		tap(list, vchcode);
		AllBillParent again = (AllBillParent) start(started(list));
		assertEquals("好邻居便利店", text(again, R.id.textview_bfullname));
		assertEquals("门店仓", text(again, R.id.textview_kfullname));
		// Worked sum: 1.40 + 9.50 = 10.90.
		assertEquals("the server's level-3 prices 1.40 + 9.50", "10.90", text(again, R.id.textview_totalall));
		// Row index 1 is the second scanned line; its quantity becomes 4 and, with a null price,
		// the price field is left untouched.
		editLine(again, openLine(again, 1), "4", null);
		// Back with an unsaved edit must leave the screen open and show a dialog with the
		// save-and-exit text.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("an unsaved edit asks first", again.isFinishing());
		assertEquals(again.getString(R.string.BillParent_sub_svaeexit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Saving from the menu; a single dlyndx row afterwards means the edit replaced the
		// reopened bill rather than adding a second one.
		shadowOf(again).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(1, db().getCount("select 1 from dlyndx", null));
		// Worked sum: 1.40 + 4 × 9.50 = 1.40 + 38.00 = 39.40.
		assertEquals(39.4, db().getDoubleFromSQL("select sum(total) from bakdly", null), 0.001);
	}

	/** Totals follow the lines, wiped-off and real totals follow each other, gather merges equal lines
	 * for display only. */
	@Test
	public void totalsAndGather() throws Exception {
		BillList list = openList("5", 11);
		// Updates the setup rows of datatypes 15 and 16 for bill type 11 before the bill opens.
		db().execSQL("update t_base_vchconfig set visible = 1 where vchtype = 11 and datatype in (15, 16)");
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		scan(bill, "6901234500011");
		scan(bill, "6901234500011");
		scan(bill, "6901234500028");
		assertEquals("3", text(bill, R.id.textview_qtyall));
		// Two scans of the same code give two separate lines, so the quantity is 3.
		assertEquals("1.5 + 1.5 + 8", "11.00", text(bill, R.id.textview_totalall));
		type(bill, R.id.textview_wipezerototal, "1");
		// 11.00 minus 1 typed into the wipe-off field leaves 10.00.
		assertEquals("10.00", text(bill, R.id.textview_realtotal));
		// Gathering merges the two equal lines: three rows show as two, while the total stays
		// 11.00.
		bill.findViewById(R.id.checkbox_gather).performClick();
		assertEquals(2, lines(bill));
		assertEquals("11.00", text(bill, R.id.textview_totalall));
		// lastStarted peeks without consuming, so the assertSame below proves Add started no
		// screen.
		Object last = lastStarted(bill);
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		assertSame("no lines are added while gathered", last, lastStarted(bill));
		bill.findViewById(R.id.checkbox_gather).performClick();
		assertEquals(3, lines(bill));
		// The bill is saved while gathered, yet bakdly gets three rows, so gathering changes only
		// the display.
		bill.findViewById(R.id.checkbox_gather).performClick();
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(3, db().getCount("select 1 from bakdly", null));
		// The saved real total keeps the 1 that was wiped off.
		assertEquals(10, db().getDoubleFromSQL("select realtotal from dlyndx", null), 0);
	}

	/** The save refuses a bill without partner or lines, an unknown barcode, a batch product without
	 * batch, a zero quantity and a transfer within one warehouse. */
	@Test
	public void mandatoryChecksRefuseTheSave() throws Exception {
		// One login serves both lists, so the transfer list opens from the same main-menu intent.
		Intent main = login();
		AllBillParent bill = newBill(openList(main, "5", 11));
		// An empty bill is refused first for its missing partner.
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.BillParent_msg_enterctype), toast());
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		// With a partner but no lines, the product message follows.
		assertEquals(bill.getString(R.string.pleasechooseptype), toast());
		// A barcode with no matching product only toasts and adds no line.
		scan(bill, "0000000000000");
		assertEquals(bill.getString(R.string.BillParent_msg_noptypebybarcode), toast());
		scan(bill, "6901234500035"); // milk is kept by batch
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		// The message is formatted with 1, the value the test expects for the bill's only line.
		assertEquals(String.format(bill.getString(R.string.Bill_msg_emptyblockno), 1), toast());
		PtypeDetailInfo line = openLine(bill, 0);
		// The zero quantity is refused by the line editor itself, which stays open rather than
		// returning to the bill.
		type(line, R.id.ptype_qty, "0");
		shadowOf(line).clickMenuItem(R.id.abtn_save);
		assertEquals(bill.getString(R.string.PtypeDetailInfo_msg_wrongzerocunhuo), toast());
		assertFalse(line.isFinishing());

		// Menu entry "8" opens the list with pageparam 21.
		AllBillParent transfer = newBill(openList(main, "8", 21));
		pick(transfer, R.id.textview_kfullname, "00001", "总仓");
		pick(transfer, R.id.textview_kfullname2, "00001", "总仓");
		scan(transfer, "6901234500011");
		shadowOf(transfer).clickMenuItem(R.id.abtn_overflowmenu_save);
		// Both warehouse fields hold the same code.
		assertEquals(bill.getString(R.string.BillParent_msg_diffoutktype), toast());
		// None of the refused saves wrote a dlyndx row.
		assertEquals(0, db().getCount("select 1 from dlyndx", null));
	}

	/** The view-mode branches: a server bill opens read-only; an unknown bill or type shows a
	 * message; a submitted local bill refuses changes. */
	@Test
	public void serverBillOpensReadOnly() throws Exception {
		Intent main = login();
		// Keeps the submitted local bill, so its row can be tapped afterwards.
		keepSubmittedBills();
		// seedBill writes one line of 2 × 3; the summary is how srvBills finds the server's copy.
		int vchcode = seedBill(false, 11, "0000100001", "00001", "", "serverbill", "0000100004");
		BillList list = openList(main, "5", 11);
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		// Takes the server-side bill id from the first copy with this summary.
		int billid = srvBills("serverbill").get(0).getInt("billid");

		StockManageBillFactory factory = new StockManageBillFactory(list, db());
		factory.viewRemoteBill(11, billid, false);
		// viewRemoteBill starts the screen asynchronously, so waitFor polls until an activity has
		// started.
		AllBillParent bill = (AllBillParent) start(TestHost.waitFor(() -> shadowOf(list).getNextStartedActivity()));
		assertEquals(SaleBill.class, bill.getClass());
		assertEquals("华联超市东门店", text(bill, R.id.textview_bfullname));
		assertEquals(1, lines(bill));
		// A disabled summary field marks the header as read-only.
		assertFalse(bill.findViewById(R.id.textview_summary).isEnabled());
		RoboMenu menu = new RoboMenu(bill);
		bill.onCreateOptionsMenu(menu);
		// onCreateOptionsMenu on a fresh RoboMenu adds no items in view mode.
		assertEquals("no menu when viewing", 0, menu.size());
		// The line editor opened from this bill also disables the quantity.
		assertFalse(openLine(bill, 0).findViewById(R.id.ptype_qty).isEnabled());

		// An id the server does not hold; awaitToast waits because the load answers
		// asynchronously.
		factory.viewRemoteBill(11, 999999, false);
		String wrong = bill.getString(R.string.RemoteBillViewr_msg_wrongloadbill);
		assertEquals(wrong, awaitToast(wrong));
		// Bill type 4 is refused at once, so the toast is read without waiting.
		factory.viewRemoteBill(4, billid, false);
		assertEquals(bill.getString(R.string.BillFactory_msg_no_supporttype), toast());

		// The local copy still exists because submitted bills are kept.
		tap(list, vchcode);
		AllBillParent submitted = (AllBillParent) start(started(list));
		Object last = lastStarted(submitted);
		shadowOf(submitted).clickMenuItem(R.id.abtn_add);
		assertEquals(bill.getString(R.string.forbiddenforbillsubmitted), toast());
		assertSame(last, lastStarted(submitted));
		// The partner field no longer reacts to clicks once the bill is submitted.
		assertFalse(submitted.findViewById(R.id.textview_bfullname).isClickable());
	}
}
