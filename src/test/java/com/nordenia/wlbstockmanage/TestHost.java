package com.nordenia.wlbstockmanage;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nordenia.wlbmiddleware.common.Constants;

import erpstub.ErpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.Supplier;

/**
 * The host that the app runs in under Robolectric: mounted external storage (the app keeps its
 * databases there and exits without it) and the ERP server stand-in, started once on the port
 * that the demo server setting names.
 */
public final class TestHost {

	private static ErpServer server;

	public static synchronized ErpServer start() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			if (System.getProperty("erpstub.port") == null) {
				try (ServerSocket socket = new ServerSocket(0)) {
					System.setProperty("erpstub.port", String.valueOf(socket.getLocalPort()));
				}
			}
			server = new ErpServer(Integer.getInteger("erpstub.port"));
			server.start();
		}
		Constants.CURRSERVERGUID = "";
		return server;
	}

	/**
	 * Runs the main looper until the supplier gives a value (background tasks such as HTTP
	 * requests finish on their own threads), at most ten seconds.
	 */
	public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T result = value.get();
			if (result != null && !Boolean.FALSE.equals(result))
				return result;
			Thread.sleep(10);
		}
		return null;
	}

	/**
	 * Logs in as a new user would: the login screen seeds the demo server, and the first login
	 * downloads its base data from the stand-in and opens the main menu. Returns that intent.
	 */
	public static Intent loginAsAdmin() throws Exception {
		start();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		login.findViewById(R.id.login_btn_login).performClick();
		Intent main = waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertNotNull("the main menu opens", main);
		return main;
	}
}
