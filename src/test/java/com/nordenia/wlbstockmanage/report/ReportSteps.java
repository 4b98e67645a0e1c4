package com.nordenia.wlbstockmanage.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;

import java.util.Map;

/** The steps a user takes in the report screens, shared by the report tests (not a test itself). */
public final class ReportSteps {

	/** Logs in and opens the condition screen of a "search" menu entry, with the date range set. */
	public static Activity cond(String menuid, int y1, int m1, int d1, int y2, int m2, int d2) throws Exception {
		return cond(TestHost.loginAsAdmin(), menuid, y1, m1, d1, y2, m2, d2);
	}

	public static Activity cond(Intent main, String menuid, int y1, int m1, int d1, int y2, int m2, int d2)
			throws Exception {
		Activity screen = TestHost.open(TestHost.openMenu(main, com.nordenia.wlbstockmanage.R.id.btn_search, menuid));
		dates(screen, y1, m1, d1, y2, m2, d2);
		return screen;
	}

	/** Sets the date range on a condition screen. */
	public static void dates(Activity cond, int y1, int m1, int d1, int y2, int m2, int d2) {
		TestHost.pickDate(cond.findViewById(R.id.textview_startdate), y1, m1, d1);
		TestHost.pickDate(cond.findViewById(R.id.textview_enddate), y2, m2, d2);
	}

	/** Taps search and opens the report it starts. */
	public static Activity report(Activity cond) throws Exception {
		cond.findViewById(R.id.btn_search).performClick();
		return TestHost.open(shadowOf(cond).getNextStartedActivity());
	}

	/** The report's list once the server answered with that many rows. */
	public static ListView rows(Activity report, int count) throws Exception {
		ListView list = (ListView) report.findViewById(R.id.listView);
		ListAdapter rows = list.getAdapter();
		TestHost.waitFor(() -> rows.getCount() > 0);
		assertEquals(count, rows.getCount());
		return list;
	}

	/** A row of the report's list as "column=value" for the columns named. */
	public static String row(ListView list, int position, String... columns) {
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(position);
		StringBuilder text = new StringBuilder();
		for (String column : columns)
			text.append(text.length() == 0 ? "" : " ").append(column).append('=').append(row.get(column));
		return text.toString();
	}
}
