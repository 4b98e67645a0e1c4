package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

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

	private static int lines(AllBillParent bill) {
		return ((ListView) bill.findViewById(R.id.listview_detail_list)).getAdapter().getCount();
	}

	/** Job 20: a saved bill reopens from the list with its header and lines; saving an edit replaces it. */
	@Test
	public void job20_savedBillReopensAndAnEditReplacesIt() throws Exception {
		BillList list = openList("5", 11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100002", "好邻居便利店");
		pick(bill, R.id.textview_kfullname, "00002", "门店仓");
		scan(bill, "6901234500011");
		scan(bill, "6901234500059");
		int vchcode = saveAndClose(list, bill);

		list.listView.performItemClick(null, list.mListItem.indexOf(row(list, vchcode)), 0);
		AllBillParent again = (AllBillParent) start(started(list));
		assertEquals("好邻居便利店", text(again, R.id.textview_bfullname));
		assertEquals("门店仓", text(again, R.id.textview_kfullname));
		assertEquals(2, lines(again));
		assertEquals("1.40 + 9.50", "10.90", text(again, R.id.textview_totalall));
		editLine(again, openLine(again, 1), "4", null);
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("an unsaved edit asks first", again.isFinishing());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		shadowOf(again).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(1, db().getCount("select 1 from dlyndx", null));
		assertEquals(39.4, db().getDoubleFromSQL("select sum(total) from bakdly", null), 0.001);
	}

	/** Totals follow the lines; gather merges equal lines for display and the save keeps them apart. */
	@Test
	public void gatherMergesEqualLinesAndSaveKeepsThemApart() throws Exception {
		BillList list = openList("5", 11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		scan(bill, "6901234500011");
		scan(bill, "6901234500011");
		scan(bill, "6901234500028");
		assertEquals("3", text(bill, R.id.textview_qtyall));
		assertEquals("1.5 + 1.5 + 8", "11.00", text(bill, R.id.textview_totalall));
		bill.findViewById(R.id.checkbox_gather).performClick();
		assertEquals(2, lines(bill));
		assertEquals("11.00", text(bill, R.id.textview_totalall));
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		assertNull("no lines are added while gathered", shadowOf(bill).getNextStartedActivityForResult());
		bill.findViewById(R.id.checkbox_gather).performClick();
		assertEquals(3, lines(bill));
		bill.findViewById(R.id.checkbox_gather).performClick();
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(3, db().getCount("select 1 from bakdly", null));
	}

	/** The save refuses a bill without lines, without a partner, with a zero quantity, with an unknown barcode
	 * or a batch product without batch, a transfer within one warehouse and an order arriving before 1989-12-30. */
	@Test
	public void mandatoryChecksRefuseTheSave() throws Exception {
		Intent main = login();
		BillList list = openList(main, "5", 11);
		AllBillParent bill = newBill(list);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.pleasechooseptype), toast());
		scan(bill, "0000000000000");
		assertEquals(bill.getString(R.string.BillParent_msg_noptypebybarcode), toast());
		scan(bill, "6901234500035"); // milk is kept by batch
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.BillParent_msg_enterctype), toast());
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(String.format(bill.getString(R.string.Bill_msg_emptyblockno), 1), toast());
		PtypeDetailInfo line = openLine(bill, 0);
		type(line, R.id.ptype_qty, "0");
		shadowOf(line).clickMenuItem(R.id.abtn_save);
		assertEquals(bill.getString(R.string.PtypeDetailInfo_msg_wrongzerocunhuo), toast());
		assertFalse(line.isFinishing());
		assertEquals(0, db().getCount("select 1 from dlyndx", null));

		AllBillParent transfer = newBill(openList(main, "8", 21));
		pick(transfer, R.id.textview_kfullname, "00001", "总仓");
		pick(transfer, R.id.textview_kfullname2, "00001", "总仓");
		scan(transfer, "6901234500011");
		shadowOf(transfer).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.BillParent_msg_diffoutktype), toast());

		AllBillParent order = newBill(openList(main, "1", 150));
		pick(order, R.id.textview_bfullname, "0000200001", "清泉饮品有限公司");
		scan(order, "6901234500011");
		TestHost.pickDate(order.findViewById(R.id.textview_arivedate), 1989, 12, 1);
		shadowOf(order).clickMenuItem(R.id.abtn_overflowmenu_save);
		assertEquals(bill.getString(R.string.BillParent_msg_dateerror), toast());
		assertEquals(0, db().getCount("select 1 from dlyndx", null));
	}

	/** Job 45 and the view-mode branches: a server bill opens read-only, an unknown one or an unknown type
	 * shows a message, and a submitted local bill refuses changes. */
	@Test
	public void job45_serverBillOpensReadOnly() throws Exception {
		Intent main = login();
		keepSubmittedBills();
		int vchcode = seedBill(false, 11, "0000100001", "00001", "", "job45", "0000100004");
		BillList list = openList(main, "5", 11);
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		int billid = srvBills("job45").get(0).getInt("billid");

		StockManageBillFactory factory = new StockManageBillFactory(list, db());
		factory.viewRemoteBill(11, billid, false);
		Intent view = TestHost.waitFor(() -> shadowOf(list).getNextStartedActivity());
		assertEquals(SaleBill.class.getName(), view.getComponent().getClassName());
		AllBillParent bill = (AllBillParent) start(view);
		assertEquals("华联超市东门店", text(bill, R.id.textview_bfullname));
		assertEquals("绿茶 500ml ", ((java.util.Map<?, ?>) ((ListView) bill.findViewById(R.id.listview_detail_list))
				.getAdapter().getItem(0)).get("namedisp"));
		assertFalse(bill.findViewById(R.id.textview_summary).isEnabled());
		RoboMenu menu = new RoboMenu(bill);
		bill.onCreateOptionsMenu(menu);
		assertEquals("no menu when viewing", 0, menu.size());
		PtypeDetailInfo line = openLine(bill, 0);
		assertFalse(line.findViewById(R.id.ptype_qty).isEnabled());

		factory.viewRemoteBill(11, 999999, false);
		String wrong = bill.getString(R.string.RemoteBillViewr_msg_wrongloadbill);
		assertEquals(wrong, awaitToast(wrong));
		factory.viewRemoteBill(4, billid, false);
		assertEquals(bill.getString(R.string.BillFactory_msg_no_supporttype), toast());

		list.listView.performItemClick(null, list.mListItem.indexOf(row(list, vchcode)), 0);
		AllBillParent submitted = (AllBillParent) start(started(list));
		shadowOf(submitted).clickMenuItem(R.id.abtn_add);
		assertEquals(bill.getString(R.string.forbiddenforbillsubmitted), toast());
		assertNull(shadowOf(submitted).getNextStartedActivityForResult());
		assertTrue(submitted.findViewById(R.id.textview_bfullname).isClickable() == false);
	}
}
