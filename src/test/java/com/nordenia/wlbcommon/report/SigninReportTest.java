/*
 * Checks the sign-in report chain from end to end. Rows written to the server's srv_signin table
 * are searched by day on the condition screen and summed into one row per employee. That row opens
 * a detail list, and the detail list opens the route map. signin writes a row with the fields the
 * report reads, and search sets a single day and follows the screen it opens. The server must be
 * started and an admin logged in before rows are written or screens opened.
 */
package com.nordenia.wlbcommon.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.storemanagement.Overlay;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SigninReportTest {

	/**
	 * Each row is a manual sign-in for userrec 2. signdate is stored as epoch milliseconds parsed
	 * in the default time zone, so the report shows it back as the same local minute. x holds the
	 * longitude and y the latitude, as the map check below shows.
	 */
	static void signin(Store store, String time, String address, String x, String y) throws Exception {
		store.insert("srv_signin", new JSONObject().put("userrec", "2").put("efullname", "李娜").put("comment", "巡店")
				.put("address", address).put("signdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime())
				.put("mobileno", "").put("x", x).put("y", y).put("ctypeid", "").put("vchcode", 0).put("vchtype", 0)
				.put("signfrom", "manual"));
	}

	/** Picks the day in both date fields and searches; returns the report screen it opens. */
	static Activity search(SigininReportCound cound, int day) throws Exception {
		// The same day goes into start and end, so the search covers that one day.
		TestHost.pickDate(cound.findViewById(R.id.textview_startdate), 2029, 6, day);
		TestHost.pickDate(cound.findViewById(R.id.textview_enddate), 2029, 6, day);
		shadowOf(cound).clickMenuItem(R.id.actionbutton_signreport_search);
		// The report screen may start later than the click, so waitFor polls until an activity has
		// been started and then opens it.
		return TestHost.open(TestHost.waitFor(() -> shadowOf(cound).getNextStartedActivity()));
	}

	/**
	 * The day's sign-ins of the picked employee come from the stand-in into the summary;
	 * its row opens the detail list, whose path button shows them on the route map. A day without
	 * sign-ins says so.
	 */
	@Test
	public void reportListsTheDaysSignInsAndMapsTheirRoute() throws Exception {
		// start returns the fresh server, whose Store receives the rows. The rows must be in place
		// before the search, because the report takes them from the server.
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		signin(store, "2029-06-12 09:30", "上海市静安区南京西路1号", "121.4601", "31.2301");
		signin(store, "2029-06-12 15:10", "上海市徐汇区漕溪北路2号", "121.4402", "31.1902");
		SigininReportCound cound = TestHost.open(new Intent(WlbMiddlewareApplication.getInstance(), SigininReportCound.class));
		cound.findViewById(R.id.login_ll_user).performClick();
		// The search asks only for the employee picked here.
		assertTrue(TestHost.pick("李娜"));

		SigninReportActivity summary = (SigninReportActivity) search(cound, 12);
		ListView rows = (ListView) summary.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		Map<?, ?> row = (Map<?, ?>) rows.getAdapter().getItem(0);
		// Both sign-ins fold into one summary row: count 2, firstdate is the earlier time and
		// lastdate the later one.
		assertEquals("李娜 2 2029-06-12 09:30 2029-06-12 15:10",
				row.get("loginname") + " " + row.get("count") + " " + row.get("firstdate") + " " + row.get("lastdate"));
		shadowOf(rows).performItemClick(0);
		SigninDetailsReportActivity details = TestHost.open(shadowOf(summary).getNextStartedActivity());
		ListView lines = (ListView) details.findViewById(R.id.listView);
		assertEquals(2, lines.getAdapter().getCount());
		// The stored code "manual" is shown as its display text rather than as the raw value.
		assertEquals("手动签到", ((Map<?, ?>) lines.getAdapter().getItem(1)).get("signfrom"));

		shadowOf(details).clickMenuItem(R.id.actionbutton_signinpath);
		Overlay map = TestHost.open(shadowOf(details).getNextStartedActivity());
		List<com.baidu.mapapi.map.Overlay> layers = ((MapView) map.findViewById(R.id.bmapView)).getOverlays();
		assertTrue(layers.stream().anyMatch(l -> l instanceof RouteOverlay));
		ItemizedOverlay<?> points = (ItemizedOverlay<?>) layers.stream().filter(l -> l instanceof ItemizedOverlay)
				.findFirst().get();
		// Points are E6 integers. Latitude 31.2301 becomes 31230100 and longitude 121.4601 becomes
		// 121460100, so y maps to latitude and x to longitude. The points follow in sign-in order.
		assertEquals("31230100,121460100 31190200,121440200", points.getAllItem().stream()
				.map(p -> p.getPoint().getLatitudeE6() + "," + p.getPoint().getLongitudeE6()).collect(Collectors.joining(" ")));

		// Searching the next day from the same condition screen finds nothing. The list is empty,
		// the no-data view is shown and a toast says so.
		SigninReportActivity none = (SigninReportActivity) search(cound, 13);
		assertEquals(0, ((ListView) none.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_nodata).getVisibility());
		assertEquals(none.getString(R.string.nodatafound), ShadowToast.getTextOfLatestToast());
	}
}
