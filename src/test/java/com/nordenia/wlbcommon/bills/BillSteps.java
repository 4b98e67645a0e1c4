package com.nordenia.wlbcommon.bills;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.barcode.CaptureActivity;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.view.ListViewCheckBox;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The steps a user takes in the bill screens, shared by the bill tests (not a test itself). */
public final class BillSteps {

	public static SQLiteTemplate db() {
		return SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
	}

	/** Logs in as a new user; gives the main menu's intent. */
	public static Intent login() throws Exception {
		store = TestHost.start().getStore();
		return TestHost.loginAsAdmin();
	}

	/** Logs in, taps "bills" and the entry with this menu id on the main menu; returns the list it opens. */
	public static BillList openList(String menuid, int pageparam) throws Exception {
		return openList(login(), menuid, pageparam);
	}

	public static BillList openList(Intent main, String menuid, int pageparam) throws Exception {
		Intent list = TestHost.openMenu(main, com.nordenia.wlbstockmanage.R.id.btn_bills, menuid);
		assertEquals(pageparam, list.getIntExtra("pageparam", -1));
		return (BillList) start(list);
	}

	/** Starts the screen with a copy of the intent, marshalled as the system hands it over. */
	public static Activity start(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), copy(intent)).setup().get();
	}

	static Intent copy(Intent intent) {
		if (intent == null)
			return null;
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** The intent of the screen the activity started last for a result. */
	public static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Hands the finished screen's result back to the one that started it. */
	public static void result(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				copy(shadowOf(done).getResultIntent()));
	}

	public static AllBillParent newBill(BillList list) throws Exception {
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		return (AllBillParent) start(started(list));
	}

	/** Taps a header field and answers its picker with this row. */
	public static void pick(AllBillParent bill, int field, String typeid, String name) {
		bill.findViewById(field).performClick();
		shadowOf(bill).receiveResult(started(bill), Activity.RESULT_OK,
				new Intent().putExtra("typeid", typeid).putExtra("name", name));
	}

	/** Add → the product picker returns these products at this price; the line editor opens on the first. */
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

	/** Taps a line of the bill; the line editor opens. */
	public static PtypeDetailInfo openLine(AllBillParent bill, int row) throws Exception {
		((ListView) bill.findViewById(R.id.listview_detail_list)).performItemClick(null, row, row);
		return (PtypeDetailInfo) start(started(bill));
	}

	public static void type(Activity a, int field, String text) {
		((EditText) a.findViewById(field)).setText(text);
	}

	/** Types quantity (and price when given) in the line editor, saves and hands the lines back. */
	public static void editLine(AllBillParent bill, PtypeDetailInfo line, String qty, String price) {
		type(line, R.id.ptype_qty, qty);
		if (price != null)
			type(line, R.id.ptype_price, price);
		shadowOf(line).clickMenuItem(R.id.abtn_save);
		result(bill, line);
	}

	/** Scan → the code typed in the scan screen comes back to the bill. */
	public static void scan(AllBillParent bill, String code) throws Exception {
		shadowOf(bill).clickMenuItem(R.id.abtn_barcode);
		CaptureActivity scan = (CaptureActivity) start(started(bill));
		((EditText) scan.findViewById(com.nordenia.wlbmiddleware.R.id.txtResult)).setText(code);
		scan.findViewById(com.nordenia.wlbmiddleware.R.id.return_scan_result).performClick();
		result(bill, scan);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until this toast shows (at most ten seconds); gives the last toast. */
	public static String awaitToast(String expected) throws InterruptedException {
		TestHost.waitFor(() -> expected.equals(toast()));
		return toast();
	}

	/** Saves the bill, leaves it with Back and returns to the list; gives the saved bill's vchcode. */
	public static int saveAndClose(BillList list, AllBillParent bill) {
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		int vchcode = db().getIntFromSQL("select max(vchcode) from dlyndx", null);
		bill.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(list, bill);
		return vchcode;
	}

	/** The list's row of this bill, or null. */
	public static java.util.Map<String, Object> row(BillList list, int vchcode) {
		for (java.util.Map<String, Object> row : list.mListItem)
			if (((Integer) row.get("vchcode")) == vchcode)
				return row;
		return null;
	}

	/** Ticks the bill's check box in the list and taps a menu entry (submit or delete). */
	public static void checkAnd(BillList list, int vchcode, int menuItem) {
		int i = list.mListItem.indexOf(row(list, vchcode));
		View view = list.tableAdapter.getView(i, null, list.listView);
		((ListViewCheckBox) ((LinearLayout) ((LinearLayout) view).getChildAt(0)).getChildAt(0)).performClick();
		System.out.println("DBG " + i + " " + list.mListItem + " " + list.tableAdapter.getCheckedItemCount());
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(menuItem);
	}

	/** Submits the checked bill and waits for the answer's toast. */
	public static String submit(BillList list, int vchcode) throws Exception {
		checkAnd(list, vchcode, R.id.abtn_overflowmenu_commit);
		return TestHost.waitFor(BillSteps::toast);
	}

	/** A bill (or template) of two units at 3 of one product, as the editor saves it; gives its vchcode. */
	public static int seedBill(boolean templet, int vchtype, String btypeid, String ktypeid, String ktypeid2,
			String summary, String ptypeid) {
		ContentValues ndx = new ContentValues();
		ndx.put("vchtype", vchtype);
		ndx.put("date", "2026-12-01");
		ndx.put("arrivedate", "2026-12-01");
		ndx.put("loginid", Constants.OPERATORID);
		ndx.put("btypeid", btypeid);
		ndx.put("ktypeid", ktypeid);
		ndx.put("ktypeid2", ktypeid2);
		for (String name : new String[] { "dtypeid", "etypeid", "userdefined01", "userdefined02", "userdefined03" })
			ndx.put(name, "");
		ndx.put("submitcount", 0);
		ndx.put("summary", summary);
		if (templet)
			ndx.put("templetname", summary);
		long vchcode = db().insert(templet ? "dlyndxtemplet" : "dlyndx", ndx);
		ContentValues dly = new ContentValues();
		dly.put("vchcode", vchcode);
		dly.put("ptypeid", ptypeid);
		dly.put("atypeid", "");
		dly.put("qty", 2);
		dly.put("price", 3);
		dly.put("discount", 1);
		dly.put("total", 6);
		dly.put("unit", 1);
		dly.put("comment", "");
		db().insert(templet ? "bakdlytemplet" : "bakdly", dly);
		return (int) vchcode;
	}

	public static void keepSubmittedBills() {
		db().execSQL("update t_sys_config set value = 'false' where name = 'bautodeletesumbitbill'");
	}

	/** The stand-in's store (kept at the start: TestHost.start() would forget the current server). */
	private static Store store;

	/** The bills the stand-in holds with this summary. */
	public static List<JSONObject> srvBills(String summary) {
		return store.query("srv_bills",
				r -> r.optJSONObject("billtitle") != null && summary.equals(r.optJSONObject("billtitle").optString("summary")));
	}

	/** The stand-in's stock of a product in a warehouse. */
	public static double stock(String ptypeid, String ktypeid) {
		double qty = 0;
		for (JSONObject r : store.query("goodsstocks",
				r -> ptypeid.equals(r.optString("ptypeid")) && ktypeid.equals(r.optString("ktypeid"))))
			qty += r.optDouble("qty");
		return qty;
	}
}
