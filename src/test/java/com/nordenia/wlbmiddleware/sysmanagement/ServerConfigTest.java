/*
 * Tests for ServerConfig, the add/edit/delete screen that settings opens. open() builds the
 * activity from the intent settings started, and save() fills the name, address and port fields
 * and presses OK. sys() gives the system database that holds t_sys_serverlist. A successful save
 * finishes the screen after work off the main thread, so tests wait for isFinishing before
 * checking rows. TestServerAddressTest reuses open and save.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import static com.nordenia.wlbstockmanage.TestHost.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

	/** A server added in the settings is saved and registered with DbGuid, then edited and deleted. */
	@Test
	public void addEditAndDeleteAServer() throws Exception {
		Store store = TestHost.start().getStore();
		// Counting registrations first means the later assertion checks for exactly one new one,
		// whatever earlier tests left in the store.
		int registered = store.query("srv_dbguid", null).size();
		LinkSetParentActivity settings = TestHost.openSettings();
		settings.findViewById(R.id.btn_addserver).performClick();
		ServerConfig add = open(shadowOf(settings).getNextStartedActivity());
		save(add, "本机", "localhost", Constants.TESTSERVERPORT);
		assertTrue(TestHost.waitFor(add::isFinishing));
		// guid and deletebaseinfo are joined with '|' so one query checks both: a new server gets
		// guid "demo" and deletebaseinfo "False".
		assertEquals("demo|False", sys().getStringFromSQL("select guid || '|' || deletebaseinfo from t_sys_serverlist where name = ?",
				new String[] { "本机" }));
		assertEquals(registered + 1, store.query("srv_dbguid", null).size());

		settings.findViewById(R.id.btn_editserver).performClick();
		// The Edit list excludes the demo server, so pick finds no entry with its name and returns
		// false.
		assertFalse("the demo server is not offered", TestHost.pick(Constants.TESTSERVERNAME));
		assertTrue(TestHost.pick("本机"));
		Intent editIntent = shadowOf(settings).getNextStartedActivity();
		ServerConfig edit = open(editIntent);
		assertEquals("localhost", ((EditText) edit.findViewById(R.id.webconfigure_address)).getText().toString());
		save(edit, "本机2", "localhost", Constants.TESTSERVERPORT);
		assertTrue(TestHost.waitFor(edit::isFinishing));
		assertEquals(1, sys().getCount("select * from t_sys_serverlist where name = ?", new String[] { "本机2" }));

		// The same edit intent still carries the row's id, so the renamed row "本机2" is the one
		// that gets deleted.
		ServerConfig delete = open(editIntent);
		delete.findViewById(R.id.webconfigure_delete).performClick();
		confirm();
		// The LIKE pattern covers both the first and the renamed name, so no version of the row
		// remains.
		assertEquals(0, sys().getCount("select * from t_sys_serverlist where name like ?", new String[] { "本机%" }));
	}

	/** An empty name, address or port and an address+port already listed are refused; the demo server stays. */
	@Test
	public void refusesIncompleteOrDuplicateServersAndKeepsTheDemoServer() throws Exception {
		LinkSetParentActivity settings = TestHost.openSettings();
		settings.findViewById(R.id.btn_addserver).performClick();
		ServerConfig add = open(shadowOf(settings).getNextStartedActivity());
		// Taking the row count before the refused saves shows that none of them inserted anything.
		int rows = sys().getCount("select * from t_sys_serverlist", null);
		// The checks run in order: empty name, then empty address, then empty port. Each failing
		// save is checked against its own toast.
		save(add, "", "localhost", "1");
		assertEquals(add.getString(R.string.ServerConfig_msg_wrongnullname), ShadowToast.getTextOfLatestToast());
		save(add, "x", "", "1");
		assertEquals(add.getString(R.string.ServerConfig_msg_wrongnulladdress), ShadowToast.getTextOfLatestToast());
		save(add, "x", "localhost", "");
		assertEquals(add.getString(R.string.ServerConfig_msg_wrongnullport), ShadowToast.getTextOfLatestToast());
		// The demo server's address and port are already listed, so this save is refused as a
		// duplicate, and the screen stays open.
		save(add, "x", Constants.TESTSERVERIP, Constants.TESTSERVERPORT);
		assertEquals(add.getString(R.string.ServerConfig_msg_existsipandport), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(rows, sys().getCount("select * from t_sys_serverlist", null));

		// the intent the settings' Edit builds for a row
		ServerConfig demo = open(new Intent().putExtra("isAdd", false).putExtra("id", Constants.TESTSERVERID));
		demo.findViewById(R.id.webconfigure_delete).performClick();
		confirm();
		assertEquals("演示服务器不能删除。", ShadowToast.getTextOfLatestToast());
		assertEquals(rows, sys().getCount("select * from t_sys_serverlist", null));
	}

	static ServerConfig open(Intent intent) {
		return Robolectric.buildActivity(ServerConfig.class, intent).setup().get();
	}

	/**
	 * The fields are set before OK is pressed because the click handler reads them at that moment.
	 */
	static void save(ServerConfig screen, String name, String address, String port) {
		((EditText) screen.findViewById(R.id.webconfigure_name)).setText(name);
		((EditText) screen.findViewById(R.id.webconfigure_address)).setText(address);
		((EditText) screen.findViewById(R.id.webconfigure_port)).setText(port);
		screen.findViewById(R.id.webconfigure_Ok).performClick();
	}

	private static SQLiteTemplate sys() {
		return SQLiteTemplate.getSysDBInstance();
	}
}
