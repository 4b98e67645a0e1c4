/*
 * Drives the product (menu 202) and customer (menu 203) sales reports through the ReportSteps
 * helpers and checks the summed rows each report lists. cond builds the condition screen for a
 * menu and a date range. report runs that condition and returns the report screen it opens. rows
 * gives the report's list, which is expected to hold the given number of rows, and row formats the
 * chosen columns of one row as "key=value" text.
 */
package com.nordenia.wlbcommon.report;

import static com.nordenia.wlbstockmanage.report.ReportSteps.cond;
import static com.nordenia.wlbstockmanage.report.ReportSteps.report;
import static com.nordenia.wlbstockmanage.report.ReportSteps.row;
import static com.nordenia.wlbstockmanage.report.ReportSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;

import com.nordenia.wlbstockmanage.TestHost;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seeded sales (2026-12-01 C001, 2026-11-20 C002) and sales return (2026-12-08 C001). */
@RunWith(RobolectricTestRunner.class)
public class PSaleReportCoundTest {

	/**
	 * Starting fresh once before all tests gives both tests the same seeded sales, so the sums
	 * they assert hold whichever test runs first.
	 */
	@BeforeClass
	public static void freshServer() throws Exception {
		TestHost.startFresh();
	}

	/** Menu 202: the sales by product, the return taken off. */
	@Test
	public void sumsTheSalesByProduct() throws Exception {
		Activity report = report(cond("202", 2026, 12, 1, 2026, 12, 12));
		assertEquals(PSaleReportActivity.class.getName(), report.getComponentName().getClassName());
		ListView list = rows(report, 2);
		// 30 sold less 5 returned, 105 - 17.5; 2 cases of 20
		assertEquals("usercode=P004 qty=25 total=87.5", row(list, 0, "usercode", "qty", "total"));
		// Two cases of 20 make qty 40, and 360 over 40 pieces is 9 a piece.
		assertEquals("usercode=P005 qty=40 total=360", row(list, 1, "usercode", "qty", "total"));
	}

	/** Menu 203: the sales by customer, then of the customer picked only. */
	@Test
	public void sumsTheSalesByCustomerAndOfThePickedCustomer() throws Exception {
		// The condition screen is kept so that a customer can be picked on it later and the report
		// run again over the same range. The range starts a month earlier than the product
		// report's so that it takes in both sales.
		Activity cond = cond("203", 2026, 11, 1, 2026, 12, 12);
		Activity report = report(cond);
		assertEquals(CSaleReportActivity.class.getName(), report.getComponentName().getClassName());
		ListView list = rows(report, 2);
		assertEquals("usercode=C001 qty=65 total=447.5", row(list, 0, "usercode", "qty", "total"));
		assertEquals("usercode=C002 qty=24 total=67.2", row(list, 1, "usercode", "qty", "total"));

		// The customer field starts a picker for a result, and its isclient extra "1" asks for
		// customers. Handing back a typeid and a name sets the filter, so the rerun lists one row
		// holding only that customer's totals.
		cond.findViewById(R.id.textview_bfullname).performClick();
		Intent picker = shadowOf(cond).getNextStartedActivityForResult().intent;
		assertEquals("1", picker.getStringExtra("isclient"));
		shadowOf(cond).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("typeid", "0000100002").putExtra("name", "好邻居便利店"));
		assertEquals("usercode=C002 qty=24 total=67.2", row(rows(report(cond), 1), 0, "usercode", "qty", "total"));
	}
}
