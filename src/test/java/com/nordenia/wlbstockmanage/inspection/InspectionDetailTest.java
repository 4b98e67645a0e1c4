package com.nordenia.wlbstockmanage.inspection;

import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.answer;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.next;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.parceled;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.picked;
import static com.nordenia.wlbstockmanage.stockcheck.StockCheckBillTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.nordenia.wlbstockmanage.R;
import com.nordenia.wlbstockmanage.TestHost;

import erpstub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InspectionDetailTest {

	/** Add on the bill, and line 1 (product 0000100004) picked in the picker. */
	private static InspectionDetail pickLine1(BuyOrderInspection bill) {
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_add);
		InspectionDetail detail = next(bill, InspectionDetail.class);
		detail.findViewById(R.id.btn_search_ptype).performClick();
		answer(detail, picked("0000100004", "绿茶 500ml").putExtra("userdefined01", "1"));
		return detail;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void inspectQuantityAboveNeededMinusInspectedIsRefused() throws Exception {
		Store store = TestHost.start().getStore();
		String first = InspectionFlow.sourceBill(store, 150, new Object[] { "0000100004", 1, 5, 3 });
		String second = InspectionFlow.sourceBill(store, 150, new Object[] { "0000100004", 1, 2, 0 });
		InspectionList list = InspectionFlow.openList(0, 10000);
		InspectionFlow.download(list, first);
		InspectionFlow.download(list, second);
		assertEquals("needed on this bill's own line", "2.0",
				text(pickLine1(InspectionFlow.open(list, second)), R.id.et_needinspectqty));
		shadowOf(list).getNextStartedActivity();

		BuyOrderInspection bill = InspectionFlow.open(list, first);
		Intent billIntent = shadowOf(list).getNextStartedActivity();
		InspectionDetail detail = pickLine1(bill);
		Intent detailIntent = shadowOf(bill).getNextStartedActivity();
		assertEquals("5.0/3.0", text(detail, R.id.et_needinspectqty) + "/" + text(detail, R.id.et_inspectedqty));
		type(detail, R.id.et_inspectqty, "0");
		detail.findViewById(R.id.btn_continue).performClick();
		assertEquals(detail.getString(R.string.inspectqtynotzero), ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_inspectqty, "3");
		detail.findViewById(R.id.btn_continue).performClick();
		assertEquals(detail.getString(R.string.inspectqtysobig), ShadowToast.getTextOfLatestToast());
		type(detail, R.id.et_inspectqty, "2");
		shadowOf(detail).clickMenuItem(R.id.abtn_save);
		shadowOf(bill).receiveResult(detailIntent, Activity.RESULT_OK, parceled(shadowOf(detail).getResultIntent()));
		// a scan on the bill adds one to the line, but not beyond what is needed
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_barcode);
		answer(bill, new Intent().putExtra("barcode", "6901234500042"));
		assertEquals(bill.getString(R.string.inspectionqtybiger), ShadowToast.getTextOfLatestToast());
		shadowOf(bill).clickMenuItem(com.nordenia.wlbcommon.R.id.abtn_overflowmenu_save);

		shadowOf(list).receiveResult(billIntent, Activity.RESULT_OK, null);
		Map<String, Object> row = InspectionFlow.row(list, first);
		assertEquals("5/5/0", row.get("qty") + "/" + row.get("inspectedqty") + "/" + row.get("notinspectqty"));
		assertEquals(list.getString(R.string.over), row.get("over"));
	}
}
