package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.parceled;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The steps a user takes in the bill screens, shared by the bill tests. */
public final class BillSteps {

	private static Store store; // kept here: TestHost.start() forgets the current server

	public static Intent login() throws Exception {
		store = TestHost.start().getStore();
		return TestHost.loginAsAdmin();
	}

	/** Taps "bills" and the entry with this menu id on the main menu; gives the list it opens. */
	public static BillList openList(Intent main, String menuid, int pageparam) throws Exception {
		Intent list = TestHost.openMenu(main, com.nordenia.wlbstockmanage.R.id.btn_bills, menuid);
		assertEquals(pageparam, list.getIntExtra("pageparam", -1));
		return (BillList) start(list);
	}

	public static BillList openList(String menuid, int pageparam) throws Exception {
		return openList(login(), menuid, pageparam);
	}

	/** Starts the screen with a copy of the intent, marshalled as the system hands it over. */
	public static Activity start(Intent intent) throws Exception {
		return TestHost.open(parceled(intent));
	}

	/** The last started screen, left in place: to see that an action starts none. */
	public static Object lastStarted(Activity a) {
		return shadowOf(a).peekNextStartedActivityForResult();
	}

	/** Hands the finished screen's result back to the one that started it. */
	public static void result(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				parceled(shadowOf(done).getResultIntent()));
	}

	public static AllBillParent newBill(BillList list) throws Exception {
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		return (AllBillParent) start(started(list));
	}

	/** Taps a header field and answers its picker with this row. */
	public static void pick(Activity bill, int field, String typeid, String name) {
		bill.findViewById(field).performClick();
		shadowOf(bill).receiveResult(started(bill), Activity.RESULT_OK,
				new Intent().putExtra("typeid", typeid).putExtra("name", name));
	}

	/** Add: the product picker returns these products at this price; gives the line editor that opens. */
	public static PtypeDetailInfo addProducts(AllBillParent bill, double price, String... typeids) throws Exception {
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		Intent picker = started(bill);
		ArrayList<String> ids = new ArrayList<String>();
		HashMap<String, Double> prices = new HashMap<String, Double>(), discounts = new HashMap<String, Double>();
		for (String id : typeids) {
			ids.add(id);
			prices.put(id, price);
			discounts.put(id, 0d);
		}
		shadowOf(bill).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ptypeidlis", ids)
				.putExtra("ptypepricelis", prices).putExtra("ptypediscountlis", discounts));
		return (PtypeDetailInfo) start(started(bill));
	}

	/** Taps a line of the bill; gives the line editor. */
	public static PtypeDetailInfo openLine(AllBillParent bill, int row) throws Exception {
		((ListView) bill.findViewById(R.id.listview_detail_list)).performItemClick(null, row, row);
		return (PtypeDetailInfo) start(started(bill));
	}

	public static int lines(AllBillParent bill) {
		return ((ListView) bill.findViewById(R.id.listview_detail_list)).getAdapter().getCount();
	}

	/** Types the quantity (and price) in the line editor and saves it back into the bill. */
	public static void editLine(AllBillParent bill, PtypeDetailInfo line, String qty, String price) {
		type(line, R.id.ptype_qty, qty);
		if (price != null)
			type(line, R.id.ptype_price, price);
		shadowOf(line).clickMenuItem(R.id.abtn_save);
		result(bill, line);
	}

	/** Scan: the code typed in the scan screen comes back to the bill. */
	public static void scan(AllBillParent bill, String code) throws Exception {
		shadowOf(bill).clickMenuItem(R.id.abtn_barcode);
		Activity scan = start(started(bill));
		type(scan, com.nordenia.wlbmiddleware.R.id.txtResult, code);
		scan.findViewById(com.nordenia.wlbmiddleware.R.id.return_scan_result).performClick();
		result(bill, scan);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until this toast shows (at most ten seconds); gives the last toast. */
	public static String awaitToast(String expected) throws InterruptedException {
		TestHost.waitFor(() -> expected.equals(toast()));
		return toast();
	}

	/** Saves the bill and goes back to the list; gives the saved bill's vchcode. */
	public static int saveAndClose(BillList list, AllBillParent bill) {
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		int vchcode = db().getIntFromSQL("select max(vchcode) from dlyndx", null);
		bill.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(list, bill);
		return vchcode;
	}

	/** The list's row of this bill, or null. */
	public static Map<String, Object> row(BillList list, int vchcode) {
		for (Map<String, Object> row : list.mListItem)
			if (((Integer) row.get("vchcode")) == vchcode)
				return row;
		return null;
	}

	public static void tap(BillList list, int vchcode) {
		list.listView.performItemClick(null, list.mListItem.indexOf(row(list, vchcode)), 0);
	}

	/** Ticks the bill's check box in the list and taps a menu entry. */
	public static void checkAnd(BillList list, int vchcode, int menuItem) {
		View row = list.tableAdapter.getView(list.mListItem.indexOf(row(list, vchcode)), null, list.listView);
		((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0).performClick();
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(menuItem);
	}

	/** Ticks the bill, taps submit and waits for the answer. */
	public static String submit(BillList list, int vchcode) throws Exception {
		checkAnd(list, vchcode, R.id.abtn_overflowmenu_commit);
		return TestHost.waitFor(BillSteps::toast);
	}

	public static void keepSubmittedBills() {
		db().execSQL("update t_sys_config set value = 'false' where name = 'bautodeletesumbitbill'");
	}

	/** A bill (or template) of 2 x 3 of one product, as the editor saves it; gives its vchcode. */
	public static int seedBill(boolean templet, int vchtype, String btypeid, String ktypeid, String ktypeid2,
			String summary, String ptypeid) {
		String t = templet ? "templet" : "";
		db().execSQL("insert into dlyndx" + t + " (vchtype, date, arrivedate, loginid, btypeid, dtypeid, etypeid, ktypeid,"
				+ " ktypeid2, userdefined01, userdefined02, userdefined03, submitcount, summary) values"
				+ " (?, '2026-12-01', '2026-12-01', '1', ?, '', '', ?, ?, '', '', '', 0, ?)",
				new Object[] { vchtype, btypeid, ktypeid, ktypeid2, summary });
		int vchcode = db().getIntFromSQL("select max(vchcode) from dlyndx" + t, null);
		db().execSQL("update dlyndxtemplet set templetname = summary");
		db().execSQL("insert into bakdly" + t + " (vchcode, ptypeid, atypeid, qty, price, discount, total, unit, comment)"
				+ " values (?, ?, '', 2, 3, 1, 6, 1, '')", new Object[] { vchcode, ptypeid });
		return vchcode;
	}

	/** The bills the stand-in holds with this summary. */
	public static List<JSONObject> srvBills(String summary) {
		return store.query("srv_bills", r -> r.optJSONObject("billtitle") != null
				&& summary.equals(r.optJSONObject("billtitle").optString("summary")));
	}

	/** The stand-in's stock of a product in a warehouse. */
	public static double stock(String ptypeid, String ktypeid) throws JSONException {
		return TestHost.stock(store, ptypeid, ktypeid);
	}
}
