package com.nordenia.wlbstockmanage.inspection;

import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.answer;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.next;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.parceled;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.picked;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InspectionListTest {

	private static SQLiteTemplate db() {
		return SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void purchaseOrderAndSalesBillAreDownloadedAndASecondDownloadAsksAndReplaces() throws Exception {
		InspectionList orders = InspectionFlow.openList(0, 10000);
		InspectionFlow.download(orders, "000001");
		Map<String, Object> row = InspectionFlow.row(orders, "000001");
		assertEquals("5 boxes of 24 and 24 bottles", "144", row.get("qty"));
		assertEquals("0", row.get("inspectedqty"));
		assertEquals("120,24", db().getStringFromSQL("select group_concat(needinspectqty) from inspectionbakdly"
				+ " where sourcevchcode = 1 and sourcevchtype = 150 and isdownload = 0", null));

		InspectionList sales = InspectionFlow.openList(4, 10004);
		InspectionFlow.download(sales, "000002");
		String first = db().getStringFromSQL("select vchcode from inspectiondlyndx where sourcevchcode = 2 and sourcevchtype = 11", null);
		assertTrue("asks first", InspectionFlow.download(sales, "000002"));
		assertEquals("replaced", "1", db().getStringFromSQL(
				"select count(*) from inspectiondlyndx where sourcevchcode = 2 and sourcevchtype = 11", null));
		assertTrue(!first.equals(db().getStringFromSQL(
				"select vchcode from inspectiondlyndx where sourcevchcode = 2 and sourcevchtype = 11", null)));
		assertEquals("30 bottles and 2 boxes of 20", "30,40", db().getStringFromSQL("select group_concat(needinspectqty)"
				+ " from inspectionbakdly where sourcevchcode = 2 and sourcevchtype = 11", null));
		assertEquals("70", InspectionFlow.row(sales, "000002").get("qty"));
		// menu 17 lists the inspections of every type
		InspectionList all = InspectionFlow.openList(6, 0);
		assertNotNull(InspectionFlow.row(all, "000001"));
		assertNotNull(InspectionFlow.row(all, "000002"));
	}

	@Test
	public void billIsInspectedLineByLineSavedListedAndSubmitted() throws Exception {
		Store store = TestHost.start().getStore();
		String number = InspectionFlow.sourceBill(store, 150, new Object[] { "0000100001", 1, 3, 0 },
				new Object[] { "0000100002", 1, 2, 0 });
		InspectionList list = InspectionFlow.openList(0, 10000);
		InspectionFlow.download(list, number);
		BuyOrderInspection bill = InspectionFlow.open(list, number);
		Intent billIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(number, text(bill, R.id.textview_billselect));

		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		InspectionDetail detail = next(bill, InspectionDetail.class);
		Intent detailIntent = shadowOf(bill).getNextStartedActivity();
		// the picker lists the lines of this bill
		detail.findViewById(R.id.btn_search_ptype).performClick();
		Intent picker = answer(detail, picked("0000100001", "矿泉水 550ml").putExtra("userdefined01", "1"));
		assertEquals(billIntent.getIntExtra("vchcode", 0), picker.getIntExtra("vchcode", -1));
		assertEquals("3.0", text(detail, R.id.et_needinspectqty));
		assertEquals("0.0", text(detail, R.id.et_inspectedqty));
		double stock = 0;
		for (JSONObject r : store.query("goodsstocks", r -> "0000100001".equals(r.optString("ptypeid"))))
			stock += r.optDouble("qty");
		String shown = BigDecimal.valueOf(stock).stripTrailingZeros().toPlainString();
		assertNotNull("current stock from the stand-in", TestHost.waitFor(() -> shown.equals(text(detail, R.id.et_stockqty))));
		type(detail, R.id.et_inspectqty, "3");
		detail.findViewById(R.id.btn_continue).performClick();
		// by barcode: one line of the bill holds the product
		shadowOf(detail).clickMenuItem(R.id.abtn_search_barcode);
		answer(detail, new Intent().putExtra("barcode", "6901234500028"));
		assertEquals("2.0", text(detail, R.id.et_needinspectqty));
		assertEquals("1", text(detail, R.id.et_inspectqty));
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		shadowOf(bill).receiveResult(detailIntent, Activity.RESULT_OK, parceled(shadowOf(detail).getResultIntent()));
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save);
		assertTrue(bill.isFinishing());
		String vchcode = String.valueOf(billIntent.getIntExtra("vchcode", 0));
		assertEquals("1:3,2:1", db().getStringFromSQL("select group_concat(sourcedlyorder || ':' || inspectqty)"
				+ " from inspectionbakdly where vchcode = ? and isdownload = 1", new String[] { vchcode }));

		shadowOf(list).receiveResult(billIntent, Activity.RESULT_OK, null);
		Map<String, Object> row = InspectionFlow.row(list, number);
		assertEquals("5/4/1", row.get("qty") + "/" + row.get("inspectedqty") + "/" + row.get("notinspectqty"));
		assertEquals(list.getString(R.string.notover), row.get("over"));
		row.put("checked", true);
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_commit);
		int billid = Integer.parseInt(number);
		assertNotNull("accepted", TestHost.waitFor(() -> !db().isExistsBySQL(
				"select 1 from inspectiondlyndx where vchcode = ?", new String[] { vchcode })));
		JSONArray lines = store.query("srv_bills", b -> b.optInt("billid") == billid).get(0).getJSONArray("billdetail");
		assertEquals("left to inspect: 0 and 1", "3.0,1.0",
				lines.getJSONObject(0).getDouble("validqty") + "," + lines.getJSONObject(1).getDouble("validqty"));
	}
}
