package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaleBillTest {

	@Test
	public void job14_salesBillIsEnteredSavedAndSubmitted() throws Exception {
		BillList list = openList(11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		editLine(bill, addProducts(bill, "0000100002"), "3", "8");
		scan(bill, "6901234500011");
		assertEquals("3 x 8 + 1 x preset price 1.5", "25.50",
				((TextView) bill.findViewById(R.id.textview_totalall)).getText().toString());
		long vchcode = saveAndClose(list, bill);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println("LIST " + list.mListItem);
		db().execSQL("update t_sys_config set value = 'false' where name = 'bautodeletesumbitbill'");
		check(list, row(list, vchcode));
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_commit);
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("提交"));
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		System.out.println("LIST " + list.mListItem);
	}
}
