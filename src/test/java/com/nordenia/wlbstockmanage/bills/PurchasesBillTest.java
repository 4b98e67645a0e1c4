/*
 * Tests purchase and purchase-return bills. Each test opens the bill list for a menu id and
 * vchtype with BillSteps, fills a new bill, saves it and submits it to the server. It then checks
 * that the server's stock for the product and warehouse moved by the line quantity. Stock is read
 * right before the submit, so goods left by earlier tests don't change the expected difference.
 */
package com.nordenia.wlbstockmanage.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbcommon.bills.BillList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasesBillTest {

	/** A purchase with the paid amount adds the goods to the receiving warehouse. */
	@Test
	public void purchaseWithPaidAmountAddsStock() throws Exception {
		// Menu id 2 opens the list with vchtype 34, which the vchconfig update below also names.
		BillList list = openList("2", 34);
		// the paid account chosen in the user settings, the paid-amount row shown in the bill settings
		db().execSQL("update t_sys_config set value = '00001' where name = 'payaccount'");
		db().execSQL("update t_base_vchconfig set visible = 1 where vchtype = 34 and datatype = 14");
		AllBillParent bill = newBill(list);
		assertTrue(bill instanceof PurchasesBill);
		assertEquals(bill.getString(R.string.payaccounttotal), text(bill, R.id.label_accounttotal));
		pick(bill, R.id.textview_bfullname, "0000200002", "南方食品厂");
		pick(bill, R.id.textview_kfullname, "00002", "门店仓");
		scan(bill, "6901234500059");
		assertEquals("a vendor has no preset price", "", text(bill, R.id.textview_totalall));
		// Quantity 20 at price 8.5 gives the 170.00 total checked after the save.
		editLine(bill, openLine(bill, 0), "20", "8.5");
		// The paid amount of 100 is sent as the bill title's accounttotal, along with the
		// payaccount set above.
		type(bill, R.id.textview_accounttotal, "100");
		type(bill, R.id.textview_summary, "paid purchase");
		int vchcode = saveAndClose(list, bill);
		assertEquals("170.00", row(list, vchcode).get("total"));

		// The product the scanned barcode added, in warehouse 00002, the one picked above.
		double stock = stock("0000200001", "00002");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		// The server's bill is found by its summary text.
		JSONObject title = srvBills("paid purchase").get(0).getJSONObject("billtitle");
		assertEquals(100, title.getDouble("accounttotal"), 0);
		assertEquals("00001", title.getString("account"));
		assertEquals(stock + 20, stock("0000200001", "00002"), 0);
	}

	/** A purchase return takes the goods out of the warehouse. */
	@Test
	public void purchaseReturnTakesStock() throws Exception {
		BillList list = openList("3", 6);
		AllBillParent bill = newBill(list);
		assertTrue(bill instanceof PurchasesBackBill);
		pick(bill, R.id.textview_bfullname, "0000200001", "清泉饮品有限公司");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		// addProducts sets price 1.1 and editLine sets quantity 5 while keeping that price (null),
		// so the total is 5 × 1.1 = 5.50.
		editLine(bill, addProducts(bill, 1.1, "0000100004"), "5", null);
		type(bill, R.id.textview_summary, "purchase return");
		int vchcode = saveAndClose(list, bill);
		assertEquals("5.50", row(list, vchcode).get("total"));
		double stock = stock("0000100004", "00001");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		assertEquals(stock - 5, stock("0000100004", "00001"), 0);
	}
}
