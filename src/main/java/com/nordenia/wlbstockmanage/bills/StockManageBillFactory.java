/*
 * Registers the stock-management vchtype codes 34, 6 and 500 against PurchasesBill,
 * PurchasesBackBill and StockCheckBill. super.initBillDictionary runs first, so these puts replace
 * any base entries with the same keys.
 */
package com.nordenia.wlbstockmanage.bills;

import android.content.Context;

import com.nordenia.wlbcommon.bills.BillFactory;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbstockmanage.stockcheck.StockCheckBill;

public class StockManageBillFactory extends BillFactory {
	
	public StockManageBillFactory(Context context, SQLiteTemplate db) {
		super(context, db);
	}

	@Override
	protected void initBillDictionary() {
		
		super.initBillDictionary();
		
		billMap.put(34, PurchasesBill.class);
		billMap.put(6, PurchasesBackBill.class);
		billMap.put(500, StockCheckBill.class);
	}
}
