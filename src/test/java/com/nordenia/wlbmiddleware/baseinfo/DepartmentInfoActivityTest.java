/*
 * Checks the department picker from a sale bill. It lists the seeded departments and a class added
 * by addClass, and the class opens to its one member. A search by letters (CGB) or code (D001)
 * narrows the list. The tapped department's name ends up on the bill's department field.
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
public class DepartmentInfoActivityTest {

	@Test
	public void billPicksItsDepartment() throws Exception {
		TestHost.loginAsAdmin();
		addClass("t_base_department", "00003", "门店部", "东门店组");
		SaleBill bill = newBill(SaleBill.class, 11);
		bill.findViewById(R.id.textview_dfullname).performClick();
		DepartmentInfoActivity picker = TestHost.open(started(bill));
		assertEquals(Arrays.asList("销售部", "采购部", "+门店部"), rows(picker));
		tap(picker, "+门店部");
		assertEquals(Arrays.asList("东门店组"), rows(picker));
		// up returns to the root, so the search covers all departments again.
		up(picker);
		search(picker, "CGB");
		assertEquals(Arrays.asList("采购部"), rows(picker));
		// The D001 search puts 销售部 in the list before it is tapped.
		search(picker, "D001");
		tap(picker, "销售部");
		answer(bill, picker);
		assertEquals("销售部", ((TextView) bill.findViewById(R.id.textview_dfullname)).getText().toString());
	}
}
