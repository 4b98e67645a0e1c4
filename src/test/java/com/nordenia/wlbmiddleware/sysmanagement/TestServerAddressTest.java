/*
 * Tests the server test screen against two servers. One is the demo server backed by the running
 * ERP stub. The other is a server added through ServerConfig on a local port where nothing
 * listens. test() opens the screen for a server picked in settings, checks that the shown address
 * has the right port, presses Test and waits for the result text.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class TestServerAddressTest {

	/** Testing the stand-in succeeds; a server entry on a port where nothing listens fails. */
	@Test
	public void succeedsForTheStandInAndFailsWhereNothingListens() throws Exception {
		int free;
		// Port 0 lets the system choose a free port. The socket is closed right away, so nothing
		// listens there afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			free = socket.getLocalPort();
		}
		LinkSetParentActivity settings = TestHost.openSettings();
		settings.findViewById(R.id.btn_addserver).performClick();
		ServerConfig add = ServerConfigTest.open(shadowOf(settings).getNextStartedActivity());
		ServerConfigTest.save(add, "无服务", "127.0.0.1", String.valueOf(free));
		assertTrue(TestHost.waitFor(add::isFinishing));

		assertEquals(settings.getString(R.string.TestServerAddress_sub_testsuccess), test(settings, Constants.TESTSERVERNAME,
				Constants.TESTSERVERPORT));
		assertEquals(settings.getString(R.string.TestServerAddress_sub_testfail), test(settings, "无服务", String.valueOf(free)));
	}

	/** Test in the settings, pick the server, press Test; returns the result shown. */
	private static String test(LinkSetParentActivity settings, String server, String port) throws Exception {
		settings.findViewById(R.id.btn_testserver).performClick();
		assertTrue(TestHost.pick(server));
		TestServerAddress screen = Robolectric.buildActivity(TestServerAddress.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// The address shown must contain ":port/", which checks that the picked server's port went
		// into the URL.
		assertTrue(((TextView) screen.findViewById(R.id.testserver_tvtestaddress)).getText().toString()
				.contains(":" + port + "/"));
		screen.findViewById(R.id.testserver_btntest).performClick();
		EditText result = (EditText) screen.findViewById(R.id.testserver_edttestresult);
		// waitFor returns the lambda's first non-null value. The lambda gives null until the
		// result field has text.
		return TestHost.waitFor(() -> result.getText().length() > 0 ? result.getText().toString() : null);
	}
}
