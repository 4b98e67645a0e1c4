/*
 * Tests the warehouse picker. From a sale bill it shows the seeded warehouses and an added class
 * whose member is granted to login 1, and the picked name lands on the bill. Opened as operator 2,
 * only that operator's granted warehouse is listed, even in a search. Both warehouses show when
 * vchtype is 21 or when the server setting 仓库 is 0.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import static com.nordenia.wlbmiddleware.baseinfo.PickerSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.SaleBill;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StockInfoActivityTest {

	@Test
	public void billPicksItsWarehouse() throws Exception {
		TestHost.loginAsAdmin();
		addClass("t_base_stock", "00003", "外仓", "北郊仓");
		// The added member gets a t_base_stocklimit row for login 1, so it is listed while the
		// warehouse limit applies.
		db().execSQL("insert into t_base_stocklimit (typeid, loginid) values (?, ?)", new Object[] { "0000300001", "1" });
		SaleBill bill = newBill(SaleBill.class, 11);
		bill.findViewById(R.id.textview_kfullname).performClick();
		StockInfoActivity picker = TestHost.open(started(bill));
		assertEquals(Arrays.asList("总仓", "门店仓", "+外仓"), rows(picker));
		tap(picker, "+外仓");
		assertEquals(Arrays.asList("北郊仓"), rows(picker));
		up(picker);
		// The MDC search puts 门店仓 in the list before the tap.
		search(picker, "MDC");
		tap(picker, "门店仓");
		answer(bill, picker);
		assertEquals("门店仓", ((TextView) bill.findViewById(R.id.textview_kfullname)).getText().toString());
	}

	@Test
	public void warehouseLimitHidesOthersButNotTheReceivingSideOfATransfer() throws Exception {
		TestHost.loginAsAdmin();
		// The saved operator id becomes 2, so the picker filters by that operator's grants.
		new SharePreferenceUtil(RuntimeEnvironment.getApplication(), Constants.SAVE_FILENAME).setOperatorid("2");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StockInfoActivity.class);
		StockInfoActivity picker = TestHost.open(intent);
		assertEquals("李娜 may use 门店仓 only", Arrays.asList("门店仓"), rows(picker));
		// A search stays inside the limit too.
		search(picker, "仓");
		assertEquals(Arrays.asList("门店仓"), rows(picker));
		// With vchtype 21 every warehouse is listed despite the limit.
		picker = TestHost.open(new Intent(intent).putExtra("vchtype", 21));
		assertEquals(Arrays.asList("总仓", "门店仓"), rows(picker));
		// With 仓库 set to 0 the limit is off, so the intent without vchtype lists both warehouses.
		setServerConfig("仓库", "0");
		picker = TestHost.open(intent);
		assertEquals(Arrays.asList("总仓", "门店仓"), rows(picker));
	}
}
