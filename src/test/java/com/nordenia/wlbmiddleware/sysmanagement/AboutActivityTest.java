package com.nordenia.wlbmiddleware.sysmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** Job 53: About (-505) shows the app's name with the package's version (manifest versionName). */
	@Test
	public void job53_aboutShowsTheVersion() throws Exception {
		Intent about = TestHost.openMenu(TestHost.loginAsAdmin(), com.nordenia.wlbstockmanage.R.id.btn_sysmanagement, "-505");
		assertFalse(about.hasExtra("pageparam"));
		AboutActivity screen = TestHost.open(about);
		assertEquals(screen.getString(R.string.app_name) + " V1.0.9",
				((TextView) screen.findViewById(R.id.txt_title)).getText().toString());
	}
}
