/*
 * Tests the paths that record a located sign-in: the map's manual sign-in, the sign-in written
 * when a bill is saved, the automatic sign-in service, the trajectory query and the route map.
 * Before each test, system properties set the fix that the location client reports, and after each
 * test they are cleared. signin reads a local t_store_signin row as "baidux baiduy address
 * signfrom" text, and points reads the marked items of a route map. Tests that send rows count the
 * server's rows first, so rows left by earlier tests do not matter.
 */
package com.nordenia.wlbcommon.storemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.service.ServiceHelper;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.service.SigninService;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbmiddleware.util.SigninHelper;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LocationOverlayActivityTest {

	/**
	 * The same address is given to the location setup and matched in the stored and sent rows.
	 */
	static final String ADDRESS = "上海市浦东新区世纪大道100号";

	/** The device's location (the Baidu stand-in's setting). */
	@Before
	public void place() {
		// Stored rows show this fix with the longitude first, as baidux, and then the latitude, as
		// baiduy.
		System.setProperty("baidu.location.latitude", "31.2401");
		System.setProperty("baidu.location.longitude", "121.5102");
		System.setProperty("baidu.location.address", ADDRESS);
	}

	@After
	public void unplace() {
		// System properties outlive a test, so they are cleared here to keep this fix out of later
		// tests.
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
		System.clearProperty("baidu.location.address");
	}

	static String signin(String where) {
		// Callers pass conditions that pick out a single row, and its four columns come back
		// joined by spaces.
		return SQLiteTemplate.getDBInstance().getStringFromSQL("select baidux || ' ' || baiduy || ' ' || address"
				+ " || ' ' || signfrom from t_store_signin where " + where, null);
	}

	/** The marked points of a route map, "latitudeE6,longitudeE6" each. */
	static String points(Overlay map) {
		// Only ItemizedOverlay layers hold markers, so the route line and any other layers are
		// skipped. Items from several marker layers are joined in layer order.
		return ((MapView) map.findViewById(R.id.bmapView)).getOverlays().stream().filter(l -> l instanceof ItemizedOverlay)
				.flatMap(l -> ((ItemizedOverlay<?>) l).getAllItem().stream())
				.map(p -> p.getPoint().getLatitudeE6() + "," + p.getPoint().getLongitudeE6()).collect(Collectors.joining(" "));
	}

	/** Signing in on the map stores a row with the fix and its address and sends it to the stand-in. */
	@Test
	public void signInOnTheMapIsStoredAndSent() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		// The new sent row is read at index before, which is past the rows that were already
		// present.
		int before = store.query("srv_signin", null).size();
		Activity map = Robolectric.buildActivity(LocationOverlayActivity.class,
				new Intent(WlbMiddlewareApplication.getInstance(), LocationOverlayActivity.class)).setup().get();
		// Idling the main looper lets work posted during setup run, such as the location result,
		// so the fix is present before the button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.btn_signin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_prompt)).setText("拜访客户");
		// The dialog's own sign-in button confirms. The prompt text becomes details in the local
		// row and comment in the sent row.
		dialog.findViewById(R.id.btn_signin).performClick();
		assertEquals("121.5102 31.2401 " + ADDRESS + " manual", signin("details = '拜访客户'"));
		// The success toast follows the send, so it is polled for rather than checked at once.
		assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast("签到成功")));
		JSONObject sent = store.query("srv_signin", null).get(before);
		assertEquals("1 拜访客户 " + ADDRESS + " 121.5102 31.2401", sent.getString("userrec") + " "
				+ sent.getString("comment") + " " + sent.getString("address") + " " + sent.getString("x") + " " + sent.getString("y"));
	}

	/** SigninDeal, called as a carsale bill save calls it, writes a sign-in row with the fix. */
	@Test
	public void billSaveWritesASignInWithTheFix() throws Exception {
		TestHost.open(TestHost.loginAsAdmin());
		// SigninHelper is given a bare live Activity, and the looper is idled before SigninDeal so
		// that the fix is ready.
		SigninHelper helper = new SigninHelper(Robolectric.buildActivity(Activity.class).setup().get());
		shadowOf(Looper.getMainLooper()).idle();
		// 12, 11 and "00001" land in vchcode, vchtype and ctypeid, which the query below uses to
		// find the row, and SIGN_BILL gives signfrom "bill".
		helper.SigninDeal(12, 11, "00001", Constants.SIGN_BILL, "");
		assertEquals("121.5102 31.2401 " + ADDRESS + " bill", signin("vchcode = 12 and vchtype = 11 and ctypeid = '00001'"));
	}

	/**
	 * In a carsale client, starting the services starts the automatic sign-in, which stores and sends
	 * a fix; an interval that is no positive number stops it with its message.
	 */
	@Test
	public void autoSignInStoresAndSendsAFix() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		WlbMiddlewareApplication app = WlbMiddlewareApplication.getInstance();
		while (shadowOf(app).getNextStartedService() != null);
		String sys = Constants.CONNECTSYS;
		// CONNECTSYS is a static field. Setting it to carsale lets initService set up the sign-in
		// service, and the finally block restores it so that other tests keep the old value even
		// if a call throws.
		Constants.CONNECTSYS = "carsale";
		try {
			new ServiceHelper(app, app, new SharePreferenceUtil(app, Constants.SAVE_FILENAME)).initService();
			app.startService(true, false, false);
		} finally {
			Constants.CONNECTSYS = sys;
		}
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(SigninService.class.getName(), started.getComponent().getClassName());
		int before = store.query("srv_signin", null).size();
		// The service is built from the started intent and given a start command by the test
		// itself, with startId 1 here and 2 for the second run.
		ServiceController<SigninService> service = Robolectric.buildService(SigninService.class, started).create().startCommand(0, 1);
		// The send happens later than the start command, so the server's row count is polled until
		// it passes before.
		assertNotNull(TestHost.waitFor(() -> store.query("srv_signin", null).size() > before));
		service.destroy();
		assertEquals(ADDRESS, store.query("srv_signin", null).get(before).getString("address"));
		assertEquals("121.5102 31.2401 " + ADDRESS + " auto", signin("signfrom = 'auto'"));

		// An ispacetime of 0 is not a positive interval, so the next start shows the wrong-number
		// message and stops itself.
		SQLiteTemplate.getDBInstance().execSQL("update t_sys_config set value = ? where name = ?", new Object[] { "0", "ispacetime" });
		SigninService stopped = Robolectric.buildService(SigninService.class, started).create().startCommand(0, 2).get();
		assertEquals(app.getString(com.nordenia.wlbmiddleware.R.string.SigninService_msg_wrongnumber),
				ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(stopped).isStoppedBySelf());
	}

	/** The trajectory query stores the stand-in's sign-ins of the chosen range and maps that range. */
	@Test
	public void trajectoryQueryMapsTheChosenRange() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		// The row is stored under the logged-in operator's id, so the trajectory query for that
		// user returns it.
		store.insert("srv_signin", new JSONObject().put("userrec", Constants.OPERATORID).put("efullname", "超级管理员")
				.put("comment", "巡店").put("address", ADDRESS).put("mobileno", "").put("x", "121.4601").put("y", "31.2301")
				.put("signdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2029-06-12 09:30").getTime()));
		Activity map = Robolectric.buildActivity(LocationOverlayActivity.class,
				new Intent(WlbMiddlewareApplication.getInstance(), LocationOverlayActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.btn_trajectory).performClick();
		AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
		// The range spans two days. The end field also carries a time, which the test reads back
		// rather than assuming, while the start is expected at midnight.
		TestHost.pickDate(range.findViewById(R.id.ll_startdate), 2029, 6, 12);
		TestHost.pickDate(range.findViewById(R.id.ll_enddate), 2029, 6, 13);
		String end = ((TextView) range.findViewById(R.id.textview_enddate)).getText().toString();
		assertTrue(end.startsWith("2029-06-13 "));
		range.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The route screen starts only after the query answers, so it is polled for.
		Intent route = TestHost.waitFor(() -> shadowOf(map).getNextStartedActivity());
		assertEquals("2029-06-12 00:00 " + end, route.getStringExtra("startDate") + " " + route.getStringExtra("endDate"));
		// 31.2301 and 121.4601, each times a million, give 31230100 and 121460100, with the
		// latitude first.
		assertEquals("31230100,121460100", points(TestHost.open(route)));
	}

	/** Without a loginid the route map marks everyone's sign-ins of the range; an empty range clears and resets. */
	@Test
	public void routeMapMarksEveryoneAndClearsAnEmptyRange() throws Exception {
		TestHost.open(TestHost.loginAsAdmin());
		// Two loginids' rows go straight into local t_store_signin, so the route map reads them
		// without the server.
		for (String[] row : new String[][] { { "1", "2029-07-01 09:00", "121.4601", "31.2301" },
				{ "2", "2029-07-01 10:00", "121.4402", "31.1902" } }) {
			ContentValues values = new ContentValues();
			values.put("loginid", row[0]);
			values.put("date", row[1]);
			values.put("baidux", row[2]);
			values.put("baiduy", row[3]);
			SQLiteTemplate.getDBInstance().insert("t_store_signin", values);
		}
		Intent range = new Intent(WlbMiddlewareApplication.getInstance(), Overlay.class)
				.putExtra("startDate", "2029-07-01 00:00").putExtra("endDate", "2029-07-01 23:59");
		// With no loginid extra, both loginids' points are marked, in insert order.
		assertEquals("31230100,121460100 31190200,121440200", points(TestHost.open(range)));

		// The same intent, with loginid 1 and a start after the end date, gives a range with no
		// sign-ins. Clearing and resetting on that empty map must leave no null layer.
		Overlay none = TestHost.open(range.putExtra("loginid", "1").putExtra("startDate", "2029-07-02 00:00"));
		none.findViewById(R.id.clear).performClick();
		none.findViewById(R.id.reset).performClick();
		assertFalse(((MapView) none.findViewById(R.id.bmapView)).getOverlays().contains(null));
	}
}
