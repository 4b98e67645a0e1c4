/*
 * Tests the downloaded-bill inspection list end to end against the server's Store. The tests
 * download purchase-order and sales bills and check the quantities stored locally. They inspect
 * lines by picker, barcode and scan, and check the list's totals. They submit and read back the
 * server's bill lines. Local tables are read with plain SQL through sql(), and server data through
 * Store queries. Bills that a test adds with sourceBill get fresh numbers, so the tests don't need
 * to clear earlier rows.
 */
package com.nordenia.wlbstockmanage.inspection;

import static com.nordenia.wlbstockmanage.TestHost.parceled;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static com.nordenia.wlbstockmanage.stockcheck.Steps.answer;
import static com.nordenia.wlbstockmanage.stockcheck.Steps.next;
import static com.nordenia.wlbstockmanage.stockcheck.Steps.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InspectionListTest {

	/**
	 * Returns the first column of the query as a string, which is enough for counts, single ids
	 * and group_concat lists.
	 */
	private static String sql(String select) {
		return SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID).getStringFromSQL(select, null);
	}

	@Test
	public void purchaseOrderAndSalesBillAreDownloadedAndASecondDownloadAsksAndReplaces() throws Exception {
		// Menu 11 opens purchase-order inspection with pageparam 10000. Bill 000001 comes from the
		// server's seed data.
		InspectionList orders = InspectionFlow.openList("11", 10000);
		InspectionFlow.download(orders, "000001");
		// The quantity is in base units: 5 boxes of 24 plus 24 bottles give 120 + 24 = 144, with
		// nothing inspected yet.
		assertEquals("5 boxes of 24 and 24 bottles", "144/0", InspectionFlow.row(orders, "000001").get("qty") + "/"
				+ InspectionFlow.row(orders, "000001").get("inspectedqty"));
		// Each line's needed quantity is stored in base units, 120 and 24, in line order.
		assertEquals("120,24", sql("select group_concat(needinspectqty) from inspectionbakdly"
				+ " where sourcevchcode = 1 and sourcevchtype = 150 and isdownload = 0"));

		InspectionList sales = InspectionFlow.openList("15", 10004);
		InspectionFlow.download(sales, "000002");
		String where = " from inspectiondlyndx where sourcevchcode = 2 and sourcevchtype = 11";
		String first = sql("select vchcode" + where);
		// A second download of the same bill asks first, then leaves one local copy under a new
		// vchcode.
		assertTrue("asks first", InspectionFlow.download(sales, "000002"));
		assertEquals("replaced", "1", sql("select count(*)" + where));
		assertNotEquals(first, sql("select vchcode" + where));
		// 30 bottles plus 2 boxes of 20 give 30 and 40, which sum to the 70 checked in the
		// all-bills list.
		assertEquals("30 bottles and 2 boxes of 20", "30,40", sql("select group_concat(needinspectqty)"
				+ " from inspectionbakdly where sourcevchcode = 2 and sourcevchtype = 11"));

		// Menu 17 with pageparam 0 lists bills of both kinds.
		InspectionList all = InspectionFlow.openList("17", 0);
		assertNotNull(InspectionFlow.row(all, "000001"));
		assertEquals("70", InspectionFlow.row(all, "000002").get("qty"));
	}

	@Test
	public void billIsInspectedLineByLineSavedListedAndSubmitted() throws Exception {
		Store store = TestHost.start().getStore();
		// Lines are {ptypeid, unit, qty, validqty}: quantities 3 and 2, with nothing validated
		// yet.
		String number = InspectionFlow.sourceBill(store, 150, new Object[] { "0000100001", 1, 3, 0 },
				new Object[] { "0000100002", 1, 2, 0 });
		InspectionList list = InspectionFlow.openList("11", 10000);
		InspectionFlow.download(list, number);
		BuyOrderInspection bill = InspectionFlow.open(list, number);
		// The intent that started the bill screen carries the local vchcode. The picker and the
		// submit check below use it.
		Intent billIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(number, text(bill, R.id.textview_billselect));

		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		InspectionDetail detail = next(bill, InspectionDetail.class);
		Intent detailIntent = shadowOf(bill).getNextStartedActivity();
		// the picker lists this bill's lines and returns the line's number
		detail.findViewById(R.id.btn_search_ptype).performClick();
		Intent picker = answer(detail, picked("0000100001", "矿泉水 550ml", "1"));
		assertEquals(billIntent.getIntExtra("vchcode", 0), picker.getIntExtra("vchcode", -1));
		assertEquals("3.0/0.0", text(detail, R.id.et_needinspectqty) + "/" + text(detail, R.id.et_inspectedqty));
		// The stock the screen should show is the product's qty summed over all the store's
		// warehouse rows, shown as a whole number.
		double stock = 0;
		for (JSONObject r : store.query("goodsstocks", r -> "0000100001".equals(r.optString("ptypeid"))))
			stock += r.optDouble("qty");
		String shown = String.valueOf((int) stock);
		assertNotNull("current stock from the stand-in", TestHost.waitFor(() -> shown.equals(text(detail, R.id.et_stockqty))));
		type(detail, R.id.et_inspectqty, "3");
		detail.findViewById(R.id.btn_continue).performClick();
		// by barcode
		shadowOf(detail).clickMenuItem(R.id.abtn_search_barcode);
		// A scanned barcode selects the second line. Its needed quantity is 2.0 and its inspect
		// quantity starts at 1.
		answer(detail, new Intent().putExtra("barcode", "6901234500028"));
		assertEquals("2.0/1", text(detail, R.id.et_needinspectqty) + "/" + text(detail, R.id.et_inspectqty));
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		shadowOf(bill).receiveResult(detailIntent, Activity.RESULT_OK, parceled(shadowOf(detail).getResultIntent()));
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save);
		int vchcode = billIntent.getIntExtra("vchcode", 0);

		shadowOf(list).receiveResult(billIntent, Activity.RESULT_OK, null);
		Map<String, Object> row = InspectionFlow.row(list, number);
		// Needed 3 + 2 = 5, inspected 3 + 1 = 4, and 5 − 4 = 1 left, so the bill is not over.
		assertEquals("5/4/1", row.get("qty") + "/" + row.get("inspectedqty") + "/" + row.get("notinspectqty"));
		assertEquals(list.getString(R.string.notover), row.get("over"));
		// Marks the row as checked in the adapter's own map, the way its checkbox would.
		row.put("checked", true);
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_commit);
		// With the default delete-after-submit setting, an accepted bill is removed from the local
		// table.
		assertNotNull("accepted (and deleted here)", TestHost.waitFor(() ->
				sql("select vchcode from inspectiondlyndx where vchcode = " + vchcode).isEmpty()));
		JSONArray lines = store.query("srv_bills", b -> b.optInt("billid") == Integer.parseInt(number)).get(0)
				.getJSONArray("billdetail");
		// The server lines' validqty becomes the inspected amounts, 3 and 1, leaving 3 − 3 = 0 and
		// 2 − 1 = 1 to inspect.
		assertEquals("left to inspect: 0 and 1", "3.0,1.0",
				lines.getJSONObject(0).getDouble("validqty") + "," + lines.getJSONObject(1).getDouble("validqty"));
	}

	private static int pubufts(Store store, String number) {
		// The test reads this field as 0 for a bill never accepted and 1 for a bill accepted once.
		return store.query("srv_bills", b -> b.optInt("billid") == Integer.parseInt(number)).get(0).optInt("pubufts");
	}

	@Test
	public void billNotYetInspectedOrAlreadySubmittedIsNotSubmitted() throws Exception {
		Store store = TestHost.start().getStore();
		// Two bills of vchtype 151: one never inspected, and one whose single line needs only 1.
		String fresh = InspectionFlow.sourceBill(store, 151, new Object[] { "0000100002", 1, 2, 0 });
		String done = InspectionFlow.sourceBill(store, 151, new Object[] { "0000100002", 1, 1, 0 });
		InspectionList list = InspectionFlow.openList("14", 10003);
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		// Keeps submitted bills in the local list, so the second submit below can be refused.
		db.execSQL("update t_sys_config set value = 'false' where name = 'bautodeletesumbitbill'");
		InspectionFlow.download(list, fresh);
		InspectionFlow.download(list, done);
		int commit = com.nordenia.wlbcommon.R.id.abtn_overflowmenu_commit;

		InspectionFlow.row(list, fresh).put("checked", true);
		shadowOf(list).clickMenuItem(commit);
		// A bill with nothing inspected is refused before anything is sent.
		assertEquals(list.getString(R.string.couldnotsubmit), ShadowToast.getTextOfLatestToast());

		BuyOrderInspection bill = InspectionFlow.open(list, done);
		Intent billIntent = shadowOf(list).getNextStartedActivity();
		// One scan on the bill screen adds one to its only line, which fully inspects the bill
		// that needs 1.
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
		// A bill already submitted once is refused a second time.
		assertEquals(list.getString(R.string.submitmore), ShadowToast.getTextOfLatestToast());
		assertEquals("only the inspected one, once", "0/1", pubufts(store, fresh) + "/" + pubufts(store, done));
	}

	/** Add on the bill, and its line 1 (product 0000100004) picked in the picker. */
	private static InspectionDetail pickLine1(BuyOrderInspection bill) {
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		InspectionDetail detail = next(bill, InspectionDetail.class);
		detail.findViewById(R.id.btn_search_ptype).performClick();
		answer(detail, picked("0000100004", "绿茶 500ml", "1"));
		return detail;
	}

	@Test
	public void inspectQuantityAboveNeededMinusInspectedIsRefused() throws Exception {
		Store store = TestHost.start().getStore();
		// Both bills hold the same product. The first needs 5 with 3 already validated, and the
		// second needs 2.
		String first = InspectionFlow.sourceBill(store, 150, new Object[] { "0000100004", 1, 5, 3 });
		String second = InspectionFlow.sourceBill(store, 150, new Object[] { "0000100004", 1, 2, 0 });
		InspectionList list = InspectionFlow.openList("11", 10000);
		InspectionFlow.download(list, first);
		InspectionFlow.download(list, second);
		// The needed quantity comes from the bill's own line, not from the other bill that holds
		// the same product.
		assertEquals("needed on this bill's own line", "2.0",
				text(pickLine1(InspectionFlow.open(list, second)), R.id.et_needinspectqty));
		// Drains the started intent, so the next read returns the first bill's intent.
		shadowOf(list).getNextStartedActivity();

		BuyOrderInspection bill = InspectionFlow.open(list, first);
		Intent billIntent = shadowOf(list).getNextStartedActivity();
		InspectionDetail detail = pickLine1(bill);
		Intent detailIntent = shadowOf(bill).getNextStartedActivity();
		assertEquals("5.0/3.0", text(detail, R.id.et_needinspectqty) + "/" + text(detail, R.id.et_inspectedqty));
		type(detail, R.id.et_inspectqty, "0");
		detail.findViewById(R.id.btn_continue).performClick();
		assertEquals(detail.getString(R.string.inspectqtynotzero), ShadowToast.getTextOfLatestToast());
		// 3 is more than 5 − 3 = 2 still to inspect, so it is refused. 2 below is accepted.
		type(detail, R.id.et_inspectqty, "3");
		detail.findViewById(R.id.btn_continue).performClick();
		assertEquals(detail.getString(R.string.inspectqtysobig), ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_inspectqty, "2");
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		shadowOf(bill).receiveResult(detailIntent, Activity.RESULT_OK, parceled(shadowOf(detail).getResultIntent()));
		// a scan on the bill adds one to the line, but not beyond what is needed
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_barcode);
		// The line already stands at 5 of 5, so one more from the scan is refused.
		answer(bill, new Intent().putExtra("barcode", "6901234500042"));
		assertEquals(bill.getString(R.string.inspectionqtybiger), ShadowToast.getTextOfLatestToast());
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save);

		shadowOf(list).receiveResult(billIntent, Activity.RESULT_OK, null);
		Map<String, Object> row = InspectionFlow.row(list, first);
		// All 5 are now inspected, so nothing is left and the bill counts as over.
		assertEquals("5/5/0", row.get("qty") + "/" + row.get("inspectedqty") + "/" + row.get("notinspectqty"));
		assertEquals(list.getString(R.string.over), row.get("over"));
	}
}
