package com.nordenia.wlbstockmanage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.nordenia.wlbmiddleware.common.Constants;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSysActivityTest {

	@Before
	public void startHost() throws Exception {
		TestHost.start();
	}

	@Test
	public void opensWithTheDemoServerSeeded() {
		LoginSysActivity activity = Robolectric.buildActivity(LoginSysActivity.class).setup().get();
		EditText server = (EditText) activity.findViewById(R.id.login_edittext_ac);
		assertEquals(Constants.TESTSERVERNAME, server.getText().toString());
	}

	@Test
	public void firstLoginDownloadsTheDemoDataAndOpensTheMainMenu() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		assertEquals(StockManageMainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("admin's password from the stand-in's data", "21232f297a57a5a743894a0e4a801fc3",
				SQLiteTemplate.getDBInstance(Constants.TESTSERVERGUID).getStringFromSQL(
						"select password from t_sys_loginuser where loginid = ?", new String[] { "1" }));
	}
}
