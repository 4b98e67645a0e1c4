package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.BtSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillPrintTest {

	/** Job 30: a saved sales bill is previewed as a ticket at each paper width and printed to the connected printer. */
	@Test
	public void job30_savedBillIsPreviewedAndPrinted() throws Exception {
		BillList list = openList("5", 11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		editLine(bill, addProducts(bill, 8, "0000100002"), "3", null);
		type(bill, R.id.textview_summary, "job30");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_print);
		Intent intent = shadowOf(bill).getNextStartedActivity();
		BillPrint print = (BillPrint) start(intent);
		assertEquals("【销售单】", text(print, R.id.billtitle));
		System.out.println("58:\n" + text(print, R.id.billcontext));
		for (int paper = 1; paper <= 2; paper++) {
			print.findViewById(R.id.btnConfig).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(paper);
			System.out.println(paper + ":\n" + text(print, R.id.billcontext));
		}
		assertEquals("2", db().getStringFromSQL("select value from t_sys_config where name = 'ipapersize'", null));

		BtSteps.pair("BT-Printer");
		print.findViewById(R.id.btnConnect).performClick();
		assertTrue(BtSteps.choose("BT-Printer"));
		type(print, R.id.billcompany, "诺德商贸");
		type(print, R.id.billcomment, "谢谢惠顾");
		print.findViewById(R.id.btnPrint).performClick();
		String ticket = "\n" + spaces(35) + "【销售单】\n" + spaces(36) + "诺德商贸\n" + text(print, R.id.billcontext) + "\n谢谢惠顾\n";
		assertEquals(ticket, BtSteps.printed(ticket));

		// the company, the remark and the paper size are kept for the next ticket of this bill type
		print.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		BillPrint again = (BillPrint) start(intent);
		assertEquals("诺德商贸", text(again, R.id.billcompany));
		assertEquals("谢谢惠顾", text(again, R.id.billcomment));
		assertEquals(text(print, R.id.billcontext).replaceAll("打印时间：.*", ""),
				text(again, R.id.billcontext).replaceAll("打印时间：.*", ""));
	}

	static String spaces(int n) {
		return new String(new char[n]).replace('\0', ' ');
	}
}
