package com.nordenia.wlbstockmanage.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.bills.SaleOrderBill;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StockManageDraftReportTest {

	/** Job 41 and 45: the draft report lists the seeded drafts, and a row opens its bill read-only. */
	@Test
	public void listsTheDraftsAndARowOpensItsBillReadOnly() throws Exception {
		Activity report = report(cond("102", 2026, 12, 1, 2026, 12, 12));
		assertEquals(StockManageDraftReportActivity.class.getName(), report.getComponentName().getClassName());
		ListView list = rows(report, 2);
		// newest first: the sales order of 12-12, then the purchase of 12-10 (2 cases of 20 bags)
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("草稿进货单", row.get("summary"));
		assertEquals("40", row.get("qty"));
		assertEquals("340", row.get("total"));
		assertEquals("385.60", ((TextView) report.findViewById(R.id.textview_sumtotal)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent bill = TestHost.waitFor(() -> shadowOf(report).getNextStartedActivity());
		assertEquals(SaleOrderBill.class.getName(), bill.getComponent().getClassName());
		assertTrue(bill.getBooleanExtra("isView", false));
		Activity view = TestHost.open(bill);
		assertEquals("好邻居便利店", ((TextView) view.findViewById(R.id.textview_bfullname)).getText().toString());
		TextView summary = (TextView) view.findViewById(R.id.textview_summary);
		assertEquals("草稿销售订单", summary.getText().toString());
		assertFalse(summary.isEnabled());
	}

	/** Job 42: the posted bills of the chosen type, with the sums of their lines. */
	@Test
	public void listsThePostedBillsOfTheChosenType() throws Exception {
		Activity cond = cond("103", 2026, 12, 1, 2026, 12, 12);
		cond.findViewById(R.id.textview_billselect).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 全部, 进货订单, 进货单
		Activity report = report(cond);
		assertEquals(StockManageProcessReportActivity.class.getName(), report.getComponentName().getClassName());
		Map<?, ?> row = (Map<?, ?>) rows(report, 1).getAdapter().getItem(0);
		assertEquals("演示进货单", row.get("summary"));
		assertEquals("288", row.get("qty")); // 10 cases of 24 + 48 bottles
		assertEquals("385.6", row.get("total")); // 280 + 105.6
	}

	/** The memo condition, a range without bills, and an end date before the start date. */
	@Test
	public void appliesTheConditionsAndRefusesAnEndBeforeTheStart() throws Exception {
		Activity cond = cond("103", 2026, 11, 1, 2026, 12, 12);
		((EditText) cond.findViewById(R.id.edt_memo)).setText("上月");
		Map<?, ?> row = (Map<?, ?>) rows(report(cond), 1).getAdapter().getItem(0);
		assertEquals("2026-11-20", row.get("date"));

		Activity empty = report(cond("103", 2020, 1, 1, 2020, 1, 31));
		TestHost.waitFor(() -> ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) empty.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(empty.getString(R.string.search_nodata), ShadowToast.getTextOfLatestToast());

		Activity wrong = cond("103", 2026, 12, 12, 2026, 12, 1);
		wrong.findViewById(R.id.btn_search).performClick();
		assertEquals(wrong.getString(R.string.startdatebiggerthanenddate), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());
	}

	/** The condition screen of a menu entry, with the date range set. */
	private static Activity cond(String menuid, int y1, int m1, int d1, int y2, int m2, int d2) throws Exception {
		Activity screen = TestHost.open(TestHost.openMenu(TestHost.loginAsAdmin(),
				com.nordenia.wlbstockmanage.R.id.btn_search, menuid));
		TestHost.pickDate(screen.findViewById(R.id.textview_startdate), y1, m1, d1);
		TestHost.pickDate(screen.findViewById(R.id.textview_enddate), y2, m2, d2);
		return screen;
	}

	/** Taps search and opens the report it starts. */
	private static Activity report(Activity cond) throws Exception {
		cond.findViewById(R.id.btn_search).performClick();
		return TestHost.open(shadowOf(cond).getNextStartedActivity());
	}

	/** The report's list once the server answered with that many rows. */
	private static ListView rows(Activity report, int count) throws Exception {
		ListView list = (ListView) report.findViewById(R.id.listView);
		ListAdapter rows = list.getAdapter();
		TestHost.waitFor(() -> rows.getCount() > 0);
		assertEquals(count, rows.getCount());
		return list;
	}
}
