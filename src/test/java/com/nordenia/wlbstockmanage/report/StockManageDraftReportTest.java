/*
 * Drives the report screens under Robolectric against a server reset once for the class. Each test
 * logs in and sets a date range through ReportSteps.cond, taps search through ReportSteps.report,
 * then checks which report activity opened and the rows and sums it shows. The first test also
 * follows a row into the bill it opens. The third reuses one condition screen for three searches
 * in a row, so each search runs with the dates and memo left by the steps before it.
 */
package com.nordenia.wlbstockmanage.report;

import static com.nordenia.wlbstockmanage.report.ReportSteps.cond;
import static com.nordenia.wlbstockmanage.report.ReportSteps.dates;
import static com.nordenia.wlbstockmanage.report.ReportSteps.report;
import static com.nordenia.wlbstockmanage.report.ReportSteps.row;
import static com.nordenia.wlbstockmanage.report.ReportSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.SaleOrderBill;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StockManageDraftReportTest {

	@BeforeClass
	public static void freshServer() throws Exception {
		// The reset runs once, not before each test, so every test here reads the same seeded
		// bills.
		TestHost.startFresh();
	}

	/** The draft report lists the seeded drafts, and a row opens its bill read-only. */
	@Test
	public void listsTheDraftsAndARowOpensItsBillReadOnly() throws Exception {
		// Menu entry 102 with the range 1 to 12 December 2026.
		Activity report = report(cond("102", 2026, 12, 1, 2026, 12, 12));
		assertEquals(StockManageDraftReportActivity.class.getName(), report.getComponentName().getClassName());
		// rows() waits until the adapter holds any row, then requires exactly 2.
		ListView list = rows(report, 2);
		// newest first: the sales order of 12-12, then the purchase of 12-10 (2 cases of 20 bags)
		assertEquals("summary=草稿进货单 qty=40 total=340", row(list, 1, "summary", "qty", "total"));
		// The sum covers both rows, so the sales order at position 0 carries 385.60 − 340 = 45.60.
		assertEquals("385.60", ((TextView) report.findViewById(R.id.textview_sumtotal)).getText().toString());

		// Position 0 is the newest row, the sales order; no row view is needed for the click.
		list.performItemClick(null, 0, 0);
		// getNextStartedActivity consumes the intent, so it is read once here and reused below.
		Intent bill = TestHost.waitFor(() -> shadowOf(report).getNextStartedActivity());
		assertEquals(SaleOrderBill.class.getName(), bill.getComponent().getClassName());
		assertTrue(bill.getBooleanExtra("isView", false));
		Activity view = TestHost.open(bill);
		assertEquals("好邻居便利店", ((TextView) view.findViewById(R.id.textview_bfullname)).getText().toString());
		TextView summary = (TextView) view.findViewById(R.id.textview_summary);
		assertEquals("草稿销售订单", summary.getText().toString());
		// The disabled summary field is the visible sign that isView opened the bill read-only.
		assertFalse(summary.isEnabled());
	}

	/** The posted bills of the chosen type, with the sums of their lines. */
	@Test
	public void listsThePostedBillsOfTheChosenType() throws Exception {
		Activity cond = cond("103", 2026, 12, 1, 2026, 12, 12);
		cond.findViewById(R.id.textview_billselect).performClick();
		// Index 2 is the third choice, so only bills of that type are searched.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 全部, 进货订单, 进货单
		Activity report = report(cond);
		// Menu 103 opens a different report activity than menu 102.
		assertEquals(StockManageProcessReportActivity.class.getName(), report.getComponentName().getClassName());
		// 10 cases of 24 + 48 bottles, 280 + 105.6
		assertEquals("summary=演示进货单 qty=288 total=385.6", row(rows(report, 1), 0, "summary", "qty", "total"));
	}

	/** A range without bills, the memo condition, and an end date before the start date. */
	@Test
	public void appliesTheConditionsAndRefusesAnEndBeforeTheStart() throws Exception {
		// A range in 2020, in which no bills are seeded.
		Activity cond = cond("103", 2020, 1, 1, 2020, 1, 31);
		Activity empty = report(cond);
		// Waits for the no-data toast instead of calling rows(), which waits for a non-empty list.
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) empty.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(empty.getString(R.string.search_nodata), ShadowToast.getTextOfLatestToast());

		// The same condition screen is searched again, now with a range that also covers November.
		dates(cond, 2026, 11, 1, 2026, 12, 12);
		((EditText) cond.findViewById(R.id.edt_memo)).setText("上月");
		assertEquals("date=2026-11-20", row(rows(report(cond), 1), 0, "date"));

		// The start date of 1 November is still set, so an end date of 31 October falls before it.
		TestHost.pickDate(cond.findViewById(R.id.textview_enddate), 2026, 10, 31);
		cond.findViewById(R.id.btn_search).performClick();
		assertEquals(cond.getString(R.string.startdatebiggerthanenddate), ShadowToast.getTextOfLatestToast());
		// Nothing was started, so the search was refused before any report opened.
		assertNull(shadowOf(cond).getNextStartedActivity());
	}
}
