package com.nordenia.wlbstockmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

import erpstub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginSysActivityOLdTest {

	static Intent login(LoginSysActivityOLd login, String user, String password) throws InterruptedException {
		((EditText) login.findViewById(R.id.login_edittext_id)).setText(user);
		((EditText) login.findViewById(R.id.login_edittext_psw)).setText(password);
		ShadowToast.reset();
		login.findViewById(R.id.login_btn_login).performClick();
		TestHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/**
	 * The old login screen (version 14), started by intent, logs a user of the stand-in's data in
	 * when the server holds that version, and refuses a wrong password; against a server whose client
	 * version is older it says the phone's version is newer.
	 */
	@Test
	public void logsInAndRefusesAWrongPassword() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.loginAsAdmin();
		Intent start = new Intent(WlbMiddlewareApplication.getInstance(), LoginSysActivityOLd.class).putExtra("isReload", true);
		LoginSysActivityOLd login = TestHost.open(start);
		assertEquals(Constants.TESTSERVERNAME, ((EditText) login.findViewById(R.id.login_edittext_ac)).getText().toString());
		assertNull(login(login, "李娜", "admin"));
		assertEquals(login.getString(R.string.pswdwrong), ShadowToast.getTextOfLatestToast());
		assertNull(login(login, "李娜", "1234"));
		assertEquals(login.getString(R.string.mobilebigger), ShadowToast.getTextOfLatestToast());
		try {
			LoginSysActivityTest.setApkVerCode(store, 14);
			Intent main = login(login, "李娜", "1234");
			assertEquals(StockManageMainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals("2 李娜", Constants.OPERATORID + " " + Constants.LOGINNAME);
			// a user picked from the list and then replaced by another typed name: the typed one
			LoginSysActivityOLd again = TestHost.open(start);
			again.findViewById(R.id.login_ll_user).performClick();
			assertTrue(TestHost.pick("李娜"));
			assertTrue(login(again, "超级管理员", "admin") != null);
			assertEquals("1 超级管理员", Constants.OPERATORID + " " + Constants.LOGINNAME);
		} finally {
			LoginSysActivityTest.setApkVerCode(store, 9);
		}
	}
}
