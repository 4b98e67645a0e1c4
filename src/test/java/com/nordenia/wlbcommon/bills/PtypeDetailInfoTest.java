/*
 * Tests the product line editor opened from a new sales bill. It covers price levels, quantity and
 * discount giving the line total, and moving between lines. It also covers choosing a batch in
 * BlockNoSelecter, which then reaches the saved bakdly row. Each test logs in and opens its list
 * through BillSteps, and results pass back through result() so the bill sees what the editor
 * saved.
 */
package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.pickDate;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static com.nordenia.wlbstockmanage.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.common.BlockNoSelecter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PtypeDetailInfoTest {

	/** A preset price level, quantity and discount make the line total; the arrows move between lines. */
	@Test
	public void lineTakesPriceLevelAndDiscountAndArrowsMoveBetweenLines() throws Exception {
		BillList list = openList("5", 11);
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		// Both products get price 0, so only the level picked below sets a price; the editor opens
		// on the first product.
		PtypeDetailInfo line = addProducts(bill, 0, "0000100001", "0000100002");
		assertEquals("矿泉水 550ml", text(line, R.id.ptype_edit_fullname));
		line.findViewById(R.id.ptype_button_price).performClick();
		// Item index 3 is the fourth entry in the price dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3); // 预设售价4 is the product's preprice5
		assertEquals("1.2", text(line, R.id.ptype_price));
		type(line, R.id.ptype_qty, "10");
		type(line, R.id.ptype_discount, "0.5");
		// 10 x 1.2 x 0.5 gives 6.00.
		assertEquals("6.00", text(line, R.id.ptype_total));
		line.findViewById(R.id.ptype_edit_right).performClick();
		assertEquals("橙汁 1L", text(line, R.id.ptype_edit_fullname));
		line.findViewById(R.id.ptype_edit_right).performClick();
		// From the last line, another right tap only shows a toast.
		assertEquals(line.getString(R.string.PtypeDetailInfo_msg_nonext), toast());
		line.findViewById(R.id.ptype_edit_left).performClick();
		// Back on the first line, its typed quantity is kept.
		assertEquals("10", text(line, R.id.ptype_qty));
		shadowOf(line).clickMenuItem(R.id.abtn_save);
		result(bill, line);
		// 10 from the first line plus 1 from the second, whose price of 0 adds nothing to the
		// total.
		assertEquals("11", text(bill, R.id.textview_qtyall));
		assertEquals("6.00", text(bill, R.id.textview_totalall));
	}

	/** The batch selector lists the product's batches in the warehouse; the chosen one fills the line
	 * and the production date dialog keeps it. */
	@Test
	public void batchChosenInTheSelectorFillsTheLine() throws Exception {
		BillList list = openList("5", 11);
		// Set before newBill, so the bill opens with these config rows visible.
		db().execSQL("update t_base_vchconfigdetail set visible = 1 where vchtype = 11 and datatype in (0, 1)");
		AllBillParent bill = newBill(list);
		pick(bill, R.id.textview_bfullname, "0000100001", "华联超市东门店");
		pick(bill, R.id.textview_kfullname, "00001", "总仓");
		scan(bill, "6901234500035");
		PtypeDetailInfo line = openLine(bill, 0);
		line.findViewById(R.id.ptype_button_blockno).performClick();
		BlockNoSelecter selecter = (BlockNoSelecter) start(started(line));
		ListView batches = (ListView) selecter.findViewById(R.id.listview);
		assertEquals(2, batches.getAdapter().getCount());
		// Position 1 is the second of the two batches.
		batches.performItemClick(null, 1, 1);
		result(line, selecter);
		assertEquals("B20250315", text(line, R.id.ptype_blockno));
		assertEquals("2025-03-15", text(line, R.id.ptype_prodate));
		// Confirming the date dialog unchanged must not clear the date.
		pickDate(line.findViewById(R.id.ll_prodate), 2025, 3, 15); // the dialog opens on that date: OK keeps it
		assertEquals("2025-03-15", text(line, R.id.ptype_prodate));
		shadowOf(line).clickMenuItem(R.id.abtn_save);
		result(bill, line);
		shadowOf(bill).clickMenuItem(R.id.abtn_overflowmenu_save);
		// Saving the bill writes the chosen batch into bakdly.
		assertEquals("B20250315", db().getStringFromSQL("select blockno from bakdly", null));
	}
}
