package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SaleBackBillTest {

	/** Jobs 15 and 20: a sales return committed from the editor puts the goods back and clears the form. */
	@Test
	public void job15_salesReturnIsCommittedFromTheEditor() throws Exception {
		BillList list = openList("6", 45);
		AllBillParent bill = newBill(list);
		assertEquals(bill.getString(R.string.BillParent_sub_receipt), text(bill, R.id.label_kfullname));
		pick(bill, R.id.textview_bfullname, "0000100002", "好邻居便利店");
		pick(bill, R.id.textview_kfullname, "00002", "门店仓");
		scan(bill, "6901234500028");
		editLine(bill, openLine(bill, 0), "2", null); // 2 x preset price 2 of the customer (7.6)
		type(bill, R.id.textview_summary, "job15");
		double stock = stock("0000100002", "00002");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertTrue(TestHost.waitFor(() -> srvBills("job15").size() == 1 && text(bill, R.id.textview_bfullname).isEmpty()));
		assertEquals(15.2, srvBills("job15").get(0).getJSONArray("billdetail").getJSONObject(0).getDouble("total"), 0.001);
		assertEquals(stock + 2, stock("0000100002", "00002"), 0);
	}
}
