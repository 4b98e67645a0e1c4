/*
 * Exercises the bill list screen: listing, opening rows by type, submitting and deleting. Bills
 * are seeded straight into dlyndx and bakdly with seedBill, each one line of 2 × 3 = 6.00, and the
 * list opens from a main-menu entry. Rows are found in mListItem by vchcode. Submit and delete act
 * on ticked rows, and results are read from toasts, the server's copies and the local tables.
 */
package com.nordenia.wlbcommon.bills;

import static com.nordenia.wlbcommon.bills.BillSteps.*;
import static com.nordenia.wlbstockmanage.TestHost.confirm;
import static com.nordenia.wlbstockmanage.TestHost.db;
import static com.nordenia.wlbstockmanage.TestHost.started;
import static com.nordenia.wlbstockmanage.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbstockmanage.TestHost;
import com.nordenia.wlbstockmanage.bills.PurchasesBill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BillListTest {

	/** The list of all local bills shows every type, offers no Add and opens a row as its type's bill. */
	@Test
	public void allBillsListsEveryTypeAndHidesAdd() throws Exception {
		Intent main = login();
		int purchase = 0;
		// One bill per type; type 21 gets no partner but a second warehouse, and the vchcode of
		// type 34 is kept for opening later.
		for (int vchtype : new int[] { 150, 34, 6, 151, 11, 45, 21 }) {
			int vchcode = seedBill(false, vchtype, vchtype == 21 ? "" : "0000100001", "00001", vchtype == 21 ? "00002" : "",
					"all " + vchtype, "0000100001");
			if (vchtype == 34)
				purchase = vchcode;
		}
		// Entry "9" opens the list with pageparam 0, the list of all types.
		BillList list = openList(main, "9", 0);
		Set<Object> types = new HashSet<Object>();
		for (Map<String, Object> row : list.mListItem)
			types.add(row.get("vchtype"));
		// Seven distinct vchtype values, one per seeded bill.
		assertEquals(7, types.size());
		Menu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.abtn_add).isVisible());

		tap(list, purchase);
		Intent open = started(list);
		assertEquals(PurchasesBill.class.getName(), open.getComponent().getClassName());
		// The tap starts the screen class for the row's type and passes the bill's vchcode as an
		// extra.
		assertEquals(purchase, open.getIntExtra("vchcode", 0));
		AllBillParent bill = (AllBillParent) start(open);
		assertEquals("华联超市东门店", text(bill, R.id.textview_bfullname));
		// 2 × 3 = 6.00 from the seeded line.
		assertEquals("6.00", text(bill, R.id.textview_totalall));

		db().execSQL("delete from t_base_menulimit where menuid = '2'"); // no right on purchase bills
		// Taken before the tap, so assertSame can show the refused tap started nothing.
		Object last = lastStarted(list);
		tap(list, purchase);
		assertEquals(list.getString(R.string.BillFactory_msg_no_limit), toast());
		assertSame(last, lastStarted(list));
	}

	/** What a submit refuses, and a second submit only with the resubmit right. */
	@Test
	public void submitRefusesNothingCheckedResubmitsWithoutRightAndUnknownProducts() throws Exception {
		Intent main = login();
		keepSubmittedBills();
		int bill = seedBill(false, 11, "0000100001", "00001", "", "resubmit", "0000100001");
		int unknown = seedBill(false, 11, "0000100001", "00001", "", "unknown product", "9999999");
		BillList list = openList(main, "5", 11);
		// With nothing ticked, submit only toasts.
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_commit);
		assertEquals(list.getString(R.string.nobilltosumbit), toast());

		assertEquals(list.getString(R.string.submit_success), submit(list, bill));
		db().execSQL("delete from t_base_menulimit where menuid = '908'"); // 允许重复提交单据
		// The bill was submitted once, so without this right the second submit is refused.
		checkAnd(list, bill, R.id.abtn_overflowmenu_commit);
		assertEquals(list.getString(R.string.BillFactory_msg_no_resubmit), toast());
		// Gives the right back to login '1', the login the seeded bills carry.
		db().execSQL("insert into t_base_menulimit (menuid, loginid) values ('908', '1')");
		// Clears the refusal toast, so waitFor sees only the answer to this submit.
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_commit); // the bill is still ticked
		assertEquals(list.getString(R.string.submit_success), TestHost.waitFor(BillSteps::toast));
		// Two server copies with this summary, one per successful submit.
		assertEquals(2, srvBills("resubmit").size());
		assertEquals(String.format(list.getString(R.string.BillList_sub_submittimes), 2), row(list, bill).get("status"));

		// The toast names the summary and the product id; nothing reaches the server and the row
		// stays unsubmitted.
		assertEquals("unknown product 9999999", submit(list, unknown));
		assertEquals(0, srvBills("unknown product").size());
		assertEquals(list.getString(R.string.BillList_sub_unsubmit), row(list, unknown).get("status"));
		list.findViewById(R.id.checkBox_all).performClick(); // only the bills not yet submitted
		// The submitted bill drops out, leaving only the unknown-product bill.
		assertNull(row(list, bill));
		assertEquals(1, list.mListItem.size());
	}

	/** Delete asks first and removes only the checked bill with its lines. */
	@Test
	public void deleteRemovesOnlyTheCheckedBill() throws Exception {
		Intent main = login();
		// Two bills of type 45 with identical lines, only the summary differs.
		int keep = seedBill(false, 45, "0000100002", "00002", "", "keep", "0000100002");
		int drop = seedBill(false, 45, "0000100002", "00002", "", "drop", "0000100002");
		BillList list = openList(main, "6", 45);
		// With nothing ticked, delete only toasts.
		shadowOf(list).clickMenuItem(R.id.abtn_overflowmenu_delete);
		assertEquals(list.getString(R.string.nobilltodelete), toast());
		checkAnd(list, drop, R.id.abtn_overflowmenu_delete);
		// Answers the delete confirmation dialog.
		confirm();
		// The dropped bill's lines are gone from bakdly as well.
		assertEquals(0, db().getCount("select 1 from bakdly where vchcode = ?", new String[] { "" + drop }));
		assertNull(row(list, drop));
		// The kept bill's row is untouched at 2 × 3 = 6.00.
		assertEquals("6.00", row(list, keep).get("total"));
	}
}
