package com.nordenia.wlbstockmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginSysActivityTest {

	@Before
	public void startHost() throws Exception {
		TestHost.start();
	}

	@Test
	public void opensWithTheDemoServerSeeded() {
		LoginSysActivity activity = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		EditText server = (EditText) activity.findViewById(R.id.login_edittext_ac);
		assertEquals(Constants.TESTSERVERNAME, server.getText().toString());
	}

	@Test
	public void firstLoginDownloadsTheDemoDataAndOpensTheMainMenu() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		assertEquals(StockManageMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("admin's password from the stand-in's data", "21232f297a57a5a743894a0e4a801fc3",
				SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID).getStringFromSQL(
						"select password from t_sys_loginuser where loginid = ?", new String[] { "1" }));
	}

	/** The user picks the server and 李娜 from the lists and types her password. */
	@Test
	public void pickedUserWithTheRightPasswordOpensTheMainMenu() throws Exception {
		TestHost.loginAsAdmin();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		pick(login, R.id.login_ll_account, Constants.TESTSERVERNAME);
		pick(login, R.id.login_ll_user, "李娜");
		Intent main = login(login, "1234");
		assertEquals(StockManageMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("2", Constants.OPERATORID);
		assertEquals("李娜", Constants.LOGINNAME);
	}

	/** A user picked from the list and then replaced by another typed name logs in as the typed one. */
	@Test
	public void typedNameReplacesThePickedUser() throws Exception {
		TestHost.loginAsAdmin();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		pick(login, R.id.login_ll_user, "李娜");
		((EditText) login.findViewById(R.id.login_edittext_id)).setText("超级管理员");
		assertTrue(login(login, "admin") != null);
		assertEquals("1 超级管理员", Constants.OPERATORID + " " + Constants.LOGINNAME);
	}

	/** The password is checked against the MD5 of the downloaded users; a name not among them is refused. */
	@Test
	public void wrongPasswordOrUnknownUserIsRefused() throws Exception {
		TestHost.loginAsAdmin();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		pick(login, R.id.login_ll_user, "李娜");
		assertNull(login(login, "admin"));
		assertEquals(login.getString(R.string.pswdwrong), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_edittext_id)).setText("王五");
		assertNull(login(login, "1234"));
		assertEquals(login.getString(R.string.nousername), ShadowToast.getTextOfLatestToast());
	}

	/** A saved login logs in on start, unless its password changed or after a logout (isReload); Back twice exits. */
	@Test
	public void savedLoginLogsInOnStartAndDoubleBackExits() throws Exception {
		TestHost.loginAsAdmin();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		login(login, "admin");
		LoginSysActivity again = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		assertTrue("auto-login opens the main menu", TestHost.waitFor(() -> shadowOf(again).getNextStartedActivity()) != null);
		// a later download brought another password: the saved one no longer logs in
		SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID).execSQL(
				"update t_sys_loginuser set password = ? where loginid = ?", new Object[] { "x", "1" });
		LoginSysActivity changed = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		assertEquals(changed.getString(R.string.pswdwrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(changed).getNextStartedActivity());
		LoginSysActivity reload = Robolectric.buildActivity(LoginSysActivity.class,
				new Intent().putExtra("isReload", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(reload).getNextStartedActivity());
		reload.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(reload.isFinishing());
		reload.onBackPressed();
		assertTrue(reload.isFinishing());
	}

	/** The answer to getversion decides: a newer account or an older server refuses, equal opens the menu. */
	@Test
	public void versionCheckDecidesTheLogin() throws Exception {
		TestHost.loginAsAdmin();
		Store store = TestHost.start().getStore();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		try {
			setDbVersion(store, "10");
			assertNull(login(login, "admin"));
			assertEquals("账套版本10高于手机端版本9，请升级手机端", ShadowToast.getTextOfLatestToast());
			setDbVersion(store, "9");
			setApkVerCode(store, 8);
			assertNull(login(login, "admin"));
			assertEquals(login.getString(R.string.mobilebigger), ShadowToast.getTextOfLatestToast());
		} finally {
			setDbVersion(store, "9");
			setApkVerCode(store, 9);
		}
		assertTrue(login(login, "admin") != null);
	}

	static void setDbVersion(Store store, String value) throws Exception {
		store.update("t_sys_serverconfig", row -> "DBVersion".equals(row.optString("name")),
				new JSONObject().put("value", value));
	}

	static void setApkVerCode(Store store, int code) throws Exception {
		store.update("srv_apk", row -> true, new JSONObject().put("apkVerCode", code));
	}

	/** Opens the list behind the view and picks the entry with this text. */
	static void pick(LoginSysActivity login, int viewId, String text) {
		login.findViewById(viewId).performClick();
		assertTrue(text + " is listed", TestHost.pick(text));
	}

	/**
	 * Types the password and presses Login; returns the started main menu intent, or null when
	 * none started once the version check answered (a toast appeared).
	 */
	static Intent login(LoginSysActivity login, String password) throws InterruptedException {
		((EditText) login.findViewById(R.id.login_edittext_psw)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.login_btn_login).performClick();
		TestHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}
}
