/*
 * Drives the account picker under Robolectric in two ways. First it is opened from the user
 * settings screen, where it lists only some accounts and the pick is stored in t_sys_config. Then
 * it is opened on its own as a tree of classes and leaves. Each test logs in as admin first, so
 * the picker reads the seeded local base tables.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import static com.nordenia.wlbmiddleware.baseinfo.PickerSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.sysmanagement.UsersConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AtypecwInfoActivityTest {

	@Test
	public void settingsPickTheReceivingAccount() throws Exception {
		TestHost.loginAsAdmin();
		UsersConfig settings = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), UsersConfig.class));
		// Clicking the field makes the settings screen start the picker, and started(settings)
		// hands back that very intent so its extras reach the picker.
		settings.findViewById(R.id.usersconfig_receiveaccount).performClick();
		AtypecwInfoActivity picker = TestHost.open(started(settings));
		assertEquals("cash and bank accounts only", Arrays.asList("现金", "银行存款"), rows(picker));
		// The search for A002 narrows the list before the tap, and the tap on a leaf closes the
		// picker, which answer checks.
		search(picker, "A002");
		tap(picker, "银行存款");
		answer(settings, picker);
		assertEquals("银行存款", ((TextView) settings.findViewById(R.id.usersconfig_receiveaccount)).getText().toString());
		// The field shows the account's name, but the stored config value is its typeid.
		assertEquals("00002", db().getStringFromSQL("select value from t_sys_config where name = ?",
				new String[] { "receiveaccount" }));
	}

	@Test
	public void allAccountsAsATree() throws Exception {
		TestHost.loginAsAdmin();
		// addClass puts class 00004 with one member under the root, so it shows as the fourth
		// top-level row.
		addClass("t_base_atypecw", "00004", "费用", "运费");
		AtypecwInfoActivity picker = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), AtypecwInfoActivity.class));
		assertEquals(Arrays.asList("现金", "银行存款", "应收账款", "费用"), rows(picker));
		tap(picker, "费用");
		assertEquals(Arrays.asList("运费"), rows(picker));
		// up goes back to the top level, so the search below starts from there.
		up(picker);
		search(picker, "应收");
		assertEquals(Arrays.asList("应收账款"), rows(picker));

		// With isSelectClass each class row carries a select button, and clicking it returns the
		// class instead of opening it.
		AtypecwInfoActivity classes = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), AtypecwInfoActivity.class)
				.putExtra("isSelectClass", true));
		int position = classes.mList.indexOf(row(classes, "费用"));
		classes.mListView.getAdapter().getView(position, null, classes.mListView).findViewById(R.id.btnSelectClass).performClick();
		assertEquals("the class is returned by its whole name", "费用", shadowOf(classes).getResultIntent().getStringExtra("name"));
	}
}
