package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.nordenia.wlbcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransferringBillTest {

	/** Job 16: a transfer carries quantities only and moves the stock from one warehouse to the other. */
	@Test
	public void job16_transferMovesStockBetweenWarehouses() throws Exception {
		BillList list = openList("8", 21);
		AllBillParent bill = newBill(list);
		assertEquals(View.GONE, bill.findViewById(R.id.ll_customer).getVisibility());
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		pick(bill, R.id.textview_kfullname2, "00002", "门店仓");
		PtypeDetailInfo line = addProducts(bill, 0, "0000200001");
		assertEquals(View.GONE, line.findViewById(R.id.ll_price).getVisibility());
		editLine(bill, line, "6", null);
		assertEquals("", text(bill, R.id.textview_totalall));
		assertEquals("6", text(bill, R.id.textview_qtyall));
		type(bill, R.id.textview_summary, "job16");
		int vchcode = saveAndClose(list, bill);
		assertEquals("6", row(list, vchcode).get("qty"));

		double out = stock("0000200001", "00001"), in = stock("0000200001", "00002");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		assertEquals(out - 6, stock("0000200001", "00001"), 0);
		assertEquals(in + 6, stock("0000200001", "00002"), 0);
	}
}
