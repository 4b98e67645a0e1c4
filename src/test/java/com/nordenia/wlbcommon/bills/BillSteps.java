package com.nordenia.wlbcommon.bills;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.barcode.CaptureActivity;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.SubmenuModel;
import com.nordenia.wlbmiddleware.view.ListViewCheckBox;
import com.nordenia.wlbstockmanage.StockManageMainActivity;
import com.nordenia.wlbstockmanage.TestHost;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** The steps a user takes in the bill screens, shared by the bill tests (not a test itself). */
public final class BillSteps {

	static SQLiteTemplate db() {
		return SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
	}

	/** Logs in, taps "bills" on the main menu and the entry with this pageparam; returns the list it opens. */
	static BillList openList(int pageparam) throws Exception {
		Intent main = TestHost.loginAsAdmin();
		StockManageMainActivity menu = Robolectric.buildActivity(StockManageMainActivity.class, main).setup().get();
		menu.findViewById(com.nordenia.wlbstockmanage.R.id.btn_bills).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter entries = dialog.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++)
			if (((SubmenuModel) entries.getItem(i)).param == pageparam)
				shadowOf(dialog).clickOnItem(i);
		Intent list = shadowOf(menu).getNextStartedActivity();
		assertEquals(pageparam, list.getIntExtra("pageparam", -1));
		return (BillList) start(list);
	}

	/** Starts the screen with a copy of the intent, marshalled as the system hands it over. */
	static Activity start(Intent intent) throws Exception {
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

	/** Hands the finished screen's result back to the one that started it. */
	static void result(Activity caller, Activity done) {
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				copy(shadowOf(done).getResultIntent()));
	}

	/** The screen the activity started last, for a result. */
	static ShadowActivity.IntentForResult started(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult();
	}

	static AllBillParent newBill(BillList list) throws Exception {
		shadowOf(list).clickMenuItem(R.id.abtn_add);
		return (AllBillParent) start(started(list).intent);
	}

	/** Taps a header field and answers its picker with this row. */
	static void pick(AllBillParent bill, int field, String typeid, String name) {
		bill.findViewById(field).performClick();
		shadowOf(bill).receiveResult(started(bill).intent, Activity.RESULT_OK,
				new Intent().putExtra("typeid", typeid).putExtra("name", name));
	}

	/** Add → the product picker returns these products (price 2.5, no discount); the line editor opens. */
	static PtypeDetailInfo addProducts(AllBillParent bill, String... typeids) throws Exception {
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		Intent picker = started(bill).intent;
		ArrayList<String> ids = new ArrayList<String>();
		HashMap<String, Double> prices = new HashMap<String, Double>(), discounts = new HashMap<String, Double>();
		for (String id : typeids) {
			ids.add(id);
			prices.put(id, 2.5);
			discounts.put(id, 0d);
		}
		shadowOf(bill).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("ptypeidlis", ids)
				.putExtra("ptypepricelis", prices).putExtra("ptypediscountlis", discounts));
		return (PtypeDetailInfo) start(started(bill).intent);
	}

	/** Types quantity (and price when given) in the line editor, saves and hands the lines back. */
	static void editLine(AllBillParent bill, PtypeDetailInfo line, String qty, String price) {
		((EditText) line.findViewById(R.id.ptype_qty)).setText(qty);
		if (price != null)
			((EditText) line.findViewById(R.id.ptype_price)).setText(price);
		shadowOf(line).clickMenuItem(R.id.abtn_save);
		result(bill, line);
	}

	/** Scan → the code typed in the scan screen comes back to the bill. */
	static void scan(AllBillParent bill, String code) throws Exception {
		shadowOf(bill).clickMenuItem(R.id.abtn_barcode);
		CaptureActivity scan = (CaptureActivity) start(started(bill).intent);
		((EditText) scan.findViewById(com.nordenia.wlbmiddleware.R.id.txtResult)).setText(code);
		scan.findViewById(com.nordenia.wlbmiddleware.R.id.return_scan_result).performClick();
		result(bill, scan);
	}

	/** Saves the bill, leaves it with Back and returns to the list; gives the saved bill's vchcode. */
	static long saveAndClose(BillList list, AllBillParent bill) {
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		long vchcode = db().getIntFromSQL("select max(vchcode) from dlyndx", null);
		bill.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		result(list, bill);
		return vchcode;
	}

	/** Ticks the row's check box in the list. */
	static void check(BillList list, int row) {
		View view = list.tableAdapter.getView(row, null, list.listView);
		((ListViewCheckBox) ((LinearLayout) ((LinearLayout) view).getChildAt(0)).getChildAt(0)).performClick();
	}

	static int row(BillList list, long vchcode) {
		for (int i = 0; i < list.mListItem.size(); i++)
			if (((Integer) list.mListItem.get(i).get("vchcode")) == vchcode)
				return i;
		return -1;
	}
}
