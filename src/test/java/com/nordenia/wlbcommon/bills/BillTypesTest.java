package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.DatePicker;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bill types of the common library, each from its main-menu entry to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillTypesTest {

	/** A purchase order from a vendor with an arrival date (a cancelled pick is forgotten); it changes no stock. */
	@Test
	public void purchaseOrder() throws Exception {
		BillList list = openList("1", 150);
		AllBillParent bill = newBill(list);
		assertEquals(bill.getString(R.string.vendorname), text(bill, R.id.label_bfullname));
		pick(bill, R.id.textview_bfullname, "0000200001", "清泉饮品有限公司");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		View date = bill.findViewById(R.id.textview_arivedate);
		TestHost.pickDate(date, 2026, 12, 20);
		date.performClick(); // another date turned to, then cancelled (the positive button here)
		((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).updateDate(2027, 0, 5);
		TestHost.confirm();
		TestHost.pickDate(date, 2026, 12, 20); // the dialog opens on the date shown: OK keeps it
		editLine(bill, addProducts(bill, 1.2, "0000100001", "0000100004"), "48", null);
		type(bill, R.id.textview_summary, "purchaseorder");
		int vchcode = saveAndClose(list, bill);
		assertEquals("48 x 1.2 + 1.2", "58.80", row(list, vchcode).get("total"));
		double stock = stock("0000100001", "00001");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		assertEquals("2026-12-20", srvBills("purchaseorder").get(0).getJSONObject("billtitle").getString("arrivedate"));
		assertEquals(stock, stock("0000100001", "00001"), 0);
		assertNull("submitted bills are deleted", row(list, vchcode));
	}

	/** A sales bill with a picked and a scanned line is saved, listed and submitted. */
	@Test
	public void salesBill() throws Exception {
		BillList list = openList("5", 11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		editLine(bill, addProducts(bill, 8, "0000100002"), "3", null);
		scan(bill, "6901234500011"); // one bottle at the customer's preset price (level 2: 1.5)
		type(bill, R.id.textview_summary, "salesbill");
		assertEquals("25.50", text(bill, R.id.textview_totalall));
		int vchcode = saveAndClose(list, bill);
		assertEquals(2, db().getCount("select 1 from bakdly where vchcode = ?", new String[] { "" + vchcode }));
		assertEquals("25.50", row(list, vchcode).get("total"));
		assertEquals(list.getString(R.string.BillList_sub_unsubmit), row(list, vchcode).get("status"));

		keepSubmittedBills();
		double stock = stock("0000100002", "00001");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		assertEquals(2, srvBills("salesbill").get(0).getJSONArray("billdetail").length());
		assertEquals(stock - 3, stock("0000100002", "00001"), 0);
		assertEquals(String.format(list.getString(R.string.BillList_sub_submittimes), 1), row(list, vchcode).get("status"));
	}

	/** A sales return committed from the editor puts the goods back and clears the form. */
	@Test
	public void salesReturn() throws Exception {
		AllBillParent bill = newBill(openList("6", 45));
		assertEquals(bill.getString(R.string.BillParent_sub_receipt), text(bill, R.id.label_kfullname));
		pick(bill, R.id.textview_bfullname, "0000100002", "好邻居便利店");
		pick(bill, R.id.textview_kfullname, "00002", "门店仓");
		scan(bill, "6901234500028");
		editLine(bill, openLine(bill, 0), "2", null); // at the customer's preset price 2: 7.6
		type(bill, R.id.textview_summary, "salesreturn");
		double stock = stock("0000100002", "00002");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertTrue(TestHost.waitFor(() -> srvBills("salesreturn").size() == 1 && text(bill, R.id.textview_bfullname).isEmpty()));
		assertEquals(15.2, srvBills("salesreturn").get(0).getJSONArray("billdetail").getJSONObject(0).getDouble("total"), 0.001);
		assertEquals(stock + 2, stock("0000100002", "00002"), 0);
	}

	/** A transfer carries quantities only and moves the stock between the warehouses. */
	@Test
	public void transfer() throws Exception {
		BillList list = openList("8", 21);
		AllBillParent bill = newBill(list);
		assertEquals(View.GONE, bill.findViewById(R.id.ll_customer).getVisibility());
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		pick(bill, R.id.textview_kfullname2, "00002", "门店仓");
		PtypeDetailInfo line = addProducts(bill, 0, "0000200001");
		assertEquals(View.GONE, line.findViewById(R.id.ll_price).getVisibility());
		editLine(bill, line, "6", null);
		assertEquals("", text(bill, R.id.textview_totalall));
		int vchcode = saveAndClose(list, bill);
		assertEquals("6", row(list, vchcode).get("qty"));
		double out = stock("0000200001", "00001"), in = stock("0000200001", "00002");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		assertEquals(out - 6, stock("0000200001", "00001"), 0);
		assertEquals(in + 6, stock("0000200001", "00002"), 0);
	}

	/** With remote printing on, print offers it and submits the bill with the print flag. */
	@Test
	public void remotePrint() throws Exception {
		BillList list = openList("5", 11);
		db().execSQL("update t_sys_config set value = 'true' where name = 'useprompteprint'");
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100002", "好邻居便利店");
		scan(bill, "6901234500042");
		type(bill, R.id.textview_summary, "remoteprintbill");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_print);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 远程打印
		assertTrue("submitted, then deleted", TestHost.waitFor(() -> db().getCount("select 1 from dlyndx", null) == 0));
		assertTrue(srvBills("remoteprintbill").get(0).getBoolean("remoteprint"));
	}
}
