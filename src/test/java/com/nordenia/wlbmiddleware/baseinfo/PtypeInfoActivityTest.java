/*
 * Tests the product picker. From a sale bill it checks several products and returns their ids and
 * per-product prices, and the bill then moves on to its line editor. With btimelyprice on, stock
 * and price come from the stub server. The caller's search text, barcode search, the up action and
 * a product limit are covered too. The bill's partner and warehouse are set by replying to the
 * intents it started, as their pickers would, before the add item opens this picker.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import static com.nordenia.wlbmiddleware.baseinfo.PickerSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.PtypeDetailInfo;
import com.nordenia.wlbcommon.bills.SaleBill;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.bills.PurchasesBill;

import erpstub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PtypeInfoActivityTest {

	@Test
	public void billPicksSeveralProductsWithTheirPrices() throws Exception {
		TestHost.loginAsAdmin();
		SaleBill bill = newBill(SaleBill.class, 11);
		bill.findViewById(R.id.textview_bfullname).performClick();
		// The reply sets the partner without opening BtypeInfoActivity, so this customer's price
		// level applies to the prices below.
		shadowOf(bill).receiveResult(started(bill), Activity.RESULT_OK,
				new Intent().putExtra("typeid", "0000100002").putExtra("name", "好邻居便利店"));
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		PtypeInfoActivity picker = TestHost.open(started(bill));
		assertEquals(Arrays.asList("+饮料", "+食品"), rows(picker));
		tap(picker, "+食品");
		assertEquals(Arrays.asList("苏打饼干 400g"), rows(picker));
		up(picker);
		tap(picker, "+饮料");
		// The drinks class holds four products.
		assertEquals(4, rows(picker).size());
		// Pressing OK with nothing checked leaves the picker open and shows a toast instead of
		// returning.
		picker.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_button_ok).performClick();
		assertEquals("nothing checked", picker.getString(com.nordenia.wlbmiddleware.R.string.PtypeInfoActivity_msg_choosecunhuo),
				ShadowToast.getTextOfLatestToast());
		// Here a tap on a leaf checks it and the picker stays open. The checked set is returned
		// only by OK.
		tap(picker, "矿泉水 550ml");
		tap(picker, "橙汁 1L");
		picker.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_button_ok).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		// ptypeidlis holds the checked ids, and ptypepricelis maps each id to its price as a
		// Double.
		assertEquals(Arrays.asList("0000100001", "0000100002"), result.getStringArrayListExtra("ptypeidlis"));
		HashMap<?, ?> prices = (HashMap<?, ?>) result.getSerializableExtra("ptypepricelis");
		assertEquals("the customer's price level 3 = preprice2", 1.4, (Double) prices.get("0000100001"), 1e-9);
		assertEquals(7.6, (Double) prices.get("0000100002"), 1e-9);
		answer(bill, picker);
		// The answer makes the bill start PtypeDetailInfo next, read from the intent it last
		// started.
		assertEquals("the bill opens the line editor for the products", PtypeDetailInfo.class.getName(),
				started(bill).getComponent().getClassName());
	}

	/** Opens a new bill, sets its partner and warehouse as their pickers would and opens the product picker. */
	private static PtypeInfoActivity pickerOf(Activity bill, String btypeid, String ktypeid) throws Exception {
		bill.findViewById(R.id.textview_bfullname).performClick();
		shadowOf(bill).receiveResult(started(bill), Activity.RESULT_OK, new Intent().putExtra("typeid", btypeid));
		bill.findViewById(R.id.textview_kfullname).performClick();
		shadowOf(bill).receiveResult(started(bill), Activity.RESULT_OK, new Intent().putExtra("typeid", ktypeid));
		shadowOf(bill).clickMenuItem(R.id.abtn_add);
		PtypeInfoActivity picker = TestHost.open(started(bill));
		// The rows are waited for rather than read at once, first the two classes and then the
		// four drinks, since they may arrive after the picker opens.
		TestHost.waitFor(() -> picker.mList.size() == 2);
		tap(picker, "+饮料");
		TestHost.waitFor(() -> picker.mList.size() == 4);
		return picker;
	}

	@Test
	public void livePriceAndStockComeFromTheServer() throws Exception {
		// start returns the stub server, whose Store holds the stock the row is compared with.
		Store store = TestHost.start().getStore();
		TestHost.loginAsAdmin();
		// btimelyprice in t_sys_config makes the picker ask the server for stock and price.
		db().execSQL("update t_sys_config set value = ? where name = ?", new Object[] { "true", "btimelyprice" });
		// The expected stock is read from the store for product 0000100001 in warehouse 00002, so
		// the row text need not hardcode it.
		double qty = TestHost.stock(store, "0000100001", "00002");
		PtypeInfoActivity picker = pickerOf(newBill(SaleBill.class, 11), "0000100002", "00002");
		assertEquals("the stock of 门店仓 and the customer's price level, as the server tells",
				"库存：" + (long) qty + "  价格：1.4  规格：550ml", row(picker, "矿泉水 550ml").getBaseCustom1());
		tap(picker, "矿泉水 550ml");
		picker.findViewById(com.nordenia.wlbmiddleware.R.id.baseinfo_button_ok).performClick();
		HashMap<?, ?> prices = (HashMap<?, ?>) shadowOf(picker).getResultIntent().getSerializableExtra("ptypepricelis");
		assertEquals(1.4, (Double) prices.get("0000100001"), 1e-9);

		// The same product on a purchase bill with vendor 0000200002 and warehouse 00001 must show
		// price 0.
		picker = pickerOf(newBill(PurchasesBill.class, 34), "0000200002", "00001");
		assertTrue("a purchase asks for the purchase price (none bought from 南方食品厂), not the preset price 1.5",
				row(picker, "矿泉水 550ml").getBaseCustom1().contains("价格：0  "));
	}

	@Test
	public void searchAndProductLimit() throws Exception {
		TestHost.loginAsAdmin();
		// KQS runs as a search when the picker opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PtypeInfoActivity.class).putExtra("searchtext", "KQS");
		PtypeInfoActivity picker = TestHost.open(intent);
		assertEquals("the caller's search, by namepy", Arrays.asList("矿泉水 550ml"), rows(picker));
		search(picker, "P00");
		// P00 matches the five products of both classes.
		assertEquals(5, rows(picker).size());
		// A barcode finds its product as well.
		search(picker, "6901234500042");
		assertEquals(Arrays.asList("绿茶 500ml"), rows(picker));
		// After a search, up only shows the fuzzy-search toast and the list stays.
		up(picker);
		assertEquals(picker.getString(com.nordenia.wlbmiddleware.R.string.BaseInfoActivity_msg_fuzzy_noback),
				ShadowToast.getTextOfLatestToast());
		search(picker, "");
		assertEquals("an empty search goes back to the tree", Arrays.asList("+饮料", "+食品"), rows(picker));
		// At the root, up shows a different toast.
		up(picker);
		assertEquals(picker.getString(com.nordenia.wlbmiddleware.R.string.BaseInfoActivity_msg_noback),
				ShadowToast.getTextOfLatestToast());
		tap(picker, "+饮料");
		// Opened directly, a tap on a leaf returns its typeid and name at once.
		tap(picker, "绿茶 500ml");
		assertEquals("0000100004", shadowOf(picker).getResultIntent().getStringExtra("typeid"));
		assertEquals("绿茶 500ml", shadowOf(picker).getResultIntent().getStringExtra("name"));

		// With the product limit on and login 1's grant for 0000200001 removed, the food class has
		// no permitted product left and is hidden. The same search then finds four products, not
		// five.
		setServerConfig("存货", "1");
		db().execSQL("delete from t_base_ptypelimit where typeid = ? and loginid = ?", new Object[] { "0000200001", "1" });
		picker = TestHost.open(intent.putExtra("searchtext", ""));
		assertEquals("a class without a permitted product is hidden", Arrays.asList("+饮料"), rows(picker));
		search(picker, "P00");
		assertEquals(4, rows(picker).size());
	}
}
