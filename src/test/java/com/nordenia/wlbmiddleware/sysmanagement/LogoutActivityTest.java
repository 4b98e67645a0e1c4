package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbstockmanage.LoginSysActivity;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

	/**
	 * Job 75: the logout screen as the grid submenu opens it (extra "login"): cancel just closes, log out clears
	 * the login and opens the named login screen with isReload.
	 */
	@Test
	public void job75_logoutScreenLogsOutToTheNamedLoginScreen() throws Exception {
		TestHost.loginAsAdmin();
		Intent grid = new Intent(RuntimeEnvironment.getApplication(), LogoutActivity.class)
				.putExtra("login", LoginSysActivity.class.getName());
		LogoutActivity cancel = TestHost.open(grid);
		cancel.cancel(null);
		assertTrue(cancel.isFinishing());
		assertNull(shadowOf(cancel).getNextStartedActivity());
		assertEquals("1", Constants.OPERATORID);

		LogoutActivity screen = TestHost.open(grid);
		screen.logout(null);
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginSysActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isReload", false));
		assertEquals("", Constants.OPERATORID);
		assertTrue(screen.isFinishing());
	}
}
