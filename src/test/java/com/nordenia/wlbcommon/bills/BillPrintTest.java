/*
 * Drives a sales bill from its list into the BillPrint screen, checks the ticket preview at three
 * paper widths, prints it over a paired Bluetooth printer, and starts the screen again from the
 * same intent. BillSteps supplies the login, list, picker and line-editor steps, and TestHost
 * reads view text and the database. The order of steps matters: the last width chosen in the loop
 * is the one stored in t_sys_config and shown again, and the printed ticket is built from the
 * preview as it stands after the loop.
 */
package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.bluetooth.BtSteps;
import com.nordenia.wlbmiddleware.bluetooth.MyBluetoothManager;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BillPrintTest {

	/** A saved sales bill is previewed as a ticket at each paper width and printed to the connected printer. */
	@Test
	public void savedBillIsPreviewedAndPrinted() throws Exception {
		BillList list = openList("5", 11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		editLine(bill, addProducts(bill, 8, "0000100002"), "3", null);
		type(bill, R.id.textview_summary, "printedbill");
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_print);
		// Kept so the same print request can start a second screen later.
		Intent intent = shadowOf(bill).getNextStartedActivity();
		BillPrint print = (BillPrint) start(intent);
		assertEquals("【销售单】", text(print, R.id.billtitle));
		// at 58 mm (the default), 80 mm and 114 mm: 32, 48 and 80 columns, a CJK character taking two
		String[][] papers = {
				{ "商品名称      数量  单价  金额", "橙汁 1L       3     8     24.00" },
				{ "商品名称             数量     单价     金额", "橙汁 1L              3        8        24.00" },
				{ "商品名称                        数量            单价            金额",
						"橙汁 1L                         3               8               24.00" } };
		for (int paper = 0; paper < 3; paper++) {
			if (paper > 0) {
				print.findViewById(R.id.btnConfig).performClick();
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(paper);
			}
			// Dashed rule as wide as the paper: index 1 gives a newline, 48 dashes and a newline.
			String line = "\n" + new String(new char[new int[] { 32, 48, 80 }[paper]]).replace('\0', '-') + "\n";
			// startsWith is used because the print time after 打印时间： changes between runs; the
			// message is the actual preview, which is shown on failure.
			assertTrue(text(print, R.id.billcontext), text(print, R.id.billcontext).startsWith(
					"日期:" + ComFunc.DateToString(new Date()) + "\n客户:华联超市东门店\n发货仓库:总仓\n摘要:printedbill" + line
					+ papers[paper][0] + "\n" + papers[paper][1] + line + "数量合计：3\n金额合计：24.00" + line
					+ "操作员：超级管理员\n打印时间："));
		}
		// Choosing item 2 in the last pass leaves the stored size at 2.
		assertEquals("2", db().getStringFromSQL("select value from t_sys_config where name = 'ipapersize'", null));

		BtSteps.pair("BT-Printer");
		print.findViewById(R.id.btnConnect).performClick();
		BtSteps.choose("BT-Printer");
		assertTrue(TestHost.waitFor(MyBluetoothManager::isBluetoothConnected));
		type(print, R.id.billcompany, "诺德商贸");
		type(print, R.id.billcomment, "谢谢惠顾");
		print.findViewById(R.id.btnPrint).performClick();
		// The title is indented by 35 spaces and the company by 36; the body is the preview text
		// at the last width chosen.
		String ticket = "\n" + spaces(35) + "【销售单】\n" + spaces(36) + "诺德商贸\n" + text(print, R.id.billcontext) + "\n谢谢惠顾\n";
		assertEquals(ticket, BtSteps.printed(ticket));

		// the company, the remark and the paper size are kept for the next ticket of this bill type
		print.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		BillPrint again = (BillPrint) start(intent);
		assertEquals("诺德商贸", text(again, R.id.billcompany));
		assertEquals("谢谢惠顾", text(again, R.id.billcomment));
		// The print time is cut off both previews before they are compared.
		assertEquals(text(print, R.id.billcontext).replaceAll("打印时间：.*", ""),
				text(again, R.id.billcontext).replaceAll("打印时间：.*", ""));
	}

	/**
	 * Builds n zero chars and turns them into spaces: 3 gives three spaces, and 0 gives an empty
	 * string.
	 */
	static String spaces(int n) {
		return new String(new char[n]).replace('\0', ' ');
	}
}
