/*
 * Tests the plugin entry of the system menu against the stub server's srv_plugin rows. The list
 * fills to the server's app count, the first row shows the first app's name, and opening an app
 * that is not installed shows a toast. Then hasplugin is set to 0 in t_sys_serverconfig, and the
 * entry opens no screen. The finally block puts the setting back to 1.
 */
package com.nordenia.wlbmiddleware.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.TestHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginMainActivityTest {

	/** With hasplugin 1 the plugin entry (-508) lists the apps the server offers; with 0 it is gone. */
	@Test
	public void pluginsListTheServersApps() throws Exception {
		// The expected apps are read from the stub store, so the count and name are not hardcoded.
		List<JSONObject> apps = TestHost.start().getStore().query("srv_plugin", null);
		Intent main = TestHost.loginAsAdmin();
		PluginMainActivity screen = TestHost.open(TestHost.openMenu(main, com.nordenia.wlbstockmanage.R.id.btn_sysmanagement, "-508"));
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// The list fills after the server answers, so the test polls the adapter count.
		assertTrue(TestHost.waitFor(() -> list.getAdapter().getCount() == apps.size()));
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_appname);
		assertEquals(apps.get(0).getString("appname"), name.getText().toString());
		// With checkActivities on, Robolectric fails a start for an activity that cannot be
		// resolved, which lets the screen see the app as not installed.
		shadowOf(screen.getApplication()).checkActivities(true);
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_openapp).performClick();
		assertEquals("an app not installed is not opened", screen.getString(R.string.plugin_notinstalled),
				ShadowToast.getTextOfLatestToast());

		// The server config is changed in the database opened for TESTSERVERGUID.
		SQLiteTemplate db = SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID);
		db.execSQL("update t_sys_serverconfig set value = ? where name = ?", new Object[] { "0", "hasplugin" });
		try {
			assertEquals(null, TestHost.openMenu(main, com.nordenia.wlbstockmanage.R.id.btn_sysmanagement, "-508"));
			// With hasplugin 0, openMenu gives null and the latest dialog lists five items.
			assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		} finally {
			// The setting is restored in finally so it is put back even when an assertion fails.
			db.execSQL("update t_sys_serverconfig set value = ? where name = ?", new Object[] { "1", "hasplugin" });
		}
	}
}
