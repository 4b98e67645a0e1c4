/*
 * Tests the client update check on login. When the server's apkVerCode is above the installed one,
 * an update dialog appears. Pressing Download saves the APK under Constants.apkSavepath and starts
 * an ACTION_VIEW intent for that file. When the server's version is not newer, a check shows the
 * "already latest" toast and no dialog. The first test raises the server's apkVerCode and restores
 * 9 in finally, so later tests in the JVM see the default server.
 */
package com.nordenia.wlbmiddleware.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbstockmanage.LoginSysActivity;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManageTest {

	/** A newer client on the server ("serverbigger") shows the update dialog; Download saves and installs it. */
	@Test
	public void newerClientIsOfferedDownloadedAndInstalled() throws Exception {
		TestHost.loginAsAdmin();
		Store store = TestHost.start().getStore();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		// apkVerCode 10 is above the installed client's code, so login triggers the update offer.
		store.update("srv_apk", row -> true, new JSONObject().put("apkVerCode", 10));
		try {
			((EditText) login.findViewById(R.id.login_edittext_psw)).setText("admin");
			login.findViewById(R.id.login_btn_login).performClick();
			// The poll ignores ProgressDialog, which is itself an AlertDialog and can be showing
			// during login, and waits for the update notice.
			AlertDialog notice = TestHost.waitFor(() -> {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
			});
			assertNotNull("the update dialog", notice);
			// The notice names the version "1.0.9".
			assertTrue(shadowOf(notice).getMessage().toString().contains("1.0.9"));
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The install intent is started only after the download has been written, so waiting
			// for it also waits for the file.
			Intent install = TestHost.waitFor(() -> shadowOf(login).getNextStartedActivity());
			File apk = new File(Constants.apkSavepath, "wlbstockmanage.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals(apk.getAbsolutePath(), install.getData().getPath());
			// The saved APK must be byte for byte the server's file.
			assertArrayEquals(store.getFile("wlbstockmanage.apk"), Files.readAllBytes(apk.toPath()));
		} finally {
			store.update("srv_apk", row -> true, new JSONObject().put("apkVerCode", 9));
		}
	}

	/** A client on the server that is not newer than the installed one offers no update, and a check says so. */
	@Test
	public void clientNoNewerThanTheInstalledOneIsNotOffered() throws Exception {
		TestHost.loginAsAdmin();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		// The server's apkVerCode is at the default here, so the check finds nothing newer.
		new DownloadManage(login, true).checkDownload();
		String latest = login.getString(com.nordenia.wlbmiddleware.R.string.DownloadManage_msg_wronghaslatest);
		assertNotNull(TestHost.waitFor(() -> latest.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse("no update dialog", ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
