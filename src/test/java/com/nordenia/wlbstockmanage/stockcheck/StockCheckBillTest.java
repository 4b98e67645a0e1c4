package com.nordenia.wlbstockmanage.stockcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.StockManageMainActivity;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StockCheckBillTest {

	/** Logs in, picks menu 10 under "stock check" on the main menu and opens the list it starts. */
	public static StockCheckBillList openList() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		StockManageMainActivity menu = Robolectric.buildActivity(StockManageMainActivity.class, main).setup().get();
		menu.findViewById(R.id.btn_checkinginventory).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent list = shadowOf(menu).getNextStartedActivity();
		assertEquals(500, list.getIntExtra("pageparam", 0));
		return Robolectric.buildActivity(StockCheckBillList.class, list).setup().get();
	}

	/** Opens the screen that the activity started last, with the intent it built. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent it = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, parceled(it)).setup().get();
	}

	/** The intent as the other screen receives it: its extras copied through a Parcel, as Android does. */
	public static Intent parceled(Intent it) {
		Parcel p = Parcel.obtain();
		it.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Hands the activity the picker's answer for the picker it started last. */
	public static Intent answer(Activity from, Intent result) {
		Intent request = shadowOf(from).getNextStartedActivity();
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, result);
		return request;
	}

	public static Intent picked(String typeid, String name) {
		return new Intent().putExtra("typeid", typeid).putExtra("name", name).putExtra("userdefined01", "");
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static TableAdapter table(Activity list, int id) {
		ListView view = (ListView) list.findViewById(id);
		return (TableAdapter) (view.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter() : view.getAdapter());
	}

	public static String stock(Store store, String ptypeid, String ktypeid) {
		double qty = 0;
		for (JSONObject row : store.query("goodsstocks", r -> ptypeid.equals(r.optString("ptypeid"))
				&& ktypeid.equals(r.optString("ktypeid"))))
			qty += row.optDouble("qty");
		return String.valueOf(qty);
	}

	@Test
	public void countedBillIsSavedListedAndSetsTheServersStock() throws Exception {
		Store store = TestHost.start().getStore();
		StockCheckBillList list = openList();
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		Intent billIntent = shadowOf(list).peekNextStartedActivity();
		StockCheckBill bill = next(list, StockCheckBill.class);
		bill.findViewById(R.id.textview_kfullname).performClick();
		answer(bill, picked("00002", "门店仓"));
		bill.findViewById(R.id.textview_efullname).performClick();
		answer(bill, picked("00001", "张伟"));

		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		StockCheckDetail detail = next(bill, StockCheckDetail.class);
		Intent detailIntent = shadowOf(bill).getNextStartedActivity();
		// by code: the typed code goes to the product picker as its search text
		type(detail, R.id.edt_ptype, "P001");
		detail.findViewById(R.id.btn_search_ptype).performClick();
		assertEquals("P001", answer(detail, picked("0000100001", "矿泉水 550ml")).getStringExtra("searchtext"));
		detail.findViewById(R.id.ptype_unit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(detail, R.id.ptype_qty, "2");
		// by barcode text, with continuous scan: the scan first keeps the line above
		((android.widget.CheckBox) detail.findViewById(R.id.chk_continuescan)).setChecked(true);
		shadowOf(detail).clickMenuItem(R.id.abtn_search_barcode);
		answer(detail, new Intent().putExtra("barcode", "6901234500028"));
		assertEquals("橙汁 1L", ((EditText) detail.findViewById(R.id.edt_ptype)).getText().toString());
		type(detail, R.id.ptype_qty, "7");
		detail.findViewById(R.id.btn_continue).performClick();
		// by the picker's result
		detail.findViewById(R.id.btn_search_ptype).performClick();
		answer(detail, picked("0000100004", "绿茶 500ml"));
		type(detail, R.id.ptype_qty, "9");
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		shadowOf(bill).receiveResult(detailIntent, Activity.RESULT_OK, parceled(shadowOf(detail).getResultIntent()));

		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save);
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		String vchcode = db.getStringFromSQL("select max(vchcode) from dlyndx where vchtype = 500 and ktypeid = ? and etypeid = ?",
				new String[] { "00002", "00001" });
		assertEquals("0000100001:2:2:0,0000100002:7:1:0,0000100004:9:1:0", db.getStringFromSQL(
				"select group_concat(ptypeid || ':' || qty || ':' || unit || ':' || price) from bakdly where vchcode = ?",
				new String[] { vchcode }).replace(".0:", ":"));

		shadowOf(list).receiveResult(billIntent, Activity.RESULT_CANCELED, null);
		TableAdapter rows = table(list, R.id.ListView01);
		Map<String, Object> row = null;
		for (Map<String, Object> r : rows.getListItem())
			if (String.valueOf(r.get("vchcode")).equals(vchcode))
				row = r;
		assertNotNull("the saved bill is listed", row);
		assertEquals("门店仓", row.get("kfullname"));
		row.put("checked", true);
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_commit);
		// accepted: the bill is submitted and, as bautodeletesumbitbill is on by default, deleted here
		assertNotNull(TestHost.waitFor(() -> !db.isExistsBySQL("select 1 from dlyndx where vchcode = ?", new String[] { vchcode })));
		assertEquals("2 boxes of 24", "48.0", stock(store, "0000100001", "00002"));
		assertEquals("7.0", stock(store, "0000100002", "00002"));
		assertEquals("9.0", stock(store, "0000100004", "00002"));
	}

	@Test
	public void saveIsRefusedWithoutCheckerWarehouseRightValidDatesOrCountedLines() throws Exception {
		StockCheckBillList list = openList();
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		StockCheckBill bill = next(list, StockCheckBill.class);
		shadowOf(list).getNextStartedActivity();
		int save = com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save;
		shadowOf(bill).clickMenuItem(save);
		assertEquals(bill.getString(R.string.CheckBill_msg_etypeerror), ShadowToast.getTextOfLatestToast());
		bill.findViewById(R.id.textview_efullname).performClick();
		answer(bill, picked("00001", "张伟"));
		db.execSQL("delete from t_base_stocklimit where loginid = ?", new String[] { Constants.OPERATORID });
		shadowOf(bill).clickMenuItem(save);
		assertEquals("the operator holds no warehouse", bill.getString(R.string.CheckBill_msg_ktypelimit),
				ShadowToast.getTextOfLatestToast());
		db.execSQL("insert into t_base_stocklimit(typeid, loginid) values ('00001', ?)", new String[] { Constants.OPERATORID });
		type(bill, R.id.textview_arivedate, "1989-12-29");
		shadowOf(bill).clickMenuItem(save);
		assertEquals(bill.getString(R.string.CheckBill_msg_dateerror), ShadowToast.getTextOfLatestToast());
		type(bill, R.id.textview_arivedate, "2026-12-01");
		type(bill, R.id.textview_enddate, "1989-12-29");
		shadowOf(bill).clickMenuItem(save);
		assertEquals(bill.getString(R.string.CheckBill_msg_enddateerror), ShadowToast.getTextOfLatestToast());
		type(bill, R.id.textview_enddate, "2026-12-01");
		shadowOf(bill).clickMenuItem(save);
		assertEquals(bill.getString(R.string.pleasechooseptype), ShadowToast.getTextOfLatestToast());

		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		StockCheckDetail detail = next(bill, StockCheckDetail.class);
		detail.findViewById(R.id.btn_search_ptype).performClick();
		answer(detail, picked("0000100002", "橙汁 1L"));
		type(detail, R.id.ptype_qty, "");
		detail.findViewById(R.id.btn_continue).performClick();
		assertEquals(detail.getString(R.string.PtypeDetailInfo_msg_wrongzerocunhuo), ShadowToast.getTextOfLatestToast());
		type(detail, R.id.ptype_qty, "0");
		detail.findViewById(R.id.btn_continue).performClick();
		assertEquals(detail.getString(R.string.PtypeDetailInfo_msg_wrongzerocunhuo), ShadowToast.getTextOfLatestToast());
		type(detail, R.id.ptype_qty, "100000001");
		detail.findViewById(R.id.btn_continue).performClick();
		assertEquals(detail.getString(R.string.CheckBill_msg_wronglargecunhuo), ShadowToast.getTextOfLatestToast());
		assertEquals("橙汁 1L", ((EditText) detail.findViewById(R.id.edt_ptype)).getText().toString());
		assertEquals(null, shadowOf(detail).getResultIntent());
	}
}
