package com.nordenia.wlbstockmanage.inspection;

import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InspectionFactoryTest {

	private static int pubufts(Store store, String number) {
		return store.query("srv_bills", b -> b.optInt("billid") == Integer.parseInt(number)).get(0).optInt("pubufts");
	}

	@Test
	public void billNotYetInspectedOrAlreadySubmittedIsNotSubmitted() throws Exception {
		Store store = TestHost.start().getStore();
		String fresh = InspectionFlow.sourceBill(store, 151, new Object[] { "0000100002", 1, 2, 0 });
		String done = InspectionFlow.sourceBill(store, 151, new Object[] { "0000100002", 1, 1, 0 });
		InspectionList list = InspectionFlow.openList(3, 10003);
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		db.execSQL("update t_sys_config set value = 'false' where name = 'bautodeletesumbitbill'");
		InspectionFlow.download(list, fresh);
		InspectionFlow.download(list, done);
		int commit = com.nordenia.wlbcommon.R.id.abtn_overflowmenu_commit;

		InspectionFlow.row(list, fresh).put("checked", true);
		shadowOf(list).clickMenuItem(commit);
		assertEquals(list.getString(R.string.couldnotsubmit), ShadowToast.getTextOfLatestToast());

		BuyOrderInspection bill = InspectionFlow.open(list, done);
		Intent billIntent = shadowOf(list).getNextStartedActivity();
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_barcode);
		answer(bill, new Intent().putExtra("barcode", "6901234500028"));
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save);
		shadowOf(list).receiveResult(billIntent, Activity.RESULT_OK, null);
		InspectionFlow.row(list, done).put("checked", true);
		shadowOf(list).clickMenuItem(commit);
		assertNotNull("accepted", TestHost.waitFor(() -> db.isExistsBySQL(
				"select 1 from inspectiondlyndx where number = ? and submitcount = 1", new String[] { done })));

		// submitted bills stay listed while "only unsubmitted" is off
		assertEquals(list.getString(R.string.BillList_sub_submittimes, 1), InspectionFlow.row(list, done).get("status"));
		InspectionFlow.row(list, done).put("checked", true);
		shadowOf(list).clickMenuItem(commit);
		assertEquals(list.getString(R.string.submitmore), ShadowToast.getTextOfLatestToast());
		assertEquals("0 and 1", 0, pubufts(store, fresh) + pubufts(store, done) - 1);
	}
}
