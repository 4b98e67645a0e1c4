package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.nordenia.wlbmiddleware.R;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbstockmanage.LoginSysActivity;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LogoutActivityTest {

	/** Presses the screen's button with this text. */
	static void press(LogoutActivity screen, int text) {
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button)
				view.performClick();
	}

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
		press(cancel, R.string.cancel);
		assertTrue(cancel.isFinishing());
		assertNull(shadowOf(cancel).getNextStartedActivity());
		assertEquals("1", Constants.OPERATORID);

		LogoutActivity screen = TestHost.open(grid);
		press(screen, R.string.determine);
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginSysActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isReload", false));
		assertEquals("", Constants.OPERATORID);
		assertTrue(screen.isFinishing());
	}
}
