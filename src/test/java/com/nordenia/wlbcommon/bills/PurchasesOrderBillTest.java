package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchasesOrderBillTest {

	/** Job 10: a purchase order from a vendor with an arrival date; the order changes no stock. */
	@Test
	public void job10_purchaseOrderIsSubmittedWithItsArrivalDate() throws Exception {
		BillList list = openList("1", 150);
		AllBillParent bill = newBill(list);
		assertEquals(bill.getString(R.string.vendorname), text(bill, R.id.label_bfullname));
		pick(bill, R.id.textview_bfullname, "0000200001", "清泉饮品有限公司");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		TestHost.pickDate(bill.findViewById(R.id.textview_arivedate), 2026, 12, 20);
		editLine(bill, addProducts(bill, 1.2, "0000100001", "0000100004"), "48", null);
		type(bill, R.id.textview_summary, "job10");
		int vchcode = saveAndClose(list, bill);
		assertEquals("48 x 1.2 + 1 x 1.2", "58.80", row(list, vchcode).get("total"));

		double stock = stock("0000100001", "00001");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		JSONObject title = srvBills("job10").get(0).getJSONObject("billtitle");
		assertEquals(150, title.getInt("vchtype"));
		assertEquals("2026-12-20", title.getString("arrivedate"));
		assertEquals(stock, stock("0000100001", "00001"), 0);
		assertNull("submitted bills are deleted", row(list, vchcode));
	}
}
