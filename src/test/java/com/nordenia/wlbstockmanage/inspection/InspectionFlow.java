package com.nordenia.wlbstockmanage.inspection;

import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.next;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.parceled;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.table;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.StockManageMainActivity;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.bills.DownloadBill;
import com.nordenia.wlbstockmanage.bills.DownloadBillActivity;

import erpstub.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

/** Steps of the inspection screens that several tests take, done as a user does them. */
final class InspectionFlow {

	/** Logs in and opens entry `entry` (0 = menu 11 ... 6 = menu 17) of "stock inspection" on the main menu. */
	static InspectionList openList(int entry, int pageparam) throws Exception {
		Intent main = TestHost.loginAsAdmin();
		StockManageMainActivity menu = Robolectric.buildActivity(StockManageMainActivity.class, main).setup().get();
		menu.findViewById(R.id.btn_stockinspection).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		Intent list = shadowOf(menu).getNextStartedActivity();
		assertEquals(pageparam, list.getIntExtra("pageparam", -1));
		return Robolectric.buildActivity(InspectionList.class, list).setup().get();
	}

	/** A source bill of the stand-in dated 2026-12-01; lines are {ptypeid, unit, qty, validqty}. Returns its number. */
	static String sourceBill(Store store, int vchtype, Object[]... lines) throws Exception {
		synchronized (store) {
			int billid = 0;
			for (JSONObject b : store.query("srv_bills", null))
				billid = Math.max(billid, b.optInt("billid"));
			JSONArray detail = new JSONArray();
			for (Object[] l : lines)
				detail.put(new JSONObject().put("ptypeid", l[0]).put("unit", l[1]).put("qty", l[2]).put("validqty", l[3])
						.put("blockno", "").put("prodate", "").put("comment", ""));
			store.insert("srv_bills", new JSONObject().put("billid", ++billid).put("vchtype", vchtype).put("draft", false)
					.put("pubufts", 0).put("billdetail", detail).put("billtitle", new JSONObject().put("date", "2026-12-01")
					.put("arrivedate", "2026-12-05").put("btypeid", "0000200001").put("ktypeid", "00001").put("summary", "")));
			return String.format("%06d", billid);
		}
	}

	/**
	 * Add on the list opens the conditions; with dates around 2026-12-01 and the number the
	 * download list shows that one bill, and tapping it downloads it (asking first when it is here
	 * already, which returns true). The list gets the result and reloads.
	 */
	static boolean download(InspectionList list, String number) throws Exception {
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		Intent condIntent = shadowOf(list).peekNextStartedActivity();
		DownloadBill cond = next(list, DownloadBill.class);
		type(cond, R.id.textview_startdate, "2026-11-01");
		type(cond, R.id.textview_enddate, "2026-12-31");
		type(cond, R.id.edit_billnumber, number);
		shadowOf(cond).clickMenuItem(R.id.actionbutton_download);
		Intent listIntent = shadowOf(cond).peekNextStartedActivity();
		DownloadBillActivity bills = next(cond, DownloadBillActivity.class);
		assertNotNull("the stand-in lists the bill", TestHost.waitFor(() -> table(bills, R.id.listView).getCount() == 1));
		assertEquals(number, table(bills, R.id.listView).getCellValueByString("number", 0));
		ListView view = (ListView) bills.findViewById(R.id.listView);
		view.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		boolean asked = ask != null && ask.isShowing()
				&& bills.getString(R.string.downloadMessage).equals(String.valueOf(shadowOf(ask).getMessage()));
		if (asked)
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull("downloaded", TestHost.waitFor(() -> bills.isFinishing()));
		shadowOf(cond).receiveResult(listIntent, Activity.RESULT_OK, parceled(shadowOf(bills).getResultIntent()));
		assertEquals(Activity.RESULT_OK, shadowOf(cond).getResultCode());
		shadowOf(list).receiveResult(condIntent, Activity.RESULT_OK, parceled(shadowOf(cond).getResultIntent()));
		return asked;
	}

	/** The list's row of the bill with that number, or null. */
	static Map<String, Object> row(InspectionList list, String number) {
		List<Map<String, Object>> rows = table(list, R.id.ListView01).getListItem();
		for (Map<String, Object> r : rows)
			if (number.equals(r.get("number")))
				return r;
		return null;
	}

	/** Taps the bill's row on the list and opens the inspection screen it starts. */
	static BuyOrderInspection open(InspectionList list, String number) {
		List<Map<String, Object>> rows = table(list, R.id.ListView01).getListItem();
		((ListView) list.findViewById(R.id.ListView01)).performItemClick(null, rows.indexOf(row(list, number)), 0);
		return next(list, BuyOrderInspection.class);
	}
}
