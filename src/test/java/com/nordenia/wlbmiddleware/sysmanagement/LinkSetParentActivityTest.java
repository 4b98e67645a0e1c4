/*
 * Robolectric tests for the server settings screen reached from login: its Test, Add, Edit and
 * Update buttons, the first-run seeding of the demo server, and full versus diff downloads of base
 * data. TestHost.start() brings up the ERP stub and returns its Store, openSettings() opens the
 * screen, pick() chooses an entry from the list shown, and waitFor() polls a condition. The update
 * helper clears Constants.NEWUPDATETIME and waits until it is set again, which marks a finished
 * download. ids and localIds turn server rows and local rows into sorted id lists, so one
 * assertEquals compares whole tables.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import static com.nordenia.wlbstockmanage.TestHost.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;
import com.nordenia.wlbstockmanage.LoginSysActivity;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LinkSetParentActivityTest {

	/** The settings of the login screen list the servers to test, add, edit and update. */
	@Test
	public void settingsOfferTestAddEditAndUpdate() throws Exception {
		LinkSetParentActivity settings = TestHost.openSettings();
		settings.findViewById(R.id.btn_testserver).performClick();
		// Test shows a server list first; picking the demo server starts TestServerAddress with
		// that server's row id in the extra "id".
		assertTrue(TestHost.pick(Constants.TESTSERVERNAME));
		Intent test = shadowOf(settings).getNextStartedActivity();
		assertEquals(TestServerAddress.class.getName(), test.getComponent().getClassName());
		assertEquals(Constants.TESTSERVERID, test.getIntExtra("id", 0));
		settings.findViewById(R.id.btn_addserver).performClick();
		Intent add = shadowOf(settings).getNextStartedActivity();
		assertEquals(ServerConfig.class.getName(), add.getComponent().getClassName());
		assertTrue(add.getBooleanExtra("isAdd", false));
		settings.findViewById(R.id.btn_editserver).performClick();
		// With the demo server as the only entry, Edit shows a toast instead of a list, because
		// the demo server cannot be edited.
		assertEquals("only the demo server, which is not edited", settings.getString(R.string.linkset_noservercanedit),
				ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.btn_updateserver).performClick();
		// Update's dialog lists every server, and here that is just the seeded demo server.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
	}

	/** First run: the demo server is seeded and saved as the current server with its row's id. */
	@Test
	public void firstRunSavesTheSeededDemoServersId() throws Exception {
		TestHost.start();
		// Resetting the static to 0 makes the login screen behave as on a first start, so the id
		// it saves is the new row's _id and not a value left by an earlier test in the same JVM.
		Constants.TESTSERVERID = 0; // as a new process holds it
		Robolectric.buildActivity(LoginSysActivity.class).setup();
		// The seeded demo row is the one whose sys column is 'no'.
		int demo = SQLiteTemplate.getSysDBInstance().getIntFromSQL("select _id from t_sys_serverlist where sys = ?",
				new String[] { "no" });
		assertTrue(demo > 0);
		assertEquals(demo, new SharePreferenceUtil(RuntimeEnvironment.getApplication(), Constants.SAVE_FILENAME).getServerID());
	}

	/** With diff update off, Update fetches all base data; the local tables then hold the server's rows. */
	@Test
	public void updateDownloadsAllBaseData() throws Exception {
		Store store = TestHost.start().getStore();
		LinkSetParentActivity settings = TestHost.openSettings();
		// as the user settings' check box "usediffupdate" stores it
		db().execSQL("update t_sys_config set value = ? where name = ?", new Object[] { "false", "usediffupdate" });
		update(settings);
		for (String table : new String[] { "t_base_ptype", "t_base_btype", "t_base_employee", "t_base_stock",
				"t_base_department", "t_base_atypecw" })
			assertEquals(table, ids(store.query(table, null), "typeid"), localIds(table, "typeid"));
		assertEquals(ids(store.query("t_sys_loginuser", null), "loginid"), localIds("t_sys_loginuser", "loginid"));
		// Row 1's password must come from the downloaded server rows, replacing the password
		// seeded on the phone.
		assertEquals("the demo login seeded on the phone is replaced", "21232f297a57a5a743894a0e4a801fc3",
				db().getStringFromSQL("select password from t_sys_loginuser where loginid = ?", new String[] { "1" }));
	}

	/** GetDiffData brings only the rows changed on the server since the local max(updatetag), and says when none did. */
	@Test
	public void diffUpdateTakesOnlyRowsChangedOnTheServer() throws Exception {
		Store store = TestHost.start().getStore();
		TestHost.loginAsAdmin();
		LinkSetParentActivity settings = TestHost.openSettings();
		JSONObject ptype = store.query("t_base_ptype", null).get(0);
		String btypeid = store.query("t_base_btype", null).get(0).getString("typeid");
		// Both rows are changed locally. On the server, only the ptype row is touched, by writing
		// back its own name. A diff download should therefore restore ptype and leave the local
		// btype edit in place.
		db().execSQL("update t_base_ptype set fullname = ? where typeid = ?", new Object[] { "本地", ptype.getString("typeid") });
		db().execSQL("update t_base_btype set fullname = ? where typeid = ?", new Object[] { "本地", btypeid });
		store.update("t_base_ptype", row -> row.optString("typeid").equals(ptype.optString("typeid")),
				new JSONObject().put("fullname", ptype.getString("fullname")));
		update(settings);
		assertEquals(ptype.getString("fullname"), db().getStringFromSQL(
				"select fullname from t_base_ptype where typeid = ?", new String[] { ptype.getString("typeid") }));
		assertEquals("not sent again", "本地", db().getStringFromSQL(
				"select fullname from t_base_btype where typeid = ?", new String[] { btypeid }));
		assertEquals(ids(store.query("t_base_ptype", null), "typeid"), localIds("t_base_ptype", "typeid"));
		assertEquals(settings.getString(R.string.BaseInfoAsyncLoader_msg_postupdatesuccess), ShadowToast.getTextOfLatestToast());
		// A second Update with nothing changed on the server shows the no-update toast instead of
		// the success toast.
		update(settings);
		assertEquals(settings.getString(R.string.BaseInfoAsyncLoader_msg_postnoupdate), ShadowToast.getTextOfLatestToast());
	}

	/** Presses Update, picks the demo server and waits until its data is loaded. */
	private static void update(LinkSetParentActivity settings) throws Exception {
		// Clearing the flag first makes the wait below end on this update's completion, not on an
		// earlier one.
		Constants.NEWUPDATETIME = "";
		settings.findViewById(R.id.btn_updateserver).performClick();
		assertTrue(TestHost.pick(Constants.TESTSERVERNAME));
		// The loader sets NEWUPDATETIME to a non-empty value once the download has been applied.
		assertTrue(TestHost.waitFor(() -> !Constants.NEWUPDATETIME.isEmpty()));
	}

	/**
	 * Collects one column from the rows as sorted, unique strings. For example, typeids "002",
	 * "001", "002" give ["001", "002"]. optString gives "" for a missing column.
	 */
	private static List<String> ids(List<JSONObject> rows, String column) {
		TreeSet<String> ids = new TreeSet<String>();
		for (JSONObject row : rows)
			ids.add(row.optString(column));
		return new ArrayList<String>(ids);
	}

	/**
	 * Reads the first column of each local row as a string, ordered by that column. The table and
	 * column names are joined straight into the SQL.
	 */
	private static List<String> localIds(String table, String column) {
		return db().queryForList(new SQLiteTemplate.RowMapper<String>() {
			public String mapRow(Cursor cursor, int index) {
				// The query selects only the requested column, so index 0 is always that column.
				return cursor.getString(0);
			}
		}, "select " + column + " from " + table + " order by " + column, null);
	}
}
