/*
 * Exercises the partner picker. Started from a sale bill, it shows only the customer class and
 * writes the chosen customer's name back to the bill. Opened directly, the isclient extra picks
 * customers ("1") or customers and vendors ("2"), and searchtext seeds the first search. With the
 * server's customer limit on, a customer whose grant for login 1 is deleted disappears from both
 * the tree and the search results.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import static com.nordenia.wlbmiddleware.baseinfo.PickerSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.SaleBill;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BtypeInfoActivityTest {

	@Test
	public void billPicksItsCustomer() throws Exception {
		TestHost.loginAsAdmin();
		SaleBill bill = newBill(SaleBill.class, 11);
		bill.findViewById(R.id.textview_bfullname).performClick();
		BtypeInfoActivity picker = TestHost.open(started(bill));
		// A "+" row is a class, so the bill's picker starts at the customer class rather than at
		// single customers.
		assertEquals("customers only", Arrays.asList("+客户"), rows(picker));
		tap(picker, "+客户");
		// Only the first two rows are compared, so the class may list more customers than these.
		assertEquals(Arrays.asList("华联超市东门店", "好邻居便利店"), rows(picker).subList(0, 2));
		up(picker);
		assertEquals(Arrays.asList("+客户"), rows(picker));
		tap(picker, "+客户");
		tap(picker, "好邻居便利店");
		answer(bill, picker);
		assertEquals("好邻居便利店", ((TextView) bill.findViewById(R.id.textview_bfullname)).getText().toString());
	}

	@Test
	public void searchByCodeOrNameAndCustomerLimit() throws Exception {
		TestHost.loginAsAdmin();
		Intent customers = new Intent(RuntimeEnvironment.getApplication(), BtypeInfoActivity.class)
				.putExtra("isclient", "1").putExtra("searchtext", "C002");
		BtypeInfoActivity picker = TestHost.open(customers);
		assertEquals(Arrays.asList("好邻居便利店"), rows(picker));
		search(picker, "华联");
		assertEquals(Arrays.asList("华联超市东门店"), rows(picker));
		search(picker, "V001");
		assertEquals("a vendor is no customer", Collections.emptyList(), rows(picker));
		// new Intent(customers) copies the extras, so only isclient and searchtext differ from the
		// first picker.
		picker = TestHost.open(new Intent(customers).putExtra("isclient", "2").putExtra("searchtext", ""));
		assertEquals("customers and vendors", Arrays.asList("+客户", "+供应商"), rows(picker));

		// The limit is switched on and login 1 loses its grant for 0000100001. That customer is
		// then missing from the class and from a C00 search, while the still-granted one stays.
		setServerConfig("客户", "1");
		db().execSQL("delete from t_base_btypelimit where typeid = ? and loginid = ?", new Object[] { "0000100001", "1" });
		picker = TestHost.open(new Intent(customers).putExtra("searchtext", ""));
		tap(picker, "+客户");
		assertFalse(rows(picker).contains("华联超市东门店"));
		assertTrue(rows(picker).contains("好邻居便利店"));
		search(picker, "C00");
		assertFalse(rows(picker).contains("华联超市东门店"));
		assertTrue(rows(picker).contains("好邻居便利店"));
	}
}
