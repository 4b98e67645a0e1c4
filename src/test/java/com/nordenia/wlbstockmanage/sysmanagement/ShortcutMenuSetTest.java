/*
 * Checks that saving the shortcut choices writes the shortcut table and starts or stops the
 * floating shortcut window. The test empties the table, opens the main menu so it watches the
 * shortcuts, and reaches the shortcut screen from settings through UsersConfigTest.settings.
 * Tapping a row moves it between the available list and the chosen list. Saving one choice starts
 * the service; saving none stops it.
 */
package com.nordenia.wlbstockmanage.sysmanagement;

import static com.nordenia.wlbstockmanage.TestHost.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.nordenia.wlbmiddleware.service.FloatWindowService;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortcutMenuSetTest {

	/**
	 * Taps the menu-set entry and opens the screen it started.
	 */
	static ShortcutMenuSet open(UsersConfig settings) throws Exception {
		settings.findViewById(R.id.usersconfig_menuset).performClick();
		return TestHost.open(shadowOf(settings).getNextStartedActivity());
	}

	/** Taps the row with this name in the list; it moves to the other one. */
	static void tap(ShortcutMenuSet screen, int list, String name) {
		ListView view = (ListView) screen.findViewById(list);
		// Scans every row by its name; a missing name fails with an AssertionError.
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			if (name.equals(((Map<?, ?>) view.getAdapter().getItem(i)).get("name"))) {
				shadowOf(view).performItemClick(i);
				return;
			}
		throw new AssertionError(name + " not listed");
	}

	/** Chosen shortcuts are saved and start the shortcut window, which lists them; choosing none stops it. */
	@Test
	public void chosenShortcutsStartTheWindowNoneStopsIt() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		// Starts from no shortcuts, so the saved row is the only one.
		db().execSQL("delete from t_sys_shortcutmenu");
		TestHost.mainMenu(main); // it watches the shortcuts
		UsersConfig settings = UsersConfigTest.settings(main);
		ShortcutMenuSet screen = open(settings);
		String sale = screen.getString(R.string.menu_detail_billsale);
		tap(screen, R.id.shortmenu_listview1, sale);
		shadowOf(screen).clickMenuItem(R.id.actionbar_billconfig_save);
		// Saving closes the screen.
		assertTrue(screen.isFinishing());
		// The single saved row, read as menuid|loginid|param|sys.
		assertEquals("5|1|11|stockmanage", db().getStringFromSQL(
				"select menuid || '|' || loginid || '|' || param || '|' || sys from t_sys_shortcutmenu", null));
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
		// Creates and starts the service so its behaviour with one shortcut can be checked.
		FloatWindowService window = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1).get();
		// With a shortcut saved, the window keeps running.
		assertEquals(false, shadowOf(window).isStoppedBySelf());

		screen = open(settings);
		// The chosen list holds the one saved shortcut when the screen reopens.
		assertEquals(1, ((ListView) screen.findViewById(R.id.shortmenu_listview2)).getAdapter().getCount());
		// Tapping it moves it back, leaving nothing chosen.
		tap(screen, R.id.shortmenu_listview2, sale);
		shadowOf(screen).clickMenuItem(R.id.actionbar_billconfig_save);
		assertEquals(0, db().getCount("select 1 from t_sys_shortcutmenu", null));
		// Saving with none chosen empties the table and stops the service.
		assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
