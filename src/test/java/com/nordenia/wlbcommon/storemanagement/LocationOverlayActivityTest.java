package com.nordenia.wlbcommon.storemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationOverlayActivityTest {

	static final String ADDRESS = "上海市浦东新区世纪大道100号";

	/** The device's location (the Baidu stand-in's setting). */
	@Before
	public void place() {
		System.setProperty("baidu.location.latitude", "31.2401");
		System.setProperty("baidu.location.longitude", "121.5102");
		System.setProperty("baidu.location.address", ADDRESS);
	}

	@After
	public void unplace() {
		System.clearProperty("baidu.location.latitude");
		System.clearProperty("baidu.location.longitude");
		System.clearProperty("baidu.location.address");
	}

	static String signin(String where) {
		return SQLiteTemplate.getDBInstance().getStringFromSQL("select baidux || ' ' || baiduy || ' ' || address"
				+ " || ' ' || signfrom from t_store_signin where " + where, null);
	}

	/** Job 59: signing in on the map stores a row with the fix and its address and sends it to the stand-in. */
	@Test
	public void signInOnTheMapIsStoredAndSent() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		int before = store.query("srv_signin", null).size();
		Activity map = Robolectric.buildActivity(LocationOverlayActivity.class,
				new Intent(WlbMiddlewareApplication.getInstance(), LocationOverlayActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.btn_signin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_prompt)).setText("拜访客户");
		dialog.findViewById(R.id.btn_signin).performClick();
		assertEquals("121.5102 31.2401 " + ADDRESS + " manual", signin("details = '拜访客户'"));
		assertTrue(TestHost.waitFor(() -> ShadowToast.showedToast("签到成功")));
		JSONObject sent = store.query("srv_signin", null).get(before);
		assertEquals("1 拜访客户 " + ADDRESS + " 121.5102 31.2401", sent.getString("userrec") + " "
				+ sent.getString("comment") + " " + sent.getString("address") + " " + sent.getString("x") + " " + sent.getString("y"));
	}

	/** Job 76: SigninDeal, called as a carsale bill save calls it, writes a sign-in row with the fix. */
	@Test
	public void billSaveWritesASignInWithTheFix() throws Exception {
		TestHost.open(TestHost.loginAsAdmin());
		SigninHelper helper = new SigninHelper(Robolectric.buildActivity(Activity.class).setup().get());
		shadowOf(Looper.getMainLooper()).idle();
		helper.SigninDeal(12, 11, "00001", Constants.SIGN_BILL, "");
		assertEquals("121.5102 31.2401 " + ADDRESS + " bill", signin("vchcode = 12 and vchtype = 11 and ctypeid = '00001'"));
	}

	/**
	 * Job 74: in a carsale client, starting the services starts the automatic sign-in, which stores and sends
	 * a fix; an interval that is no positive number stops it with its message.
	 */
	@Test
	public void autoSignInStoresAndSendsAFix() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		WlbMiddlewareApplication app = WlbMiddlewareApplication.getInstance();
		while (shadowOf(app).getNextStartedService() != null);
		String sys = Constants.CONNECTSYS;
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
		ServiceController<SigninService> service = Robolectric.buildService(SigninService.class, started).create().startCommand(0, 1);
		assertNotNull(TestHost.waitFor(() -> store.query("srv_signin", null).size() > before));
		service.destroy();
		assertEquals(ADDRESS, store.query("srv_signin", null).get(before).getString("address"));
		assertEquals("121.5102 31.2401 " + ADDRESS + " auto", signin("signfrom = 'auto'"));

		SQLiteTemplate.getDBInstance().execSQL("update t_sys_config set value = ? where name = ?", new Object[] { "0", "ispacetime" });
		SigninService stopped = Robolectric.buildService(SigninService.class, started).create().startCommand(0, 2).get();
		assertEquals(app.getString(com.nordenia.wlbmiddleware.R.string.SigninService_msg_wrongnumber),
				ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(stopped).isStoppedBySelf());
	}
}
