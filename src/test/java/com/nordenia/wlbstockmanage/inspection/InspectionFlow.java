/*
 * Holds the steps that several inspection tests share. The steps open an inspection list from the
 * main menu and add source bills to the server's Store. They download one bill through the
 * conditions screen and its bill list, find its row, and open it for inspection. A download chains
 * three activities: list, conditions screen, bill list. Each result is handed back by hand, from
 * the last screen to the first, as the system would deliver it.
 */
package com.nordenia.wlbstockmanage.inspection;

import static com.nordenia.wlbstockmanage.TestHost.parceled;
import static com.nordenia.wlbstockmanage.stockcheck.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.bills.DownloadBill;
import com.nordenia.wlbstockmanage.bills.DownloadBillActivity;
import com.nordenia.wlbstockmanage.stockcheck.Steps;

import erpstub.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Steps in the inspection screens that several tests take (not a test itself). */
final class InspectionFlow {

	/** Logs in and opens the inspection list of that menu entry (11-17). */
	static InspectionList openList(String menuid, int pageparam) throws Exception {
		Intent list = TestHost.openMenu(TestHost.loginAsAdmin(), R.id.btn_stockinspection, menuid);
		// Checks that the menu entry carries the pageparam the caller expects before the list is
		// built from that intent.
		assertEquals(pageparam, list.getIntExtra("pageparam", -1));
		return Robolectric.buildActivity(InspectionList.class, list).setup().get();
	}

	/** A source bill of the stand-in dated 2026-12-01; lines are {ptypeid, unit, qty, validqty}. Returns its number. */
	static String sourceBill(Store store, int vchtype, Object[]... lines) throws Exception {
		// Locks the store so that reading the highest billid and inserting the next one can't
		// interleave with other writers.
		synchronized (store) {
			// The new bill gets the highest existing billid plus one.
			int billid = store.max("srv_bills", "billid");
			JSONArray detail = new JSONArray();
			for (Object[] l : lines)
				detail.put(new JSONObject().put("ptypeid", l[0]).put("unit", l[1]).put("qty", l[2]).put("validqty", l[3])
						.put("blockno", "").put("prodate", "").put("comment", ""));
			store.insert("srv_bills", new JSONObject().put("billid", ++billid).put("vchtype", vchtype).put("draft", false)
					.put("pubufts", 0).put("billdetail", detail).put("billtitle", new JSONObject().put("date", "2026-12-01")
					.put("arrivedate", "2026-12-05").put("btypeid", "0000200001").put("ktypeid", "00001").put("summary", "")));
			// The returned number is the billid padded to six digits, so 7 gives "000007", the
			// form the lists show.
			return String.format("%06d", billid);
		}
	}

	/** Add, conditions (dates, number), tap the bill listed: downloaded; true when it asked first (bill already here). */
	static boolean download(InspectionList list, String number) throws Exception {
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		// Peeks, so the request intent is still at hand for the receiveResult call at the end.
		Intent condIntent = shadowOf(list).peekNextStartedActivity();
		DownloadBill cond = next(list, DownloadBill.class);
		// The date range covers the date that sourceBill gives its bills.
		TestHost.pickDate(cond.findViewById(R.id.textview_startdate), 2026, 11, 1);
		TestHost.pickDate(cond.findViewById(R.id.textview_enddate), 2026, 12, 31);
		TestHost.type(cond, R.id.edit_billnumber, number);
		shadowOf(cond).clickMenuItem(R.id.actionbutton_download);
		Intent billsIntent = shadowOf(cond).peekNextStartedActivity();
		DownloadBillActivity bills = next(cond, DownloadBillActivity.class);
		ListView view = (ListView) bills.findViewById(R.id.listView);
		// Waits until the bill list, filled by a background request, shows the bill's row.
		assertNotNull("the stand-in lists the bill", TestHost.waitFor(() -> Steps.row(bills, R.id.listView, "number", number)));
		// The filter by number leaves that bill as the first row.
		assertEquals(view.getAdapter().getItem(0), Steps.row(bills, R.id.listView, "number", number));
		view.performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be an older one, so only a dialog that is showing with the
		// download message counts as the question for a bill already here.
		boolean asked = ask != null && ask.isShowing()
				&& bills.getString(R.string.downloadMessage).equals(String.valueOf(shadowOf(ask).getMessage()));
		if (asked)
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitFor treats false as not ready, so it loops until the bill list finishes.
		assertNotNull("downloaded", TestHost.waitFor(() -> bills.isFinishing()));
		// Results go back last screen first, each copied through a Parcel, so the screens read
		// extras as the system would hand them over.
		shadowOf(cond).receiveResult(billsIntent, Activity.RESULT_OK, parceled(shadowOf(bills).getResultIntent()));
		shadowOf(list).receiveResult(condIntent, Activity.RESULT_OK, parceled(shadowOf(cond).getResultIntent()));
		return asked;
	}

	static Map<String, Object> row(InspectionList list, String number) {
		return Steps.row(list, R.id.ListView01, "number", number);
	}

	/** Taps the bill's row on the list and opens the inspection screen it starts. */
	static BuyOrderInspection open(InspectionList list, String number) {
		ListView view = (ListView) list.findViewById(R.id.ListView01);
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			if (view.getAdapter().getItem(i) == row(list, number))
				view.performItemClick(null, i, 0);
		return next(list, BuyOrderInspection.class);
	}
}
