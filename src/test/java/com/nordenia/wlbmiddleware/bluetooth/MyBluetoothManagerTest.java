/*
 * Runs the Bluetooth manager end to end on Robolectric's shadows. A scanner chosen through the
 * main menu sends codes that add products to a sale bill and fill a stock-check line. The print
 * screen reports each way a printer connection can fail. connectScanner and newSalesBill are the
 * shared setup. The tests rely on BtSteps.socket being the one socket every paired device opens,
 * so scanner input and printer output both pass through it.
 */
package com.nordenia.wlbmiddleware.bluetooth;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbcommon.bills.BillPrint;
import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MyBluetoothManagerTest {

	/** Logs in with Bluetooth scanning on and picks the scanner through the main menu's entry -2. */
	static Intent connectScanner() throws Exception {
		Intent main = TestHost.loginAsAdmin();
		db().execSQL("update t_sys_config set value = 'true' where name = 'blinkbluetooth'");
		BtSteps.pair("BT-Printer", "BT-Scanner");
		// openMenu gives no screen for this entry. The entry shows the device list instead, and
		// choose picks from that list.
		assertNull("the entry opens no screen", TestHost.openMenu(main, R.id.btn_bills, "-2"));
		BtSteps.choose("BT-Scanner");
		// The connection is made in the background, so the test polls until the manager reports
		// it.
		assertTrue(TestHost.waitFor(MyBluetoothManager::isBluetoothConnected));
		return main;
	}

	static AllBillParent newSalesBill(Intent main) throws Exception {
		// openList opens the bill list for menu key "5" with vchtype 11, and pick then fills
		// partner and warehouse with their ids and names.
		AllBillParent bill = newBill(openList(main, "5", 11));
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		return bill;
	}

	/** Codes sent by the scanner add the product to an open bill and to a stock-check line. */
	@Test
	public void scannerPickedFromTheMenuFeedsBillsAndStockChecks() throws Exception {
		Intent main = connectScanner();
		AllBillParent bill = newSalesBill(main);
		// The code is read off the shared socket in the background, so the total is polled rather
		// than read once.
		BtSteps.scan("6901234500011");
		assertTrue("one bottle at the customer's price", TestHost.waitFor(() -> "1.50".equals(text(bill, R.id.textview_totalall))));

		// For the stock check, add on the list opens a check and add on the check opens a line.
		// The scanned code then fills that line's product field.
		Activity list = TestHost.open(TestHost.openMenu(main, R.id.btn_checkinginventory, "10"));
		shadowOf(list).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		Activity check = start(shadowOf(list).getNextStartedActivity());
		shadowOf(check).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		Activity line = start(shadowOf(check).getNextStartedActivity());
		BtSteps.scan("6901234500028");
		assertTrue(TestHost.waitFor(() -> "橙汁 1L".equals(text(line, R.id.edt_ptype))));
	}

	/** The first message shown after tapping the button. */
	static String said(View button) throws InterruptedException {
		// Clearing the toasts first means the wait can only return a message raised by this click.
		ShadowToast.reset();
		button.performClick();
		return TestHost.waitFor(() -> toast());
	}

	/** Without an adapter, a paired device or a printer connection the manager and the print screen say so. */
	@Test
	public void notConnectedBranchesSaySo() throws Exception {
		AllBillParent bill = newSalesBill(connectScanner());
		// A product is added by barcode before the bill's print screen is opened.
		scan(bill, "6901234500042");
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_print);
		BillPrint print = (BillPrint) start(shadowOf(bill).getNextStartedActivity());
		// The connected device is the scanner, so printing reports no printer connection.
		assertEquals("the scanner is no printer", print.getString(R.string.MyBluetoothManager_sub_disconnect),
				said(print.findViewById(R.id.btnPrint)));

		String none = print.getString(R.string.MyBluetoothManager_msg_nobluetooth);
		// With no adapter, connect reports the no-Bluetooth message. Support is switched back on
		// so the later steps have an adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertEquals("no adapter", none, said(print.findViewById(R.id.btnConnect)));
		ShadowBluetoothAdapter.setIsBluetoothSupported(true);
		// pair() with no names leaves no bonded device, which gives the same message. Print then
		// asks for a device to be connected.
		BtSteps.pair();
		assertEquals("no paired device", none, said(print.findViewById(R.id.btnConnect)));
		assertEquals(print.getString(R.string.BillPrint_msg_connectbluetoothdevice), said(print.findViewById(R.id.btnPrint)));

		BtSteps.pair("BT-Printer");
		// The shared socket throws on connect, so choosing the printer starts a connection that
		// fails. The toast is the fail-reason text followed by the exception's message.
		shadowOf(BtSteps.socket()).setConnectException(new IOException("refused"));
		print.findViewById(R.id.btnConnect).performClick();
		BtSteps.choose("BT-Printer");
		String fail = print.getString(R.string.MyBluetoothManager_sub_failreason);
		// The poll skips earlier toasts until one starts with the fail-reason text.
		assertEquals(fail + "refused", TestHost.waitFor(() -> toast() != null && toast().startsWith(fail) ? toast() : null));
		assertFalse(MyBluetoothManager.isBluetoothConnected());
	}
}
