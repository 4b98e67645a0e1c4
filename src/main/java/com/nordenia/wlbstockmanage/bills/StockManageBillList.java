/*
 * Bill list for stock management: it sets vchtypeStr to the listed type codes before
 * super.onCreate runs, then adds PurchasesBill and PurchasesBackBill for codes 34 and 6.
 */
package com.nordenia.wlbstockmanage.bills;

import android.os.Bundle;

import com.nordenia.wlbcommon.bills.BillList;

public class StockManageBillList extends BillList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		vchtypeStr = "11,45,21,34,6,150,151";
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initBillDictionary() {
		super.initBillDictionary();

		billMap.put(34, PurchasesBill.class);
		billMap.put(6, PurchasesBackBill.class);
	}
}
