/*
 * Checks the purchase reports by product and by vendor against a server reset once for the class.
 * Both tests search 1 to 12 December 2026, the range that holds the seeded purchase and return.
 * Each test opens its menu entry through ReportSteps, checks which report activity started and
 * compares named columns of its rows. The second test then switches the same condition screen to
 * details and follows the return row into its bill.
 */
package com.nordenia.wlbstockmanage.report;

import static com.nordenia.wlbstockmanage.report.ReportSteps.cond;
import static com.nordenia.wlbstockmanage.report.ReportSteps.report;
import static com.nordenia.wlbstockmanage.report.ReportSteps.row;
import static com.nordenia.wlbstockmanage.report.ReportSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.report.PBuyReportActivity;
import com.nordenia.wlbcommon.report.VBuyReportActivity;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.bills.PurchasesBackBill;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seeded purchase (2026-12-03) and purchase return (2026-12-06) of vendor V001. */
@RunWith(RobolectricTestRunner.class)
public class StockManagePBuyReportCoundTest {

	@BeforeClass
	public static void freshServer() throws Exception {
		TestHost.startFresh();
	}

	/** Menu 200: the purchases by product, the return taken off. */
	@Test
	public void sumsThePurchasesByProduct() throws Exception {
		// Menu entry 200 searches by product.
		Activity report = report(cond("200", 2026, 12, 1, 2026, 12, 12));
		assertEquals(PBuyReportActivity.class.getName(), report.getComponentName().getClassName());
		ListView list = rows(report, 2);
		// 10 cases of 24 less 1 case returned; 280 - 28
		assertEquals("usercode=P001 qty=216 total=252", row(list, 0, "usercode", "qty", "total"));
		// P004 has no return line, so its row is the purchase alone.
		assertEquals("usercode=P004 qty=48 total=105.6", row(list, 1, "usercode", "qty", "total"));
	}

	/** Menu 201: the purchases by vendor; then the detail, whose return row opens the return read-only. */
	@Test
	public void sumsThePurchasesByVendorAndListsTheirLines() throws Exception {
		Activity cond = cond("201", 2026, 12, 1, 2026, 12, 12);
		Activity report = report(cond);
		assertEquals(VBuyReportActivity.class.getName(), report.getComponentName().getClassName());
		// The vendor row adds up both product rows: 216 + 48 = 264 and 252 + 105.6 = 357.6.
		assertEquals("usercode=V001 qty=264 total=357.6", row(rows(report, 1), 0, "usercode", "qty", "total"));

		// The same condition screen with the details option set, so the next search opens the
		// detail report.
		cond.findViewById(R.id.radiobtn_selectdetails).performClick();
		Activity detail = report(cond);
		assertEquals(StockManageBuyDetailReportActivity.class.getName(), detail.getComponentName().getClassName());
		// Three lines: the two purchase lines and the return line.
		ListView list = rows(detail, 3);
		// The return is one case of 24 at 28, so the price is 28 / 24 = 1.1667 to four places.
		assertEquals("pfullname=矿泉水 550ml qty=-24 price=1.1667 total=-28",
				row(list, 2, "pfullname", "qty", "price", "total"));
		// Position 2 is the return line checked above.
		list.performItemClick(null, 2, 2);
		Intent bill = TestHost.waitFor(() -> shadowOf(detail).getNextStartedActivity());
		assertEquals(PurchasesBackBill.class.getName(), bill.getComponent().getClassName());
		assertTrue(bill.getBooleanExtra("isView", false));
		// The read-only bill is addressed by its vchcode extra.
		assertEquals(6, bill.getIntExtra("vchcode", 0));
	}
}
