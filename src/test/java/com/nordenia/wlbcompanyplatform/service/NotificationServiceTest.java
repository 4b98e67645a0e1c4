/*
 * Drives the notice service by hand under Robolectric. It drains the services started at login,
 * lets the helper set up and start the notice service, and then builds that service from the
 * started intent. The test then checks that exactly the highest-rec notice in the server table is
 * shown, and that the local table holds as many notices as the server.
 */
package com.nordenia.wlbcompanyplatform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.nordenia.wlbcompanyplatform.companyinfo.NoticesInfo;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.service.ServiceHelper;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	/**
	 * With the stock app's ServiceHelper hooked in, starting the services starts the notice service;
	 * it announces the stand-in's newest notice, the receiver downloads the notices and raises a
	 * notification that opens the notice screen. A broadcast from another app raises none.
	 */
	@Test
	public void newNoticeReachesItsNotification() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.open(TestHost.loginAsAdmin());
		WlbMiddlewareApplication app = WlbMiddlewareApplication.getInstance();
		while (shadowOf(app).getNextStartedService() != null);
		new ServiceHelper(app, app).initService();
		app.startService(false, true, false);
		// Another app's broadcast without the message permission is not taken for a notice.
		PackageInfo other = new PackageInfo();
		// The other package must be installed before createPackageContext can give a context for
		// it.
		other.packageName = "com.example.other";
		shadowOf(app.getPackageManager()).installPackage(other);
		app.createPackageContext(other.packageName, 0).sendOrderedBroadcast(
				new Intent(NotificationService.ACTION_NOTICE).putExtra("title", "spoofed"), null);
		// Idling delivers the other app's broadcast before the service runs, so any notification
		// from it would already be counted when the real one is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
		// The service is created and given a start command by the test, starting from the intent
		// that startService recorded.
		Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The notification appears only after the notices are downloaded, so it is polled for.
		assertNotNull(TestHost.waitFor(() -> shadowOf(manager).size() > 0));
		List<JSONObject> notices = store.query("t_sys_notice", null);
		// The notice with the highest rec is the one announced, and optInt gives 0 where rec is
		// missing.
		JSONObject newest = notices.stream().max(Comparator.comparingInt(r -> r.optInt("rec"))).get();
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(newest.getString("title"), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(NoticesInfo.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// An equal count shows that the receiver stored every notice locally.
		assertEquals(String.valueOf(notices.size()), SQLiteTemplate.getDBInstance()
				.getStringFromSQL("select count(*) from t_sys_notice", null));
	}
}
