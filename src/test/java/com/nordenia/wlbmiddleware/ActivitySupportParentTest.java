/*
 * Opens the sign-in report condition screen as an ActivitySupportParent and calls three of its
 * SelectDateOnClick overloads: one with an empty value, one with a date-only value and one with an
 * empty value passing the screen. Each call must show a date picker set to the screen's mYear,
 * mMonthOfYear and mDayOfMonth.
 */
package com.nordenia.wlbmiddleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.nordenia.wlbcommon.report.SigininReportCound;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySupportParentTest {

	/**
	 * The date and date-time pickers opened on a field with no date yet, or a date-time picker on a
	 * date alone, open at the screen's date.
	 */
	@Test
	public void pickersOpenOnAnEmptyOrDateOnlyValue() throws Exception {
		// An admin login is needed before the condition screen can be opened.
		TestHost.loginAsAdmin();
		SigininReportCound screen = TestHost.open(new Intent(WlbMiddlewareApplication.getInstance(), SigininReportCound.class));
		screen.SelectDateOnClick(1, "");
		assertPickerShowsTheScreensDate(screen);
		screen.SelectDateOnClick(1, true, "2029-06-12");
		assertPickerShowsTheScreensDate(screen);
		screen.SelectDateOnClick(screen, 2, true, "");
		assertPickerShowsTheScreensDate(screen);
	}

	/**
	 * DatePicker months count from 0, so 1 is added before comparing with mMonthOfYear. Dismissing
	 * the dialog leaves the next call's dialog as the latest one.
	 */
	private static void assertPickerShowsTheScreensDate(ActivitySupportParent screen) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
		assertEquals(screen.mYear + "-" + screen.mMonthOfYear + "-" + screen.mDayOfMonth,
				picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
		dialog.dismiss();
	}
}
