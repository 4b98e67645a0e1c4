/*
 * Checks the salesman picker from a sale bill. It lists the seeded employees and a class added by
 * addClass, and each leaf carries a detail line in baseCustom1. The class opens to its member, and
 * searches narrow the list. The tapped name is written to the bill's employee field.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import static com.nordenia.wlbmiddleware.baseinfo.PickerSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.SaleBill;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EmloyeeInfoActivityTest {

	@Test
	public void billPicksItsSalesman() throws Exception {
		TestHost.loginAsAdmin();
		addClass("t_base_employee", "00003", "仓储组", "王强");
		SaleBill bill = newBill(SaleBill.class, 11);
		bill.findViewById(R.id.textview_efullname).performClick();
		EmloyeeInfoActivity picker = TestHost.open(started(bill));
		assertEquals(Arrays.asList("张伟", "李娜", "+仓储组"), rows(picker));
		// baseCustom1 holds the extra text shown for a leaf, here the phone number after its
		// label.
		assertEquals("电话：13800000002", row(picker, "李娜").getBaseCustom1());
		tap(picker, "+仓储组");
		assertEquals(Arrays.asList("王强"), rows(picker));
		up(picker);
		search(picker, "E00");
		// E00 matches both seeded employees. The added member's usercode is built from Z, so it is
		// not expected here.
		assertEquals("leaves only", Arrays.asList("张伟", "李娜"), rows(picker));
		search(picker, "LN");
		tap(picker, "李娜");
		answer(bill, picker);
		assertEquals("李娜", ((TextView) bill.findViewById(R.id.textview_efullname)).getText().toString());
	}
}
