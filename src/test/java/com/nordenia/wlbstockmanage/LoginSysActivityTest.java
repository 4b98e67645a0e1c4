package com.nordenia.wlbstockmanage;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.nordenia.wlbmiddleware.common.Constants;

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
}
