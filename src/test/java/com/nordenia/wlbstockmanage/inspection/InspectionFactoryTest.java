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

		System.out.println("DBG before=" + ((android.widget.CheckBox) list.findViewById(R.id.checkBox_all)).isChecked() + com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.table(list, R.id.ListView01).getListItem());
		java.lang.reflect.Field f = com.nordenia.wlbcommon.bills.BillList.class.getDeclaredField("checkbox_All"); f.setAccessible(true);
		System.out.println("DBG same=" + (f.get(list) == list.findViewById(R.id.checkBox_all)));
		list.findViewById(R.id.checkBox_all).performClick();
		System.out.println("DBG checked=" + ((android.widget.CheckBox) list.findViewById(R.id.checkBox_all)).isChecked() + " rows=" + com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.table(list, R.id.ListView01).getListItem() + " db=" + db.getStringFromSQL("select group_concat(vchcode||'/'||vchtype||'/'||number||'/'||submitcount||'/'||loginid||'/'||ifnull(ktypeid,'NULL')||'/'||ifnull(ktypeid2,'NULL')||'/'||ifnull(btypeid,'NULL')) from inspectiondlyndx", null) + " toast=" + ShadowToast.getTextOfLatestToast() + " q=" + db.getStringFromSQL("select group_concat(a.vchcode||'/'||ifnull(d.type,'N')||'/'||ifnull(d.saletype,'N')||'/'||ifnull(sl.rowid,'N')||'/'||ifnull(sl2.rowid,'N')||'/'||ifnull(bak.vchcode,'N')||'/'||ifnull(c.needinspectqty,'N')) from inspectiondlyndx a left join t_base_vchtype d on a.vchtype=d.vchtype left join t_base_stocklimit sl on a.ktypeid = sl.typeid and sl.loginid='1' left join t_base_stocklimit sl2 on a.ktypeid2 = sl2.typeid and sl2.loginid='1' left join (select distinct vchcode from inspectionbakdly dly left join t_base_ptypelimit pl on dly.ptypeid = pl.typeid and pl.loginid='1' where dly.ptypeid <> '' and pl.rowid is null) bak on a.vchcode=bak.vchcode left join (select sourcevchcode,sourcevchtype,sum(needinspectqty) as needinspectqty from inspectionbakdlytemp group by sourcevchcode,sourcevchtype) c on a.sourcevchcode=c.sourcevchcode and a.sourcevchtype=c.sourcevchtype", null));
		InspectionFlow.row(list, done).put("checked", true);
		shadowOf(list).clickMenuItem(commit);
		assertEquals(list.getString(R.string.submitmore), ShadowToast.getTextOfLatestToast());
		assertEquals("0 and 1", 0, pubufts(store, fresh) + pubufts(store, done) - 1);
	}
}
