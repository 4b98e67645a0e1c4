/*
 * Tests for the screens in the system menu: About, feedback and logout. Each test logs in as admin
 * through TestHost. It then opens a menu entry by its code from the main grid, or opens
 * LogoutActivity directly with the "login" extra that the grid passes. press() finds a button by
 * its string resource, so the tests do not depend on view ids.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbstockmanage.LoginSysActivity;
import com.nordenia.wlbstockmanage.TestHost;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** About, feedback and the logout screen of the system menu. */
@RunWith(RobolectricTestRunner.class)
public class SysManagementScreensTest {

	/**
	 * The id of the system-management button in the main grid. It comes from the wlbstockmanage R
	 * class, not the wlbmiddleware one imported above.
	 */
	static final int SYS = com.nordenia.wlbstockmanage.R.id.btn_sysmanagement;

	/** About (-505) shows the app's name with the package's version (manifest versionName). */
	@Test
	public void aboutShowsTheVersion() throws Exception {
		// The openMenu call opens entry -505 under the system button. The About entry carries no
		// "pageparam" extra.
		Intent about = TestHost.openMenu(TestHost.loginAsAdmin(), SYS, "-505");
		assertFalse(about.hasExtra("pageparam"));
		AboutActivity screen = TestHost.open(about);
		// The title joins the app name with " V" and the version name.
		assertEquals(screen.getString(R.string.app_name) + " V1.0.9",
				((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
	}

	/** Feedback (-504) needs a phone and a text, then sends them through the feedback agent and closes. */
	@Test
	public void feedbackIsSentThroughTheAgent() throws Exception {
		UserFreedBack screen = TestHost.open(TestHost.openMenu(TestHost.loginAsAdmin(), SYS, "-504"));
		// Pressing Send with both fields empty reports the missing phone first. The missing
		// suggestion is reported only once a phone is given.
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		assertEquals(screen.getString(R.string.userfeedback_no_phone), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.userfreedback_phone)).setText("13900000000");
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		assertEquals(screen.getString(R.string.userfeedback_no_suggest), ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.userfreedback_suggest)).setText("扫码再快些");
		screen.findViewById(R.id.userfreedback_btnsend).performClick();
		// After a valid send, the screen stays open until the agent's sync callback runs on the
		// main looper.
		assertFalse("sent when the agent syncs", screen.isFinishing());
		// Running the queued main-looper tasks delivers the sync result, which shows the done
		// toast and finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.userfeedback_over_hint), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		List<Reply> replies = new FeedbackAgent(screen).getDefaultConversation().getReplyList();
		// The last reply in the default conversation holds the phone label, the number, a newline
		// and the text.
		assertEquals("联系电话: 13900000000\n扫码再快些", replies.get(replies.size() - 1).getContent());
	}

	/** Presses the screen's button with this text. */
	static void press(LogoutActivity screen, int text) {
		// Clicks every Button whose text matches the string resource. If no view matches, nothing
		// is clicked. Non-button views with that text are skipped.
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (view instanceof Button)
				view.performClick();
	}

	/** The logout screen as the grid opens it (extra "login"): cancel closes; log out opens that screen with isReload. */
	@Test
	public void logoutScreenLogsOutToTheNamedLoginScreen() throws Exception {
		TestHost.loginAsAdmin();
		// The "login" extra names the class that logout starts.
		Intent grid = new Intent(RuntimeEnvironment.getApplication(), LogoutActivity.class)
				.putExtra("login", LoginSysActivity.class.getName());
		LogoutActivity cancel = TestHost.open(grid);
		press(cancel, R.string.cancel);
		assertTrue(cancel.isFinishing());
		assertNull(shadowOf(cancel).getNextStartedActivity());
		// Cancel leaves the admin session alone, so the operator id is still "1".
		assertEquals("1", Constants.OPERATORID);
		LogoutActivity screen = TestHost.open(grid);
		press(screen, R.string.determine);
		Intent login = shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginSysActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isReload", false));
		// Logging out clears the operator id before the login screen opens.
		assertEquals("", Constants.OPERATORID);
		assertTrue(screen.isFinishing());
	}
}
