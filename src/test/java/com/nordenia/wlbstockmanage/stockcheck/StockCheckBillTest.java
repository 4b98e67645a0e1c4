/*
 * Walks the stock-check bill under Robolectric: adding a bill from its list, picking warehouse,
 * checker and dates, adding counted lines, saving locally, submitting to the stub server and
 * reading its stock back. Further tests cover the checks that refuse a save, the date dialogs, and
 * how StockCheckBillFactory merges lines. Screens are driven by hand: Steps.next builds the screen
 * that was started last, Steps.answer returns results to pickers, and each detail screen's result
 * is passed to its bill through receiveResult.
 */
package com.nordenia.wlbstockmanage.stockcheck;

import static com.nordenia.wlbstockmanage.TestHost.parceled;
import static com.nordenia.wlbstockmanage.TestHost.stock;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static com.nordenia.wlbstockmanage.stockcheck.Steps.answer;
import static com.nordenia.wlbstockmanage.stockcheck.Steps.next;
import static com.nordenia.wlbstockmanage.stockcheck.Steps.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StockCheckBillTest {

	/**
	 * Action ids come from the common R, while the view ids below come from this module's R.
	 */
	private static final int ADD = com.nordenia.wlbcommon.R.id.abtn_add;
	private static final int SAVE = com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save;

	/** Logs in, opens menu 10 and taps Add on the list; returns the list (the new bill is its next screen). */
	private static StockCheckBillList addBill() throws Exception {
		Intent intent = TestHost.openMenu(TestHost.loginAsAdmin(), R.id.btn_checkinginventory, "10");
		// Page param 500 matches the vchtype 500 under which the saved bill is looked up below.
		assertEquals(500, intent.getIntExtra("pageparam", 0));
		StockCheckBillList list = Robolectric.buildActivity(StockCheckBillList.class, intent).setup().get();
		// Add only starts the bill screen, so callers build it with Steps.next.
		shadowOf(list).clickMenuItem(ADD);
		return list;
	}

	@Test
	public void countedBillIsSavedListedAndSetsTheServersStock() throws Exception {
		// start() hands over the stub server's Store, so stock can be read after the submit.
		Store store = TestHost.start().getStore();
		StockCheckBillList list = addBill();
		StockCheckBill bill = next(list, StockCheckBill.class);
		// next() only peeked the intent, so it is still there to be taken here and kept for the
		// list's receiveResult.
		Intent billIntent = shadowOf(list).getNextStartedActivity();
		bill.findViewById(R.id.textview_kfullname).performClick();
		// Pickers answer with a typeid; the saved bill is later looked up by these ids.
		answer(bill, picked("00002", "门店仓", ""));
		bill.findViewById(R.id.textview_efullname).performClick();
		answer(bill, picked("00001", "张伟", ""));
		// The arrival date is part of the lookup key for the saved bill.
		TestHost.pickDate(bill.findViewById(R.id.textview_arivedate), 2026, 12, 16);

		shadowOf(bill).clickMenuItem(ADD);
		StockCheckDetail detail = next(bill, StockCheckDetail.class);
		Intent detailIntent = shadowOf(bill).getNextStartedActivity();
		// by code: the typed code is the picker's search text; then 2 of unit 2
		type(detail, R.id.edt_ptype, "P001");
		detail.findViewById(R.id.btn_search_ptype).performClick();
		// answer() returns the picker's request, whose searchtext carries the typed code.
		assertEquals("P001", answer(detail, picked("0000100001", "矿泉水 550ml", "")).getStringExtra("searchtext"));
		detail.findViewById(R.id.ptype_unit).performClick();
		// Item 1 is unit 2, which shows as the ":2:" unit of the first saved line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(detail, R.id.ptype_qty, "2");
		// by barcode text; with continuous scan the scan first keeps the line above
		((CheckBox) detail.findViewById(R.id.chk_continuescan)).setChecked(true);
		shadowOf(detail).clickMenuItem(R.id.abtn_search_barcode);
		// The barcode resolves to orange juice, saved as 0000100002.
		answer(detail, new Intent().putExtra("barcode", "6901234500028"));
		assertEquals("橙汁 1L", text(detail, R.id.edt_ptype));
		type(detail, R.id.ptype_qty, "7");
		// Continue keeps this line of 7 before the third product is picked.
		detail.findViewById(R.id.btn_continue).performClick();
		// by the picker's result
		detail.findViewById(R.id.btn_search_ptype).performClick();
		answer(detail, picked("0000100004", "绿茶 500ml", ""));
		type(detail, R.id.ptype_qty, "9");
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		// The result is parceled first so the bill gets copied extras, as on a device.
		shadowOf(bill).receiveResult(detailIntent, Activity.RESULT_OK, parceled(shadowOf(detail).getResultIntent()));

		shadowOf(bill).clickMenuItem(SAVE);
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		// Picks the newest type-500 bill with this warehouse, checker and arrival date.
		String vchcode = db.getStringFromSQL("select max(vchcode) from dlyndx where vchtype = 500 and ktypeid = ?"
				+ " and etypeid = ? and arrivedate = ?", new String[] { "00002", "00001", "2026-12-16" });
		// Each line is read as ptypeid:qty:unit:price; stripping ".0:" turns 2.0 into 2. The first
		// line keeps unit 2, so lines are stored in the unit chosen.
		assertEquals("0000100001:2:2:0,0000100002:7:1:0,0000100004:9:1:0", db.getStringFromSQL(
				"select group_concat(ptypeid || ':' || qty || ':' || unit || ':' || price) from bakdly where vchcode = ?",
				new String[] { vchcode }).replace(".0:", ":"));

		// Returns control to the list before its rows are searched for the saved vchcode.
		shadowOf(list).receiveResult(billIntent, Activity.RESULT_CANCELED, null);
		Map<String, Object> row = Steps.row(list, R.id.ListView01, "vchcode", vchcode);
		assertEquals("2026-12-16 门店仓", row.get("date") + " " + row.get("kfullname"));
		// Setting checked in the row's map marks it for the commit.
		row.put("checked", true);
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_commit);
		// accepted; bautodeletesumbitbill, on by default, then deletes the bill here
		assertNotNull(TestHost.waitFor(() -> !db.isExistsBySQL("select 1 from dlyndx where vchcode = ?",
				new String[] { vchcode })));
		// 2 of unit 2 at 24 per unit gives 48; the lines in unit 1 stay at 7 and 9.
		assertEquals("2 boxes of 24", 48, stock(store, "0000100001", "00002"), 0);
		assertEquals(7, stock(store, "0000100002", "00002"), 0);
		assertEquals(9, stock(store, "0000100004", "00002"), 0);
	}

	@Test
	public void saveIsRefusedWithoutCheckerWarehouseRightValidDatesOrCountedLines() throws Exception {
		// Each save below fails on the first check still failing, so the fixes must follow this
		// order: checker, warehouse right, arrival date, end date, lines.
		StockCheckBill bill = next(addBill(), StockCheckBill.class);
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		shadowOf(bill).clickMenuItem(SAVE);
		assertEquals(bill.getString(R.string.CheckBill_msg_etypeerror), ShadowToast.getTextOfLatestToast());
		bill.findViewById(R.id.textview_efullname).performClick();
		answer(bill, picked("00001", "张伟", ""));
		// Removes every warehouse right of the operator.
		db.execSQL("delete from t_base_stocklimit where loginid = ?", new String[] { Constants.OPERATORID });
		shadowOf(bill).clickMenuItem(SAVE);
		assertEquals("no warehouse right at all", bill.getString(R.string.CheckBill_msg_ktypelimit),
				ShadowToast.getTextOfLatestToast());
		// Gives back one right, so the next save reaches the date check.
		db.execSQL("insert into t_base_stocklimit(typeid, loginid) values ('00001', ?)", new String[] { Constants.OPERATORID });
		TestHost.pickDate(bill.findViewById(R.id.textview_arivedate), 1989, 12, 29);
		shadowOf(bill).clickMenuItem(SAVE);
		assertEquals(bill.getString(R.string.CheckBill_msg_dateerror), ShadowToast.getTextOfLatestToast());
		TestHost.pickDate(bill.findViewById(R.id.textview_arivedate), 2026, 12, 1);
		TestHost.pickDate(bill.findViewById(R.id.textview_enddate), 1989, 12, 29);
		shadowOf(bill).clickMenuItem(SAVE);
		assertEquals(bill.getString(R.string.CheckBill_msg_enddateerror), ShadowToast.getTextOfLatestToast());
		TestHost.pickDate(bill.findViewById(R.id.textview_enddate), 2026, 12, 1);
		shadowOf(bill).clickMenuItem(SAVE);
		assertEquals(bill.getString(R.string.pleasechooseptype), ShadowToast.getTextOfLatestToast());

		shadowOf(bill).clickMenuItem(ADD);
		StockCheckDetail detail = next(bill, StockCheckDetail.class);
		detail.findViewById(R.id.btn_search_ptype).performClick();
		answer(detail, picked("0000100002", "橙汁 1L", ""));
		type(detail, R.id.ptype_qty, ""); // empty counts as 0
		detail.findViewById(R.id.btn_continue).performClick();
		// A zero count is refused.
		assertEquals(detail.getString(R.string.PtypeDetailInfo_msg_wrongzerocunhuo), ShadowToast.getTextOfLatestToast());
		// No result was set, so the bill gets nothing back.
		assertNull("no line kept", shadowOf(detail).getResultIntent());
	}

	/** A date dialog confirmed without moving its picker keeps the date it opened on. */
	@Test
	public void dateDialogConfirmedAsShownKeepsItsDate() throws Exception {
		StockCheckBill bill = next(addBill(), StockCheckBill.class);
		View end = bill.findViewById(R.id.textview_enddate);
		TestHost.pickDate(end, 2026, 12, 1);
		end.performClick(); // moved to the 20th, then cancelled
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2026, 11, 20);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestHost.pickDate(end, 2026, 12, 1);
		// The end date still reads the 1st after the dialog moved to the 20th.
		assertEquals("2026-12-01", text(bill, R.id.textview_enddate));

		shadowOf(bill).clickMenuItem(ADD);
		StockCheckDetail detail = next(bill, StockCheckDetail.class);
		Intent detailIntent = shadowOf(bill).getNextStartedActivity();
		detail.findViewById(R.id.btn_search_ptype).performClick();
		answer(detail, picked("0000100002", "橙汁 1L", ""));
		type(detail, R.id.ptype_qty, "3");
		// The line also carries a production date.
		TestHost.pickDate(detail.findViewById(R.id.ll_prodate), 2026, 3, 1);
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		shadowOf(bill).receiveResult(detailIntent, Activity.RESULT_OK, parceled(shadowOf(detail).getResultIntent()));
		((ListView) bill.findViewById(R.id.listview_detail_list)).performItemClick(null, 0, 0);
		StockCheckDetail edit = next(bill, StockCheckDetail.class);
		TestHost.pickDate(edit.findViewById(R.id.ll_prodate), 2026, 3, 1);
		assertEquals("the line's stored date", "2026-03-01", text(edit, R.id.ptype_prodate));
	}

	@Test
	public void linesOfOneProductBatchAndDateAreMergedInTheBaseUnit() throws Exception {
		TestHost.loginAsAdmin();
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		// A bare header row gives the factory a vchcode to read lines for.
		db.execSQL("insert into dlyndx(vchtype) values (500)");
		int vchcode = db.getIntFromSQL("select max(vchcode) from dlyndx", null);
		// Each row holds ptypeid, blockno, prodate, unit and qty.
		for (Object[] l : new Object[][] { { "0000100001", "", "", 1, 5 }, { "0000100003", "B1", "2025-03-01", 2, 0.5 },
				{ "0000100001", "", "", 2, 1 }, { "0000100003", "B1", "2025-03-01", 1, 3 }, { "0000100003", "B2", "2025-03-15", 1, 4 } })
			db.execSQL("insert into bakdly(vchcode, ptypeid, blockno, prodate, unit, qty, price) values (?, ?, ?, ?, ?, ?, 0)",
					new Object[] { vchcode, l[0], l[1], l[2], l[3], l[4] });
		// packageBillDetail reads this bill's lines into one JSON object per product, batch and
		// date.
		JSONArray detail = new StockCheckBillFactory(RuntimeEnvironment.getApplication(), db).packageBillDetail(vchcode);
		String merged = "";
		for (int i = 0; i < detail.length(); i++) {
			JSONObject l = detail.getJSONObject(i);
			// Collects the lines in the order the factory returns them.
			merged += l.getString("ptypeid") + "/" + l.getString("blockno") + "/" + l.getString("prodate") + "=" + l.getDouble("qty") + " ";
		}
		// unit 2 counts unitrate1 (24 for both products) base units
		assertEquals("0000100001//=29.0 0000100003/B1/2025-03-01=15.0 0000100003/B2/2025-03-15=4.0 ", merged);
	}
}
