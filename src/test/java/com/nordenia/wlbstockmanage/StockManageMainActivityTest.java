/*
 * Tests the stock-management main menu under Robolectric by logging in through TestHost, opening
 * StockManageMainActivity with the login's intent and tapping its category buttons. Each test
 * checks which entries a category's dialog lists, or which toast it shows instead. It also checks
 * the intent an entry starts. Settings and shortcuts are written straight into the demo server's
 * database with db() before the menu is built again. Rows and settings that a test changes are
 * written back at its end, because later tests read the same tables.
 */
package com.nordenia.wlbstockmanage;

import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.mainMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.model.SubmenuModel;
import com.nordenia.wlbmiddleware.service.FloatWindowService;
import com.nordenia.wlbstockmanage.report.StockManagePBuyReportCound;
import com.nordenia.wlbstockmanage.stockcheck.StockCheckBillList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Robolectric provides the Android framework, so activities, dialogs, toasts and services run in
 * the JVM without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StockManageMainActivityTest {

	/**
	 * The order here sets the order of the list that entries() returns, so each expected list in
	 * the tests follows it: bills, checking inventory, stock inspection, search, company platform,
	 * system management.
	 */
	static final int[] BUTTONS = { R.id.btn_bills, R.id.btn_checkinginventory, R.id.btn_stockinspection,
			R.id.btn_search, R.id.btn_companyplatform, R.id.btn_sysmanagement };

	/** Taps each button: the menu ids its dialog lists, or the toast shown instead. */
	public static List<String> entries(StockManageMainActivity menu) {
		List<String> all = new ArrayList<String>();
		for (int button : BUTTONS) {
			// The latest dialog is compared by identity before and after the click. If the click
			// showed no new dialog, the category had nothing to list and its toast text goes into
			// the result instead.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			menu.findViewById(button).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog == before) {
				all.add(ShadowToast.getTextOfLatestToast());
				continue;
			}
			ListAdapter list = dialog.getListView().getAdapter();
			// Ids are joined with spaces and trimmed, so three entries 1, 2 and 3 give "1 2 3".
			// Negative ids are listed as the adapter gives them.
			String ids = "";
			for (int i = 0; i < list.getCount(); i++)
				ids += " " + ((SubmenuModel) list.getItem(i)).id;
			all.add(ids.trim());
			// Closes the dialog so it does not stay showing over the next button's dialog.
			dialog.dismiss();
		}
		return all;
	}

	/** The manager's six buttons list every entry; an entry opens its screen with its pageparam. */
	@Test
	public void eachButtonListsTheGrantedEntriesAndOpensThem() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		// Turns the scanner setting off, so no -2 entry appears in the expected lists.
		db().execSQL("update t_sys_config set value = 'false' where name = 'blinkbluetooth'");
		// The admin has entries in all six categories, so no toast text is expected here.
		assertEquals(Arrays.asList("1 2 3 4 5 6 8 9", "10", "11 12 13 14 15 16 17", "100 102 103 200 201 202 203",
				"803", "501 -504 -505 -506 -507 -508"), entries(mainMenu(main)));
		// openMenu returns the intent that the tapped entry started.
		Intent report = TestHost.openMenu(main, R.id.btn_search, "201");
		assertEquals(StockManagePBuyReportCound.class.getName(), report.getComponent().getClassName());
		assertEquals(2, report.getIntExtra("pageparam", -1));
		assertFalse("an entry without a param sends none", TestHost.openMenu(main, R.id.btn_search, "100").hasExtra("pageparam"));
	}

	/** 李娜 sees only her rights, empty categories say so; the scanner entry follows the Bluetooth setting. */
	@Test
	public void entriesFollowTheOperatorsRightsAndTheScannerSetting() throws Exception {
		// Logs in as admin first, which starts the server and seeds the demo server's data. A
		// fresh login screen can then pick another operator.
		TestHost.loginAsAdmin();
		LoginSysActivity login = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		LoginSysActivityTest.pick(login, R.id.login_ll_user, "李娜");
		Intent main = LoginSysActivityTest.login(login, "1234");
		db().execSQL("update t_sys_config set value = 'false' where name = 'blinkbluetooth'");
		// This is the toast text that a category with no granted entries shows. For this operator
		// that is the third and fifth buttons.
		String none = login.getString(R.string.menu_nolimite);
		assertEquals(Arrays.asList("1 2 3 4 5 6", "10", none, "100 200", none, "501 -504 -505 -506 -507 -508"),
				entries(mainMenu(main)));
		db().execSQL("update t_sys_config set value = 'true' where name = 'blinkbluetooth'");
		// With the setting on, -2 is added to the bills list and becomes the only entry of stock
		// inspection, which had shown the toast before.
		assertEquals(Arrays.asList("1 2 3 4 5 6 -2", "10", "-2", "100 200", none, "501 -504 -505 -506 -507 -508"),
				entries(mainMenu(main)));
		assertNull(TestHost.openMenu(main, R.id.btn_bills, "-2")); // it asks for a paired scanner; none here
		// Runs the main looper so the posted toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(login.getString(com.nordenia.wlbmiddleware.R.string.MyBluetoothManager_msg_nobluetooth),
				ShadowToast.getTextOfLatestToast());
		// Turns the setting back off for the tests that run after this one.
		db().execSQL("update t_sys_config set value = 'false' where name = 'blinkbluetooth'");
	}

	/** With shortcuts saved the menu starts the floating window; it lists them and opens the one tapped. */
	@Test
	public void shortcutWindowListsTheShortcutsAndOpensThem() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		db().execSQL("delete from t_sys_shortcutmenu");
		mainMenu(main);
		// With the table empty, the menu starts no service.
		assertNull("no shortcuts, no window", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		// Two rows belong to login id 1, the one the admin login uses, and one row belongs to
		// login id 2. The menu rows are inserted as 10 and then 5.
		db().execSQL("insert into t_sys_shortcutmenu(menuid,loginid,menuname,param,sys) values(10,'1','x',500,'stockmanage'),"
				+ "(5,'1','y',11,'stockmanage'),(5,'2','z',11,'stockmanage')");
		mainMenu(main);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), service.getComponent().getClassName());
		// Builds the service from the intent the menu started. startCommand(0, 1) passes flags 0
		// and start id 1.
		FloatWindowService window = Robolectric.buildService(FloatWindowService.class, service).create()
				.startCommand(0, 1).get();
		WindowManager wm = (WindowManager) window.getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		views.get(views.size() - 1).performClick(); // the small button opens the list
		views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		// The click adds the list window last, so the fast-menu list is looked up in the last
		// view.
		ListView list = (ListView) views.get(views.size() - 1).findViewById(com.nordenia.wlbmiddleware.R.id.fastmenu);
		assertEquals("menu order, the operator's own rows", 2, list.getAdapter().getCount());
		// Menu 5 comes first although it was inserted second, and its name is the menu's string,
		// not the stored name "y".
		assertEquals(window.getString(R.string.menu_detail_billsale), ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		shadowOf(list).performItemClick(1);
		Intent opened = shadowOf(window).getNextStartedActivity();
		assertEquals(StockCheckBillList.class.getName(), opened.getComponent().getClassName());
		// The pageparam comes from the row's param column, 500.
		assertEquals(500, opened.getIntExtra("pageparam", -1));
		db().execSQL("delete from t_sys_shortcutmenu");
	}

	/** Log out asks, then opens the login screen with isReload, which does not log in by itself. */
	@Test
	public void logoutReturnsToTheLoginScreenWithoutAutoLogin() throws Exception {
		// -506 is the log-out entry. It starts no activity until it is confirmed.
		assertNull("asks first", TestHost.openMenu(TestHost.loginAsAdmin(), R.id.btn_sysmanagement, "-506"));
		TestHost.confirm();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginSysActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isReload", false));
		// The operator id is cleared on log out.
		assertEquals("", Constants.OPERATORID);
		assertEquals("the shortcut window stops", FloatWindowService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		LoginSysActivity screen = Robolectric.buildActivity(LoginSysActivity.class, login).setup().get();
		// Runs three seconds of queued and delayed main-looper work, so a delayed automatic login
		// would have started an activity by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Exit asks first; cancel closes the question. */
	@Test
	public void exitAsksFirst() throws Exception {
		// -507 is the exit entry. It only shows a question at first.
		assertNull(TestHost.openMenu(TestHost.loginAsAdmin(), R.id.btn_sysmanagement, "-507"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ask.getContext().getString(com.nordenia.wlbmiddleware.R.string.confirm_out), shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The dialog hands the click on through the main looper, so the looper runs before
		// isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
	}
}
