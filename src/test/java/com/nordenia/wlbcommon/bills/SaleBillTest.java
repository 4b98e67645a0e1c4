package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SaleBillTest {

	/** Jobs 14, 19, 20, 22, 29, 32: a sales bill with a picked and a scanned line is saved, listed and submitted. */
	@Test
	public void job14_salesBillIsSavedListedAndSubmitted() throws Exception {
		BillList list = openList("5", 11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		editLine(bill, addProducts(bill, 8, "0000100002"), "3", null);
		scan(bill, "6901234500011"); // one bottle at the customer's preset price (level 2: 1.5)
		type(bill, R.id.textview_summary, "job14");
		assertEquals("25.50", text(bill, R.id.textview_totalall));
		int vchcode = saveAndClose(list, bill);
		assertEquals(2, db().getCount("select 1 from bakdly where vchcode = ?", new String[] { "" + vchcode }));
		Map<String, Object> row = row(list, vchcode);
		assertEquals("25.50", row.get("total"));
		assertEquals(list.getString(R.string.BillList_sub_unsubmit), row.get("status"));

		keepSubmittedBills();
		double stock = stock("0000100002", "00001");
		assertEquals(list.getString(R.string.submit_success), submit(list, vchcode));
		JSONObject srv = srvBills("job14").get(0);
		assertEquals("0000100001", srv.getJSONObject("billtitle").getString("btypeid"));
		assertEquals(2, srv.getJSONArray("billdetail").length());
		assertEquals(stock - 3, stock("0000100002", "00001"), 0);
		assertEquals(String.format(list.getString(R.string.BillList_sub_submittimes), 1), row(list, vchcode).get("status"));
	}

	/** Job 31: with remote printing on, print offers it and submits the bill with the print flag. */
	@Test
	public void job31_remotePrintReachesTheServer() throws Exception {
		BillList list = openList("5", 11);
		db().execSQL("update t_sys_config set value = 'true' where name = 'useprompteprint'");
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100002", "好邻居便利店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		scan(bill, "6901234500042");
		type(bill, R.id.textview_summary, "job31");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_print);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 远程打印
		assertTrue("submitted, then deleted", TestHost.waitFor(() -> db().getCount("select 1 from dlyndx", null) == 0));
		assertTrue(srvBills("job31").get(0).getBoolean("remoteprint"));
	}
}
